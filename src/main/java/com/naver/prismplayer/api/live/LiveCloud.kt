/*
 * Converts a live play-info response into the player's Media model: stream sets, multiview tracks,
 * content protection, API endpoints, metadata and thumbnail assets. mediaOf is the entry point. It
 * defines local builder lambdas that all read the same playInfo, computes the multiview track set
 * first because the stream builder captures it, and then assembles everything into one Media.
 * Secure-live protection goes through the two liveContentProtectionOf overloads, and the SMP
 * scheme also needs a token from generateSmpToken. multiTrackSetOf and multiViewTrackIdOf link a
 * media's encoding tracks to multiview templates by template id and track-info id.
 */
package com.naver.prismplayer.api.live

import android.net.Uri
import com.naver.prismplayer.ContentProtection
import com.naver.prismplayer.HdrType
import com.naver.prismplayer.Media
import com.naver.prismplayer.MediaApi
import com.naver.prismplayer.MediaAssetSet
import com.naver.prismplayer.MediaDimension
import com.naver.prismplayer.MediaInfo
import com.naver.prismplayer.MediaInfo2
import com.naver.prismplayer.MediaStream
import com.naver.prismplayer.MediaStreamSet
import com.naver.prismplayer.MultiTrack
import com.naver.prismplayer.CaptionInfo
import com.naver.prismplayer.MultiViewLayout
import com.naver.prismplayer.ProjectionType
import com.naver.prismplayer.DrmScheme
import com.naver.prismplayer.StreamFormat
import com.naver.prismplayer.ThumbnailTrack
import com.naver.prismplayer.ThumbnailVtt
import com.naver.prismplayer.TrackFrame
import com.naver.prismplayer.api.LivePlaybackUri
import com.naver.prismplayer.api.playinfo.adSystemOf
import com.naver.prismplayer.live.LiveStatus
import com.naver.prismplayer.logger.Logger
import com.naver.prismplayer.nativesupport.NativeSupport
import com.naver.prismplayer.PlayerException
import com.naver.prismplayer.player.PrismPlayerApi
import com.naver.prismplayer.player.quality.AudioTrack
import com.naver.prismplayer.player.quality.VideoTrack2
import com.naver.prismplayer.player.quality.resolutionOf
import com.naver.prismplayer.security.TokenGenerator
import com.naver.prismplayer.utils.autoQualityKeyOf
import com.naver.prismplayer.utils.buildUpon
import com.naver.prismplayer.utils.findStream
import com.naver.prismplayer.utils.streamSetKeyOf
import com.naver.prismplayer.utils.toTimestamp
import com.naver.prismplayer.utils.toUriOrNull
import java.util.Hashtable
import kotlin.math.min

/**
 * Builds the parameter table for TokenGenerator and returns its token, or null if generation
 * throws. The failure is logged and not rethrown, so callers must handle a null token.
 */
internal fun generateSmpToken(
    tokenName: String?,
    expireTime: Long?,
    acl: String?,
    cdnType: String?
): String? {
    val application = PrismPlayerApi.player.context
    val tokenParams = Hashtable<String, String>()
    // The cdnType decides which pair of native keys is read below, and the match is exact and
    // case-sensitive. Any other value, null included, uses the second pair.
    val useGda = cdnType == "LCDN" || cdnType == "GS"
    tokenParams["token_name"] = tokenName ?: "__bgda__"
    tokenParams["window_seconds"] = expireTime.toString()
    tokenParams["acl"] = acl ?: "/*"
    tokenParams["key"] = if (useGda) NativeSupport.getKey(application, 10) else NativeSupport.getKey(application, 5)
    tokenParams["salt"] = if (useGda) NativeSupport.getKey(application, 11) else NativeSupport.getKey(application, 6)

    // runCatching turns any exception from the generator into null after logging.
    // liveContentProtectionOf then returns no SMP protection at all.
    return runCatching {
        TokenGenerator.generate(tokenParams)
    }.onFailure {
        Logger.e("LIVE", "Failed to generate SMP token!", it)
    }.getOrNull()
}

internal val Live.Meta.contentId: String
    get() = streamSeq.toString()

/**
 * Uses the shorter side of the frame, with a missing dimension counted as 0. For example,
 * 1920x1080 passes 1080 to resolutionOf, and a track with no height passes 0.
 */
internal val Live.Track.resolution: Int
    get() = resolutionOf(min(videoWidth ?: 0L, videoHeight ?: 0L).toInt())

/**
 * Maps the algorithm string to a scheme and delegates to the DrmScheme overload. The match is
 * exact, so callers lowercase first. Any other string gives null. The default expiry is 9 * 3600 =
 * 32400 seconds.
 */
fun liveContentProtectionOf(
    algorithm: String?,
    suTokenName: String? = null,
    suExpireSeconds: Long? = 9 * 3600L,
    suAcl: String? = null,
    cdnType: String? = null
): ContentProtection? =
    liveContentProtectionOf(
        when (algorithm) {
            "akamai-gda" -> DrmScheme.SECURE_LIVE_GDA
            "akamai-smp" -> DrmScheme.SECURE_LIVE_SMP
            else -> null
        },
        suTokenName,
        suExpireSeconds,
        suAcl,
        cdnType
    )

/**
 * Matches an enum name ignoring case, so "started" finds STARTED. An unknown status gives null
 * rather than an exception.
 */
fun liveStatusOf(status: String): LiveStatus? =
    LiveStatus.values().firstOrNull { it.name.equals(status, true) }

fun mediaOf(
    playInfo: Live.PlayInfo,
    liveId: String? = playInfo.meta.liveId,
    apiStage: MediaApi.ApiStage = MediaApi.ApiStage.RELEASE
): Media {

    // A protocol of "DASH" in any case, or a path ending in ".mpd", selects DASH. Everything else,
    // including a null protocol, falls back to HLS.
    val streamFormatOf: (String?, Uri) -> StreamFormat = { protocol, uri ->
        if (protocol.equals("DASH", true) || uri.lastPathSegment?.endsWith(".mpd") == true) {
            StreamFormat.DASH
        } else {
            StreamFormat.HLS
        }
    }

    // The secure-live entry, if one can be built, always comes before the WIDEVINE entry. A media
    // may therefore carry zero, one or two protections.
    val contentProtectionsOf: (Live.Media) -> List<ContentProtection> = { media ->
        val list = ArrayList<ContentProtection>()
        media.contentProtection?.run {
            liveContentProtectionOf(
                algorithm?.lowercase(),
                suTokenName,
                suExpireSeconds,
                suAcl,
                playInfo.meta.cdnInfo.cdnType
            )?.let {
                list.add(it)
            }
        }

        media.drm?.let {
            // The check is a case-insensitive substring match, so any drm value that contains the
            // name adds the WIDEVINE scheme.
            if (it.contains("Widevine", true)) {
                list.add(ContentProtection(DrmScheme.WIDEVINE, null, null))
            }
        }

        list
    }

    val apiStageOf: () -> MediaApi = {
        val uriAPI = LivePlaybackUri.uriOf(apiStage)
        val watching = playInfo.api?.firstOrNull { it.name == "watching" }?.run {
            path?.toUriOrNull()?.let {
                MediaApi.ApiItem(it, hmacKey = uriAPI.hmacKey)
            }
        }

        MediaApi(
            watching = watching, pollingStatus = liveId?.takeIf { it.isNotEmpty() }?.let {
                MediaApi.ApiItem(
                    uri = uriAPI.uri.buildUpon {
                        appendEncodedPath("livecloud/lives/v2/$liveId/polling-status")
                    },
                    hmacKey = uriAPI.hmacKey
                )
            },
            spaceInfo = MediaApi.ApiItem(
                uri = Uri.EMPTY,
                params = mapOf("streamSeq" to playInfo.meta.streamSeq.toString())
            ),
            apiStage = apiStage
        )
    }

    val mediaInfoOf: () -> MediaInfo2 = {
        MediaInfo2(
            streamName = liveId,
            contentId = playInfo.meta.contentId,
            videoId = playInfo.meta.videoId ?: liveId,
            title = playInfo.serviceMeta?.subject,
            liveStartTime = (playInfo.live?.open ?: playInfo.live?.start)?.toTimestamp() ?: 0L,
            liveStatus = playInfo.live?.status?.let { liveStatusOf(it) },
            isTimeMachine = playInfo.live?.timeMachine ?: false,
            groupId = "com.naver.live"
        )
    }

    val mediaDimensionsOf: () -> MediaAssetSet = {

        val tsOf: Map<String, Any> = if (playInfo.multiview != null) {
            val tsOf = LinkedHashMap<String, Any>()
            playInfo.media?.forEach { media ->
                multiViewTrackIdOf(playInfo, media)?.let { trackId ->
                    media.mediaId?.let { mediaId ->
                        tsOf[trackId] = mediaId
                    }
                }
            }
            tsOf
        } else {
            emptyMap()
        }
        val coverImageUri = playInfo.serviceMeta?.coverImgUrl?.toUriOrNull()

        val imageTilesOf = playInfo.thumbnail?.timeMachineThumbnailTemplate?.let { template ->
            val ts = tsOf.mapValues { (_, mediaId) ->
                "mediaId" to mediaId
            }
            // The thumbnail type string is used both as the URL placeholder value and as the
            // width. A non-numeric type gives a width of 0.
            playInfo.thumbnail.types.map { type ->
                ThumbnailTrack(
                    url = template.replace("{type}", type),
                    width = type.toIntOrNull() ?: 0,
                    startOffset = playInfo.live?.start?.toTimestamp() ?: 0L,
                    timestampExpression = "{seq}",
                    dimensionFunctions = ts
                )
            }
        } ?: listOf()

        val imageVttsOf = playInfo.thumbnail?.snapshotThumbnailTemplate?.let { template ->
            val types = playInfo.thumbnail.types
            // Unlike the tiles above, a non-numeric type here gives a descriptor of -1.
            val vttList = types.map {
                val url = template.replace("{type}", it).toUriOrNull()
                val size = it.toIntOrNull() ?: -1

                ThumbnailVtt(url, descriptor = size)
            }
            // With multiview, each VTT is expanded into one copy per track, and each copy carries
            // its mediaId as a query parameter. For example, 2 types and 3 tracks give 6 entries,
            // ordered by type and then by track. A null url stays null.
            if (tsOf.isNotEmpty()) {
                val list = ArrayList<ThumbnailVtt>()
                vttList.forEach { vtt ->
                    val replaced = tsOf.map { (trackId, mediaId) ->
                        vtt.copy(url = vtt.url?.buildUpon {
                            appendQueryParameter("mediaId", mediaId.toString())
                        }, id = trackId)
                    }
                    list.addAll(replaced)
                }
                list
            } else vttList
        } ?: listOf()

        MediaAssetSet(coverImageUri, thumbnailTracks = imageTilesOf, imageVtt = imageVttsOf)
    }

    // An ad request is made only when both the advertise block and its url are present.
    val advertisementOf: () -> MediaInfo? = {
        playInfo.serviceMeta?.advertise?.let { advertise ->
            advertise.url?.let { url ->
                MediaInfo(adSystemOf(advertise.info), url)
            }
        }
    }

    // A disabled multi-track set is treated as absent. The multiview projection below is chosen
    // only when the default track has a frame layout.
    val multiTrack = multiTrackSetOf(playInfo)?.takeIf { it.enabled }
    val multiViewFrame = multiTrack?.tracks
        ?.firstOrNull { it.isDefault }?.frame

    val videoOption = if (multiViewFrame != null) ProjectionType.PROJECTION_MULTIVIEW else ProjectionType.PROJECTION_PLAIN

    var videoOptions =
        MediaDimension(projectionType = videoOption)

    // Builds at most two stream sets for one media, a video set and then an audio set, with group
    // indices counted from startOfGroupIndex. Every stream points at the same media path. For
    // example, start 0 with 3 video and 2 audio tracks gives set 0 with an auto stream and ids
    // "0_0" to "0_2", and set 1 with ids "1_0" and "1_1".
    val mediaStreamsOf: (Int, Live.Media) -> List<MediaStreamSet> =
        { startOfGroupIndex, media ->
        media.encodingTrack?.let { liveTrackList ->
            val tracksByAudioOnly = liveTrackList.groupBy { it.audioOnly }

            val audioTracks = tracksByAudioOnly[true]?.sortedWith(
                compareByDescending<Live.Track> { liveTrack -> liveTrack.videoWidth }
                    .thenBy { liveTrack -> liveTrack.videoHeight }
            ) ?: listOf()

            val videoTracks = tracksByAudioOnly[false]?.sortedWith(
                compareByDescending<Live.Track> { liveTrack -> liveTrack.videoWidth }
                    .thenByDescending { liveTrack -> liveTrack.videoHeight }
            ) ?: listOf()

            // A media with no encoding tracks at all contributes no sets.
            if (audioTracks.isEmpty() && videoTracks.isEmpty()) {
                return@let listOf<MediaStreamSet>()
            }

            // If the path is missing or unparsable, every loop below skips, and the media yields
            // an empty list.
            val proxyPath = media.path?.toUriOrNull()
            val proxyStreamFormat = streamFormatOf(media.protocol, proxyPath ?: Uri.EMPTY)
            val fallbackContentProtections = contentProtectionsOf(media)

            val proxyVideo = ArrayList<MediaStream>()
            val proxyAudio = ArrayList<MediaStream>()

            // Proxy auto-video
            proxyPath?.let {
                // The auto entry is adaptive only for DASH. An auto audio entry is added only when
                // there is no video and more than one audio track.
                if (videoTracks.isNotEmpty()) {
                    val adaptive = proxyStreamFormat == StreamFormat.DASH
                    proxyVideo.add(
                        MediaStream(
                            uri = proxyPath, track = VideoTrack2(
                                id = autoQualityKeyOf(startOfGroupIndex),
                                bitrate = 0
                            ),
                            protections = fallbackContentProtections,
                            adaptive = adaptive, streamFormat = proxyStreamFormat
                        )
                    )
                } else if (audioTracks.size > 1) {
                    val adaptive = proxyStreamFormat == StreamFormat.DASH
                    proxyAudio.add(
                        MediaStream(
                            uri = proxyPath, track = AudioTrack(
                                id = autoQualityKeyOf(startOfGroupIndex),
                                bitrate = 0
                            ),
                            protections = fallbackContentProtections,
                            adaptive = adaptive, streamFormat = proxyStreamFormat
                        )
                    )
                }
            }

            val mediaStreamSetList = ArrayList<MediaStreamSet>()

            var groupIndex = startOfGroupIndex

            // Video tracks are already sorted widest first, so order 0 is the largest. The bitrate
            // field holds the resolution value, not a bit rate.
            videoTracks.forEachIndexed { order, videoTrack ->
                proxyPath ?: return@forEachIndexed
                proxyVideo.add(
                    MediaStream(
                        uri = proxyPath, track = VideoTrack2(
                            id = "${groupIndex}_$order",
                            isAdaptive = false,
                            bitrate = videoTrack.resolution
                        ),
                        protections = fallbackContentProtections,
                        adaptive = false, streamFormat = proxyStreamFormat
                    )
                )
            }

            // When a multi-track set is enabled, the selection key becomes the media's multiview
            // track id if one resolves. This lets the set be matched to a multiview track.
            if (proxyVideo.isNotEmpty()) {
                var selectionKey = streamSetKeyOf(groupIndex, proxyStreamFormat)
                if (multiTrack != null) {
                    multiViewTrackIdOf(playInfo, media)?.let {
                        selectionKey = it
                    }
                }

                mediaStreamSetList += MediaStreamSet(groupIndex, proxyVideo, selectionKey = selectionKey)
                // The index moves past the video set, so the audio set gets the next index.
                groupIndex++
            }

            // Only the count of audio tracks matters here. Each track gets an id by position and a
            // bitrate of 0.
            audioTracks.forEachIndexed { order, _ ->
                proxyPath ?: return@forEachIndexed
                proxyAudio.add(
                    MediaStream(
                        uri = proxyPath, track = AudioTrack(
                            id = "${groupIndex}_$order",
                            bitrate = 0
                        ),
                        protections = fallbackContentProtections,
                        adaptive = false, streamFormat = proxyStreamFormat
                    )
                )
            }

            if (proxyAudio.isNotEmpty()) {
                mediaStreamSetList += MediaStreamSet(groupIndex, proxyAudio, selectionKey = streamSetKeyOf(groupIndex, proxyStreamFormat))
            }
            mediaStreamSetList
        } ?: listOf<MediaStreamSet>()
    }

    // Skips FairPlay media, matched ignoring case. It passes the number of sets built so far as
    // the starting index, so group indices keep counting across media.
    val mediaStreamsOf02: () -> List<MediaStreamSet> = {
        val enabled = ArrayList<MediaStreamSet>()
        val disabled = ArrayList<MediaStreamSet>()

        (playInfo.media ?: listOf()).asSequence().filterNot {
            "FairPlay".equals(it.drm, true)
        }.forEach { media ->
            mediaStreamsOf(enabled.size + disabled.size, media).forEach {
                // Sets whose streams are all disabled go to the end
                if (it.streams.all { stream -> stream.isDisabled }) {
                    // The split keeps the original order inside each group. Only sets whose
                    // streams are all disabled are moved to the end.
                    disabled
                } else {
                    enabled
                }.add(it)
            }
        }
        enabled.apply {
            addAll(disabled)
        }
    }

    val info = mediaInfoOf()
    val nonNullMediaStreams =
        (info.liveStatus == LiveStatus.STARTED).run {
            // Inside run, this is whether the live has STARTED. An empty result then throws, and
            // any other status lets an empty list through with a warning.
            mediaStreamsOf02().let {
                if (it.isEmpty() && this) {
                    // STARTED가 아닌 경우에만 Empty를 허용
                    null
                } else it
            }
        }
            ?: throw PlayerException.from(
                IllegalArgumentException("LivePlayInfo.media is null")
            )

    if (nonNullMediaStreams.isEmpty()) {
        Logger.w(
            "com.naver.live",
            "mediaStreamSet is empty. meta = $info"
        )
    }

    val mediaStreamSet = nonNullMediaStreams


    // If any stream in any set is Dolby Vision, the HDR type of the whole media is set to
    // DOLBY_VISION.
    val supportDolbyVision = mediaStreamSet.findStream { it.isDolbyVision } != null

    if (supportDolbyVision) {
        videoOptions = videoOptions.copy(hdrType = HdrType.DOLBY_VISION)
    }

    return Media(
        mediaStreamSets = mediaStreamSet, multiTrackSet = multiTrack,
        isLive = true,
        mediaAdRequest = advertisementOf(),
        mediaApi = apiStageOf(),
        mediaMeta = info,
        mediaResource = mediaDimensionsOf(),
        mediaDimension = videoOptions
    )
}

/**
 * Returns null when there are no multiview templates or no media list. Otherwise it collects
 * tracks from every media in order without removing duplicates, and marks the first one as
 * default.
 */
private fun multiTrackSetOf(playInfo: Live.PlayInfo): CaptionInfo? {
    val multiview = playInfo.multiview
    if (multiview.isNullOrEmpty()) return null
    val mediaList = playInfo.media ?: return null

    val multiTracksOf: (Live.Media) -> List<MultiTrack> = lambda@{ media ->
        if (media.encodingTrack.isNullOrEmpty()) return@lambda emptyList()

        // Only tracks with both a template id and a track-info id count. They are grouped by that
        // pair, so several encodings of one view produce one MultiTrack.
        val tracksByMultiview = media.encodingTrack.filter { liveTrack ->
            liveTrack.multiviewTemplateId != null &&
                    liveTrack.multiviewTrackInfoId != null
        }.groupBy { liveTrack ->
            liveTrack.multiviewTemplateId!! to liveTrack.multiviewTrackInfoId!!
        }

        if (tracksByMultiview.isEmpty()) return@lambda emptyList()

        val multiTracks = ArrayList<MultiTrack>()
        tracksByMultiview.keys.forEach { key ->
            val (multiviewId, infoId) = key
            // Pairs with no matching template or track info are dropped silently.
            val template = multiview.firstOrNull { info -> info.multiviewTemplateId == multiviewId }
                ?: return@forEach
            val trackInfo = template.multiviewTrackInfo.firstOrNull { info -> info.multiviewTrackInfoId == infoId }
                ?: return@forEach
            if (tracksByMultiview[key].isNullOrEmpty()) return@forEach

            // A layout is built only when the track info has a frame-to-track mapping. Otherwise
            // the track has no frame, and mediaOf keeps the plain projection when that track is
            // the default.
            val frame = if (!trackInfo.frameIdAndTrackIdMappingList.isNullOrEmpty()) {
                val canvas = TrackFrame(
                    width = template.canvas.composingCanvas.width,
                    height = template.canvas.composingCanvas.height
                )
                val composingFrameInfo = template.composingFrameInfo.mapNotNull {
                    // frameId is used as an index into the mapping list. A null frameId, or one
                    // past the end of the list, drops that frame from the layout.
                    val trackId = it.frameId?.let { frameId ->
                        trackInfo.frameIdAndTrackIdMappingList?.getOrNull(frameId)
                    } ?: return@mapNotNull null

                    TrackFrame(
                        trackId = trackId,
                        x = it.x ?: 0,
                        y = it.y ?: 0,
                        width = it.width,
                        height = it.height
                    )
                }
                MultiViewLayout(canvas = canvas, composingFrameInfo = composingFrameInfo)
            } else null

            multiTracks.add(
                MultiTrack(
                    id = trackInfo.trackId,
                    trackId = trackInfo.trackId,
                    frame = frame
                )
            )
        }
        multiTracks
    }

    val tracks = ArrayList<MultiTrack>()
    mediaList.forEach { media ->
        val mediaTracks = multiTracksOf(media)
        if (mediaTracks.isNotEmpty()) {
            tracks.addAll(mediaTracks)
        }
    }

    val defaultMultiviewTrackId = tracks.firstOrNull()?.id ?: ""

    // The first collected track is the default, and its id is also passed as the default id.
    return CaptionInfo(defaultMultiviewTrackId, tracks.mapIndexed { index, track ->
        if (index == 0) track.copy(isDefault = true) else track
    })
}

/**
 * Returns the trackId of the first encoding track, in list order, whose template id and track-info
 * id are both non-empty and resolve to a template entry. Returns null when nothing matches.
 */
private fun multiViewTrackIdOf(
    playInfo: Live.PlayInfo,
    media: Live.Media
): String? {
    val multiview = playInfo.multiview
    if (multiview.isNullOrEmpty()) return null
    val encodingTrack = media.encodingTrack
    if (encodingTrack.isNullOrEmpty()) return null

    for (track in encodingTrack) {
        if (track.multiviewTemplateId.isNullOrEmpty() ||
            track.multiviewTrackInfoId.isNullOrEmpty()
        ) {
            continue
        }

        multiview.firstOrNull { info ->
            info.multiviewTemplateId == track.multiviewTemplateId
        }?.multiviewTrackInfo?.firstOrNull { info ->
            info.multiviewTrackInfoId == track.multiviewTrackInfoId
        }?.let { info ->
            return info.trackId
        }
    }
    return null
}

/**
 * The codec name is lowercased first. "H264" becomes "video/avc", "h265" becomes "video/hevc", and
 * any other name is appended as is, so "VP9" becomes "video/vp9".
 */
internal fun normalizeVideoMimeType(videoCodecs: String?): String? {
    if (videoCodecs == null) return null
    return when (val codec = videoCodecs.lowercase()) {
        "h264" -> "video/avc"
        "h265" -> "video/hevc"
        else -> "video/$codec"
    }
}

fun liveContentProtectionOf(
    protectionSystem: DrmScheme?,
    suTokenName: String? = null,
    suExpireSeconds: Long? = 9 * 3600L,
    suAcl: String? = null,
    cdnType: String? = null
): ContentProtection? =
    when (protectionSystem) {
        DrmScheme.SECURE_LIVE_GDA -> ContentProtection(DrmScheme.SECURE_LIVE_GDA)
        // SMP protection needs a generated token, stored under "token". If generation fails, the
        // result is null, not a protection without a token.
        DrmScheme.SECURE_LIVE_SMP -> (generateSmpToken(
            suTokenName,
            suExpireSeconds,
            suAcl,
            cdnType
        )?.let {
            ContentProtection(
                DrmScheme.SECURE_LIVE_SMP,
                configuration = mapOf("token" to it)
            )
        })
        else -> null
    }
