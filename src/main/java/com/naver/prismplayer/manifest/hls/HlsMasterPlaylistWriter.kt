/*
 * Builds the body of an HLS master playlist from a list of HlsStream renditions, appending into a
 * caller-supplied StringBuilder and returning that same builder. Streams are split by track type,
 * and audio and subtitle streams are grouped by group ID and written as EXT-X-MEDIA entries. Those
 * groups are then combined into OptionChangeListeners variants, and each video stream is paired
 * with each variant to write EXT-X-STREAM-INF entries. I-frame-only streams get their own
 * EXT-X-I-FRAME-STREAM-INF entries, and audio-only content gets one stream entry per audio
 * rendition, with each section preceded by an extra line break.
 */
package com.naver.prismplayer.manifest.hls

import java.util.Locale

/**
 * Fallback group IDs that resolveGroupId assigns when a stream's groupId is null or empty, chosen
 * by track type.
 */
const val DEFAULT_AUDIO_GROUP_ID = "default-audio-group"
const val DEFAULT_TEXT_GROUP_ID = "default-text-group"
const val DEFAULT_UNEXPECTED_GROUP_ID = "default-unexpected-group"

fun buildMasterPlaylist(
    sb: StringBuilder,
    defaultAudioLanguage: String?,
    defaultSubtitleLanguage: String?,
    uriPrefix: String,
    streams: List<HlsStream>
): StringBuilder {
    return appendMasterPlaylist(
        sb,
        defaultAudioLanguage,
        defaultSubtitleLanguage,
        uriPrefix,
        streams,
    )
}

private fun appendMasterPlaylist(
    sb: StringBuilder,
    defaultAudioLanguage: String?,
    defaultSubtitleLanguage: String?,
    uriPrefix: String,
    streams: List<HlsStream>
): StringBuilder {
    // groupBy keeps keys in first-seen order, so groups and entries come out in input order; a
    // track type with no streams gives a null lookup, which the isNullOrEmpty checks below absorb.
    val streamsMap = streams.asSequence().groupBy { it.type }
    val audioStreamsIndexByGroupId = streamsMap[TrackType.AUDIO]?.groupBy(::resolveGroupId)
    val subtitleStreamsIndexByGroupId =
        streamsMap[TrackType.SUBTITLE]?.groupBy(::resolveGroupId)
    val videoStreams = streamsMap[TrackType.VIDEO]
    val videoIFrameStreams = streamsMap[TrackType.VIDEO_IFRAME_ONLY]

    if (!audioStreamsIndexByGroupId.isNullOrEmpty()) {
        sb.appendLine()
        appendMediaGroups(
            sb,
            audioStreamsIndexByGroupId,
            defaultAudioLanguage,
            uriPrefix
        )
    }
    if (!subtitleStreamsIndexByGroupId.isNullOrEmpty()) {
        sb.appendLine()
        appendMediaGroups(
            sb,
            subtitleStreamsIndexByGroupId,
            defaultSubtitleLanguage,
            uriPrefix
        )
    }
    // Computed even when there is no video, but only read inside the video branch.
    val variants = mergeGroups(audioStreamsIndexByGroupId, subtitleStreamsIndexByGroupId)

    if (!videoStreams.isNullOrEmpty()) {
        if (variants.isNotEmpty()) {
            // Writes every video stream once per variant, so 3 video streams with 2 audio and 2
            // subtitle groups (4 variants) give 12 stream entries.
            variants.forEach { variant ->
                sb.appendLine()
                videoStreams.forEach { videoStream ->
                    appendVariantTag(sb, videoStream, variant, uriPrefix)
                }
            }
        } else {
            // With no audio or subtitle groups, an empty variant adds no bandwidth, codecs or
            // group references, so each entry carries only the video stream's own values.
            sb.appendLine()
            videoStreams.forEach {
                appendVariantTag(sb, it, OptionChangeListeners(), uriPrefix)
            }
        }
    }
    if (!videoIFrameStreams.isNullOrEmpty()) {
        sb.appendLine()
        // I-frame entries also use an empty variant, so they never reference audio or subtitle
        // groups.
        videoIFrameStreams.forEach { appendVariantTag(sb, it, OptionChangeListeners(), uriPrefix) }
    }
    // Audio-only content: every audio rendition becomes a variant of its own group.
    if (!audioStreamsIndexByGroupId.isNullOrEmpty() &&
        videoStreams.isNullOrEmpty() &&
        subtitleStreamsIndexByGroupId.isNullOrEmpty()
    ) {
        // Each entry's variant carries only the audio group ID with zero bandwidth, so BANDWIDTH
        // and CODECS come from the audio stream alone; this block is skipped whenever video or
        // subtitle streams exist.
        audioStreamsIndexByGroupId.forEach { (groupId, groupStreams) ->
            val variant = OptionChangeListeners(audioGroupId = groupId)
            groupStreams.forEach { stream ->
                appendVariantTag(
                    sb,
                    stream,
                    variant,
                    uriPrefix
                )
            }
        }
    }

    return sb
}

/**
 * Takes the largest bandwidth and average bandwidth in each group, so the sum formed in
 * appendVariantTag covers whichever rendition of the group is played.
 */
private fun buildAudioGroups(audioStreamsIndexByGroupId: Map<String, List<HlsStream>>?): List<OptionChangeListeners> =
    audioStreamsIndexByGroupId?.map {
        OptionChangeListeners(
            codecs = collectCodecs(it.value),
            audioGroupId = it.key,
            bandwidth = maxBandwidth(it.value),
            averageBandwidth = maxAverageBandwidth(it.value)
        )
    } ?: emptyList()

private fun appendMediaTag(
    sb: StringBuilder,
    stream: HlsStream,
    groupId: String,
    default: Boolean,
    autoSelect: Boolean,
    uriPrefix: String = ""
) {
    // TYPE is written only for audio and subtitle streams; any other type gets a media tag without
    // it.
    HlsTagBuilder("#EXT-X-MEDIA", sb).apply {
        when (stream.type) {
            TrackType.AUDIO -> addAttribute("TYPE=AUDIO")
            TrackType.SUBTITLE -> addAttribute("TYPE=SUBTITLES")
            else -> Unit
        }
        addAttribute("URI=\"$uriPrefix${stream.uri}\"")
        addAttribute("GROUP-ID=\"$groupId\"")
        if (!stream.language.isNullOrEmpty()) {
            addAttribute("LANGUAGE=\"${stream.language}\"")
        }
        if (!stream.name.isNullOrEmpty()) {
            addAttribute("NAME=\"${stream.name}\"")
        }
        if (default) {
            addAttribute("DEFAULT=YES")
        }
        if (autoSelect) {
            addAttribute("AUTOSELECT=YES")
        }
        if (stream.type == TrackType.AUDIO) {
            // E-AC-3 JOC streams report jocChannelCount with a "/JOC" suffix, AC-4 streams report
            // channelCount with "/IMSA", and all other audio reports channelCount alone.
            when (stream.format.sampleMimeType) {
                "audio/eac3-joc" -> {
                    addAttribute("CHANNELS=\"${stream.jocChannelCount}/JOC\"")
                }
                "audio/ac4" -> {
                    addAttribute("CHANNELS=\"${stream.channelCount}/IMSA\"")

                }
                else -> {
                    addAttribute("CHANNELS=\"${stream.channelCount}\"")
                }
            }

        }
    }
    sb.appendLine()
}

private fun appendMediaGroups(
    sb: StringBuilder,
    streamsByGroupId: Map<String, List<HlsStream>>,
    defaultLanguage: String? = null,
    uriPrefix: String
) {
    streamsByGroupId.forEach { (groupId, streams) ->
        val assignedLanguages = mutableSetOf<String>()
        streams.forEach { stream ->
            val isDefault: Boolean
            val isAutoSelect: Boolean
            // Only the first rendition of each language is auto-selectable.
            when (val language = stream.language) {
                null -> {
                    isDefault = false
                    isAutoSelect = false
                }
                !in assignedLanguages -> {
                    // An empty language string is not null, so it takes this branch: it is
                    // auto-selectable but never default, and a second empty-language stream in the
                    // group falls to the else branch.
                    isDefault = language.isNotEmpty() && language == defaultLanguage
                    isAutoSelect = true
                    assignedLanguages.add(language)
                }
                else -> {
                    isDefault = false
                    isAutoSelect = false
                }
            }
            appendMediaTag(sb, stream, groupId, isDefault, isAutoSelect, uriPrefix)
        }
    }
}

private fun appendVariantTag(
    sb: StringBuilder,
    stream: HlsStream,
    variant: OptionChangeListeners,
    uriPrefix: String
) {
    val tagName = when (stream.type) {
        TrackType.VIDEO, TrackType.AUDIO -> "#EXT-X-STREAM-INF"
        TrackType.VIDEO_IFRAME_ONLY -> "#EXT-X-I-FRAME-STREAM-INF"
        else -> null
    } ?: return
    HlsTagBuilder(tagName, sb).apply {
        // The variant holds the audio group's maximum, so a 2,000,000 video with a group whose top
        // rendition is 128,000 gives BANDWIDTH=2128000.
        val bandwidth = stream.bandwidth + variant.bandwidth
        val averageBandwidth = stream.averageBandwidth + variant.averageBandwidth
        if (averageBandwidth > 0) {
            addAttribute("AVERAGE-BANDWIDTH=$averageBandwidth")
        }
        when {
            // If the summed bandwidth is 0 but the average is positive, the average is written as
            // BANDWIDTH too; if both are 0, neither attribute appears.
            bandwidth > 0 -> {
                addAttribute("BANDWIDTH=$bandwidth")
            }
            averageBandwidth > 0 -> {
                addAttribute("BANDWIDTH=$averageBandwidth")
            }
        }
        if (!stream.codecs.isNullOrEmpty()) {
            // joinToString with "," as both separator and prefix adds a leading comma, so
            // "avc1.64001f" plus {"mp4a.40.2"} gives "avc1.64001f,mp4a.40.2"; subtitle codecs are
            // never included, and nothing is written if the stream itself has no codecs.
            val strCodecs = "${stream.codecs}${
                if (variant.codecs.isNullOrEmpty()) "" else variant.codecs.joinToString(",", ",")
            }"
            addAttribute("CODECS=\"$strCodecs\"")
        }
        if (!stream.resolution.isNullOrEmpty()) {
            addAttribute("RESOLUTION=${stream.resolution}")
            // Locale.US keeps a dot as the decimal separator whatever the default locale is, so
            // 29.97 becomes "29.970"; FRAME-RATE and VIDEO-RANGE are written only when a
            // resolution exists.
            if ((stream.frameRate ?: 0f) > 0f) {
                addAttribute(
                    "FRAME-RATE=" + String.format(
                        Locale.US,
                        "%.3f",
                        stream.frameRate
                    )
                )
            }

            if (!stream.videoRange.isNullOrEmpty()) {
                addAttribute("VIDEO-RANGE=${stream.videoRange}")
            }
        }
        if (!variant.audioGroupId.isNullOrEmpty()) {
            addAttribute("AUDIO=\"${variant.audioGroupId}\"")
        }
        if (!variant.subtitleGroupId.isNullOrEmpty()) {
            addAttribute("SUBTITLES=\"${variant.subtitleGroupId}\"")
        }
        // I-frame entries carry their URI as an attribute on the tag line, while stream entries
        // put the URI on the following line.
        if (stream.type == TrackType.VIDEO_IFRAME_ONLY) {
            addAttribute("URI=\"$uriPrefix${stream.uri}\"")
            sb.appendLine()
        } else {
            sb.appendLine().append("$uriPrefix${stream.uri}").appendLine()
        }
    }

}

private fun mergeGroups(
    audioStreamsIndexByGroupId: Map<String, List<HlsStream>>?,
    subtitleStreamsIndexByGroupId: Map<String, List<HlsStream>>?
): List<OptionChangeListeners> {
    val mergedAudio = buildAudioGroups(audioStreamsIndexByGroupId)
    val mergedSubtitle = buildSubtitleGroups(subtitleStreamsIndexByGroupId)
    return when {
        // When both kinds exist, the result is every audio group paired with every subtitle group,
        // so 2 audio and 3 subtitle groups give 6 variants, each taking bandwidth and codecs from
        // its audio group only.
        mergedAudio.isEmpty() -> mergedSubtitle
        mergedSubtitle.isEmpty() -> mergedAudio
        else -> {
            // Every audio group is combined with every subtitle group.
            mergedAudio.flatMap { audio ->
                mergedSubtitle.map { subtitle ->
                    OptionChangeListeners(
                        codecs = audio.codecs,
                        subtitleCodecs = subtitle.subtitleCodecs,
                        audioGroupId = audio.audioGroupId,
                        subtitleGroupId = subtitle.subtitleGroupId,
                        bandwidth = audio.bandwidth,
                        averageBandwidth = audio.averageBandwidth,
                    )
                }
            }
        }
    }
}

/**
 * A groupId that is null or empty falls back to the default constant for the stream's type.
 */
private fun resolveGroupId(stream: HlsStream): String = stream.groupId?.takeIf { it.isNotEmpty() }
    ?: when (stream.type) {
        TrackType.AUDIO -> DEFAULT_AUDIO_GROUP_ID
        TrackType.SUBTITLE -> DEFAULT_TEXT_GROUP_ID
        else -> DEFAULT_UNEXPECTED_GROUP_ID
    }

/**
 * An empty list yields 0, as in maxBandwidth below.
 */
private fun maxAverageBandwidth(streams: List<HlsStream>): Long = streams.maxOfOrNull { it.averageBandwidth } ?: 0

private fun maxBandwidth(streams: List<HlsStream>): Long = streams.maxOfOrNull { it.bandwidth } ?: 0

private fun buildSubtitleGroups(subtitleStreamsIndexByGroupId: Map<String, List<HlsStream>>?): List<OptionChangeListeners> =
    subtitleStreamsIndexByGroupId?.map {
        OptionChangeListeners(
            subtitleCodecs = collectCodecs(it.value),
            subtitleGroupId = it.key
        )
    } ?: emptyList()

/**
 * Drops streams with null or empty codecs and removes duplicates, keeping first-seen order, so
 * each codec appears once in the joined CODECS value.
 */
private fun collectCodecs(streams: List<HlsStream>): Set<String> =
    streams.asSequence().filter { !it.codecs.isNullOrEmpty() }.map { it.codecs!! }.toSet()
