/*
 * Builds the track selection a player uses for one Media, or a ConcatenatedSource of selections
 * when the media is concatenated. createSelection picks a stream set, then one stream in it, and
 * records the selected track ids by key, where 0 is video and 1 is audio. Caps for the stream
 * choice come from the ids the caller already chose; selectStream applies them when no chosen
 * video track is found in the set. Ad media have keys 2 and 3 cleared, and their multi-track id,
 * metadata and manifest dropped.
 */
package com.naver.prismplayer.player

import com.naver.prismplayer.EventListener
import com.naver.prismplayer.Media
import com.naver.prismplayer.MediaStream
import com.naver.prismplayer.StreamFormat
import com.naver.prismplayer.player.quality.AudioTrack
import com.naver.prismplayer.player.quality.VideoTrack2
import com.naver.prismplayer.utils.findStream
import com.naver.prismplayer.utils.findStreamAndGroupIndex
import kotlin.math.abs

fun createSelection(
    media: Media,
    selectedTracks: Map<Int, String> = emptyMap(),
    playbackParams: PlaybackParams? = null,
    ignoreDefault: Boolean = ignoreDefaultTrack(),
): PlayerTrackSelection {
    val streamSets = media.mediaStreamSets
    require(streamSets.isNotEmpty()) { "streamSets are empty" }

    var maxHeight = playbackParams?.maxVideoHeight ?: PlaybackParams.DEFAULT.maxVideoHeight
    // Track keys: 0 is the video track, 1 is the audio track.
    val selectedStreamSetName = selectedTracks[0] ?: selectedTracks[1]
    // The second element of the pair found for the chosen name is used as an index into
    // streamSets.
    val defaultIndex = selectedStreamSetName?.let(streamSets::findStreamAndGroupIndex)?.second

    // Fallback order: the indexed set, then the first set holding an HLS or DASH stream, then any
    // set with streams. Every branch is non-empty, so later stream picks always have candidates.
    val streamSet = defaultIndex?.let(streamSets::getOrNull)?.takeIf { it.streams.isNotEmpty() }
        ?: streamSets.firstOrNull { set -> set.streams.any { it.format == StreamFormat.HLS || it.format == StreamFormat.DASH } }?.takeIf { it.streams.isNotEmpty() }
        ?: streamSets.firstOrNull { it.streams.isNotEmpty() }
        ?: throw IllegalStateException("MediaStreams are empty")

    val defaultSelectionIndex = streamSets.indexOfFirst { it.id == streamSet.id }
    // A chosen video id raises or lowers the height cap to that track's height, but only when the
    // height is positive.
    selectedTracks[0]?.let { name ->
        (streamSets.findStream { it.id == name }
            ?.track as? VideoTrack2)
            ?.height
            ?.takeIf { it > 0 }
            ?.let { maxHeight = it }
    }
    // The chosen audio track's bitrate becomes the target. Without one, or if its track has no
    // bitrate, the target is 128000.
    val maxBitrate = selectedTracks[1]?.let { name ->
        streamSets.findStream { it.id == name }?.track?.bitrate
    } ?: 128000

    // A chosen video track of the set is played itself: tracks without heights, or of one height,
    // can't be told apart by the cap.
    val stream = streamSet.streams.firstOrNull { it.id == selectedTracks[0] && it.track is VideoTrack2 }
        ?: selectStream(streamSet.streams, maxHeight, maxBitrate, ignoreDefault)
    // The copy allows null values, so keys set to null below are dropped by the mapNotNull when
    // ids are built.
    val trackSelection = selectedTracks.toMutableMap<Int, String?>()
    if (media.isAd) {
        trackSelection[2] = null
        trackSelection[3] = null
    }
    // Tracks are filled in only when the caller chose neither video nor audio.
    selectedTracks[0] ?: selectedTracks[1] ?: run {
        val quality = stream.track
        if (quality is VideoTrack2) { // Video stream인 경우 추가로 audio track도 선택한다.
            trackSelection[0] = quality.id
            // A default audio track wins. Otherwise the closest to 128000 is taken: with 96000 and
            // 192000, the distances are 32000 and 64000, so 96000 is chosen.
            streamSet.streams.mapNotNull { it.track as? AudioTrack }
                .takeIf { it.isNotEmpty() }
                ?.let { audioTracks ->
                    trackSelection[1] = audioTracks.firstOrNull { it.isDefault }?.id
                        ?: audioTracks.minByOrNull { abs(it.bitrate - 128000) }?.id
                }
        } else if (quality is AudioTrack)
            trackSelection[1] = stream.id
    }

    val multiTrackGroupId = if (!media.isAd) media.multiTrackSet?.defaultId else null
    val audioEffectParams =
        if (media.features.contains(EventListener.AUDIO_PROCESSOR)) media.audioEffectParams else null
    val mediaMeta = if (!media.isAd) media.mediaMeta else null
    val manifest = if (!media.isAd) media.manifestResource else null
    // Features stay whole only when mediaUrl equals "NAVER", ignoring case. Otherwise
    // INDEPENDENT_SEGMENTS is removed.
    val features = if ("NAVER".equals(media.mediaUrl, true)) media.features
    else media.features.filter { it != EventListener.INDEPENDENT_SEGMENTS }.toSet()
    val selection = PlayerTrackSelection(
        media.mediaStreamSets, multiViewKey = multiTrackGroupId, texts = media.mediaTexts,
        audioNormalizeParams = audioEffectParams, isLive = media.isLive,
        stream = stream,
        selectedTrackIds = trackSelection.mapNotNull { (type, id) -> id?.let { type to it } }.toMap(),
        selectedGroupIndex = defaultSelectionIndex,
        features = features,
        manifest = manifest,
        mediaInfo = mediaMeta,
        assetSet = media.mediaResource,
        dimension = media.mediaDimension
    )
    // A title is set only for media that is neither an ad nor live.
    selection.title = media.takeIf { !it.isAd && !it.isLive }?.mediaMeta?.title
    selection.isAd = media.isAd
    if (media.extras.isNotEmpty()) {
        selection.extras.putAll(media.extras)
    }
    return selection
}

fun createMultiSelection(
    media: Media,
    selectedTracks: Map<Int, String> = emptyMap(),
    playbackParams: PlaybackParams? = null,
): MediaStreamSource {
    val concatenatedMedia = media.concatenatedMedia
    // A list of one is treated like no list, so the outer media itself is selected.
    return if (concatenatedMedia.isNullOrEmpty() || concatenatedMedia.size <= 1) {
        createSelection(media, selectedTracks, playbackParams)
    } else {
        val selections = concatenatedMedia.map { createSelection(it, selectedTracks, playbackParams) }
        ConcatenatedSource(selections)
    }
}

/**
 * The default flag is honoured first unless ignoreDefault is set. Otherwise audio-only lists pick
 * the nearest bitrate, with a missing bitrate counting as 0, and anything else goes to
 * VideoTrackSelector under its DEFAULT_HIGH policy.
 */
private fun selectStream(
    streams: List<MediaStream>,
    targetHeight: Int,
    targetBitrate: Int = 128000,
    ignoreDefault: Boolean = false,
): MediaStream {
    val selectStream = {
        if (streams.all { it.track is AudioTrack }) {
            streams.minByOrNull { abs((it.track?.bitrate ?: 0) - targetBitrate) } ?: streams.first()
        } else {
            VideoTrackSelector.findStream(
                streams, targetHeight, VideoTrackSelector.SelectionPolicy.DEFAULT_HIGH, targetHeight
            )
        }
    }
    return if (ignoreDefault) selectStream() else {
        streams.firstOrNull { it.track?.isDefault == true } ?: selectStream()
    }
}
