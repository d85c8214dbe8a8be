/*
 * Converts a parsed PlayInfo response into a player Media object. The Media carries API endpoints
 * and tracking events, metadata, captions, cover and thumbnail assets, an ad request, stream sets,
 * HLS manifests, the video dimension and loudness settings. mediaOf drives the work. It takes the
 * dimension from the first stream, or from videos when there are no streams. It then builds one
 * stream set per stream through createMediaStreamListFromStreamList, which puts an adaptive entry
 * first and then the fixed-resolution entries from createMediaStreamList and mediaStreamOf. Videos
 * outside streams become one trailing set. The resolution from parseFixedStreamResolution serves
 * as the download-map key, the sort key, the track bitrate and part of the display name.
 */
package com.naver.prismplayer.api.playinfo

import android.net.Uri
import android.os.Build
import android.util.Base64
import com.google.gson.reflect.TypeToken
import com.naver.prismplayer.ContentProtection
import com.naver.prismplayer.DimensionType
import com.naver.prismplayer.DrmScheme
import com.naver.prismplayer.HlsManifestGroup
import com.naver.prismplayer.Media
import com.naver.prismplayer.MediaApi
import com.naver.prismplayer.MediaApi.ApiItem
import com.naver.prismplayer.MediaApi.ApiStage
import com.naver.prismplayer.MediaAssetSet
import com.naver.prismplayer.MediaDimension
import com.naver.prismplayer.MediaInfo
import com.naver.prismplayer.MediaInfo2
import com.naver.prismplayer.MediaStream
import com.naver.prismplayer.MediaStreamSet
import com.naver.prismplayer.MediaText
import com.naver.prismplayer.MediaTracking
import com.naver.prismplayer.ProjectionType
import com.naver.prismplayer.StereoMode
import com.naver.prismplayer.StreamConfig
import com.naver.prismplayer.ThumbnailItem
import com.naver.prismplayer.analytics.qoe.Policy
import com.naver.prismplayer.analytics.qoe.Tracking
import com.naver.prismplayer.analytics.trackings.TrackingEvent
import com.naver.prismplayer.analytics.trackings.TriggerType
import com.naver.prismplayer.api.VodPlayUri
import com.naver.prismplayer.api.parseJson
import com.naver.prismplayer.live.LiveStatus
import com.naver.prismplayer.logger.Logger
import com.naver.prismplayer.manifest.hls.HlsMasterManifest
import com.naver.prismplayer.manifest.hls.HlsTrack
import com.naver.prismplayer.manifest.hls.HlsTemplateInfo
import com.naver.prismplayer.manifest.hls.StreamKind
import com.naver.prismplayer.player.PrismPlayerApi
import com.naver.prismplayer.player.audio.AudioNormalizeParams
import com.naver.prismplayer.player.quality.SegmentType
import com.naver.prismplayer.player.quality.VideoTrack2
import com.naver.prismplayer.player.upstream.UpstreamFactory
import com.naver.prismplayer.security.SecureUriBuilder
import com.naver.prismplayer.utils.Base64Utils
import com.naver.prismplayer.utils.LanguageInfo
import com.naver.prismplayer.utils.DefaultRegion
import com.naver.prismplayer.utils.StreamUtils
import com.naver.prismplayer.utils.toMillis
import com.naver.prismplayer.utils.toMillisExpire
import java.util.Locale
import java.util.concurrent.TimeUnit

private const val TAG = "PlayInfo"
/**
 * When a video's dimension string equals this value, mediaDimensionOf treats it as spherical,
 * giving 360 or 180 depending on the projection.
 */
private const val DEFAULT_360_DEGREE_DIMENSION_STRING = "360"
/**
 * These names are matched exactly against apiList entry names in mediaOf to fill the MediaApi
 * slots.
 */
private const val API_PLAYTIME = "playTime"
private const val API_PLAYCOUNT = "count"
private const val API_PLAYQUAILTY = "playQuality"
private const val API_WATCHING = "watching"
private const val API_WAITING = "waiting"
private const val API_SHARE = "share"

/**
 * PlayInfo 구조를 변환하다
 */
fun mediaOf(
    playInfo: PlayInfo,
    apiStage: ApiStage = ApiStage.RELEASE,
    region: String? = DefaultRegion.current()
): Media {
    // Logs errorCode at error level on every call, whatever its value, including null.
    Logger.e(TAG, "errorCode = ${playInfo.errorCode}")

    // Entries with an empty name or source are dropped, and when two entries share a name,
    // associate keeps the later one. The offset is converted from seconds to milliseconds and
    // truncated, so 1.5 becomes 1500. Every item gets the same HMAC key for the stage.
    val apiSet = playInfo.meta?.apiList?.filter {
        it.name.isNotEmpty() && it.source.isNotEmpty()
    }?.associate { it ->
        it.name to ApiItem(
            Uri.parse(it.source),
            offset = (it.offset * 1000).toLong(),
            callbackData = it.callbackData,
            hmacKey = VodPlayUri.hmacOf(apiStage)
        )
    }

    // This is null unless tId, transactionCreatedTime and a non-empty stat policy list are all
    // present. It feeds both the stat ApiItem and reportSource.
    val qoePolicy = playInfo.qoePolicy

    val mediaApi = MediaApi(
        count = apiSet?.get(API_PLAYCOUNT),
        playTime = apiSet?.get(API_PLAYTIME),
        share = apiSet?.get(API_SHARE),
        quality = apiSet?.get(API_PLAYQUAILTY),
        watching = apiSet?.get(API_WATCHING),
        waiting = apiSet?.get(API_WAITING),
        mediaTrackings = playInfo.trackings?.default?.map {
            // Event names are matched case-insensitively by uppercasing with Locale.US, which
            // avoids locale-specific case rules. An unknown name maps to NONE rather than being
            // dropped. The offset goes from seconds to milliseconds, so 5 becomes 5000.
            val event = it.event.uppercase(Locale.US)
            val trackingEvent = TrackingEvent.values().firstOrNull { value -> value.name == event }
                ?: TrackingEvent.NONE
            MediaTracking(
                trackingEvent,
                TimeUnit.SECONDS.toMillis(it.offset.toLong()),
                it.url?.let(Base64Utils::toUri),
                TriggerType.ELAPSED_TIME
            )
        }?.let { ArrayList(it) },
        stat = ApiItem(
            Uri.EMPTY,
            qoePolicy,
            callbackData = playInfo.meta?.contentId?.let { mapOf("contentId" to it) }
        ),
        metaPolicy = playInfo.metaPolicy,
        region = region,
        apiStage = apiStage
    )

    // liveStartTime prefers openTime over startTime and is 0 when neither is set. liveStatus is
    // null when the status string matches no enum name exactly. Only positive throttling values
    // are kept; anything else gives 0. capReached is true if either preview flag is true.
    val mediaInfo = MediaInfo2(
        masterContentId = playInfo.meta?.masterVideoId,
        contentId = playInfo.meta?.contentId,
        reportSource = qoePolicy?.tid,
        title = playInfo.meta?.subject,
        liveStartTime = playInfo.meta?.live?.openTime.let { openTime ->
            if (openTime != null) openTime.toMillis() else playInfo.meta?.live?.startTime?.toMillis()
        } ?: 0,
        adDataAddress = playInfo.meta?.serviceId ?: PrismPlayerApi.player.serviceId,
        liveStatus = playInfo.meta?.live?.status?.let { status ->
            LiveStatus.values().firstOrNull { it.name == status }
        },
        isTimeMachine = playInfo.meta?.live?.timeMachine ?: false,
        groupId = "com.naver.vod2",
        producerName = playInfo.meta?.provider?.name,
        isSlide = playInfo.meta?.addon?.videoSlideApp != null,
        capReached = playInfo.videos?.isPreview == true || playInfo.videos?.isLikePreview == true,
        throttlingRates = playInfo.meta?.trafficThrottling?.takeIf { it > 0L } ?: 0L,
        userId = playInfo.meta?.user?.id,
        userName = playInfo.meta?.user?.name,
        userUrl = playInfo.meta?.user?.url,
        expireTime = playInfo.expireTime?.toMillisExpire() ?: 0L
    )

    // Each caption gets an id from its list position (text_0, text_1, ...). The label and
    // sub-label prefer LanguageInfo's names when it knows the language and country, and otherwise
    // use the caption's own fields. Every caption is marked text/vtt.
    val texts = ArrayList<MediaText>().apply {
        playInfo.captions?.list?.apply {
            if (isNotEmpty()) {
                for ((i, caption) in withIndex()) {
                    val language = LanguageInfo.forLanguage(caption.language, caption.country)
                    val text = MediaText(
                        id = "text_$i",
                        uri = Base64Utils.toUri(caption.source),
                        language = caption.language,
                        country = caption.country,
                        locale = caption.locale,
                        label = language?.displayName ?: caption.label,
                        type = caption.type,
                        fanName = caption.fanName,
                        subLabel = language?.countryName ?: caption.subLabel,
                        mimeType = "text/vtt"
                    )
                    add(text)
                }
            }
        }
    }.toList()

    // Cover, vertical and multitrack URIs are built only when a source exists. Thumbnail times go
    // from seconds to milliseconds, so 2.5 becomes 2500. Only the first sprite is used: a
    // totalPage of 3 gives three URLs with '#' replaced by 0, 1 and 2, and 0 gives an empty array.
    val mediaAssetSet = MediaAssetSet(
        cover = playInfo.meta?.cover?.run { source?.let { Base64Utils.toUri(it) } },
        vertical = playInfo.meta?.relationVideo?.run { source?.let { Base64Utils.toUri(it) } },
        multiTrack = playInfo.meta?.multitrack?.run { source?.let { Base64Utils.toUri(it) } },
        thumbnails = playInfo.thumbnails?.list?.map {
            ThumbnailItem(Base64Utils.toUri(it.source), time = (it.time * 1000.0).toLong())
        }.orEmpty(),
        streamConfig = playInfo.thumbnails?.sprites?.firstOrNull()?.run {
            // each sprite page replaces the '#' placeholder in the source with its page number
            val itemSources = (0 until totalPage).map { page ->
                Uri.parse(source.replace("#", page.toString()))
            }.toTypedArray()
            StreamConfig(
                urls = itemSources,
                tileWidth = thumbnailWidth,
                tileHeight = thumbnailHeight,
                totalCount = allThumbnailCount,
                rowCount = rowCount,
                columnCount = columnCount,
                interval = interval
            )
        }
    )

    // An ad request is created only when the advertise URL is present. Its ad system comes from
    // the first entry of the info JSON.
    val advertise = playInfo.meta?.advertise?.let {
        if (it.url != null) {
            MediaInfo(adSystemOf(it.info), it.url)
        } else
            null
    }

    // These accumulators are filled by whichever branch below runs. mediaDimension is assigned
    // exactly once, in either branch.
    val mediaStreamSet = ArrayList<MediaStreamSet>()
    val hlsManifestGroup = ArrayList<HlsMasterManifest>()
    val mediaDimension: MediaDimension

    // Maps parsed resolution to Download for videos with a positive resolution and a download
    // entry. A later video with the same resolution wins. Key order follows the videos list, and
    // later lookups use lastOrNull over those keys.
    val download = playInfo.videos?.list?.filter {
        parseFixedStreamResolution(it) > 0 && it.download != null
    }?.associate {
        parseFixedStreamResolution(it) to it.download!!
    }.orEmpty()

    // With no streams, the dimension comes from videos and a single set with group index 0 is
    // built from them.
    if (playInfo.streams.isNullOrEmpty()) {
        mediaDimension = playInfo.videos?.dimension.run {
            createMediaDimension(this, playInfo.videos?.dimensionRendering)
        }
        mediaStreamSet.add(
            StreamUtils.createStreamSet(0, createMediaStreamListFromVideos(0, playInfo.videos, mediaDimension, download))
        )
    } else {
        // Only the first stream decides the dimension for every set. An SHLS type passes
        // copyProtection as true.
        val firstStreams = playInfo.streams[0]
        val isTemplate = firstStreams.type == "SHLS"
        mediaDimension = createMediaDimension(
            firstStreams.dimension,
            firstStreams.dimensionRendering,
            isTemplate
        )

        // Each stream's position becomes its group index. A manifest is added only when every
        // video in the stream has a template.
        for ((streamIndex, stream) in playInfo.streams.withIndex()) {
            val mediaStreamList =
                createMediaStreamListFromStreamList(streamIndex, stream, mediaDimension, download)

            createHlsManifestParam(stream)?.run {
                hlsManifestGroup.add(this)
            }

            mediaStreamSet.add(StreamUtils.createStreamSet(streamIndex, mediaStreamList))
        }

        // Videos outside streams form one extra set, indexed by the number of stream sets. Two
        // streams give index 2, which keeps its track ids apart from the stream groups. The set is
        // skipped when empty.
        val offset = mediaStreamSet.size
        val videos = playInfo.videos?.let {
            createMediaStreamListFromVideos(offset, it, mediaDimension, download)
        }

        if (videos?.isNotEmpty() == true)
            mediaStreamSet.add(StreamUtils.createStreamSet(offset, videos))
    }

    // An empty result only logs a warning; a Media without stream sets is still returned.
    if (mediaStreamSet.isEmpty()) {
        Logger.warn(TAG, "mediaStreamSet is empty. meta = $mediaInfo")
    }

    val audioNormalizeParams = createAudioNormalizeParam(playInfo)
    // Duration comes from the first video, converted from seconds to milliseconds, so 12.345
    // becomes 12345, and 0 when absent. isLive depends only on live meta being present.
    // manifestResource is null when no manifest was built.
    return Media(
        mediaStreamSets = mediaStreamSet,
        mediaTexts = texts,
        audioEffectParams = audioNormalizeParams,
        isLive = playInfo.meta?.live != null,
        durationInMsec = ((playInfo.videos?.list?.firstOrNull()?.duration ?: 0.0) * 1000).toLong(),
        mediaMeta = mediaInfo,
        mediaApi = mediaApi,
        mediaAdRequest = advertise,
        mediaResource = mediaAssetSet,
        mediaDimension = mediaDimension,
        manifestResource = hlsManifestGroup.takeIf { it.isNotEmpty() }?.let {
            HlsManifestGroup(hlsVariants = it)
        }
    )
}

/**
 * Returns the adaptive entry at index 0, followed by the fixed-resolution entries. Stream keys
 * become a name-to-value map, used as headers here and as query parameters for each fixed stream,
 * with later duplicate names overwriting earlier ones.
 */
private fun createMediaStreamListFromStreamList(
    groupIndex: Int,
    stream: Stream,
    dimension: MediaDimension,
    downloads: Map<Int, Download> = mapOf()
): MutableList<MediaStream> {
    val mediaStreamList = ArrayList<MediaStream>()
    val headers = stream.keys?.associate {
        it.name to it.value
    }
    // Resolution cap: 1080 below API 24, unbounded from 24 on.
    val streamMaxHeight =
        if (Build.VERSION.SDK_INT >= 24) Int.MAX_VALUE else 1080
    // Takes the last key at or below the cap, in map insertion order, not the largest value. For
    // example, keys 1080, 720 and 2160 below API 24 filter to 1080 and 720 and pick 720.
    val streamDownload = downloads.keys.filter {
        it <= streamMaxHeight
    }.lastOrNull()?.let {
        downloads[it]
    }

    // An SHLS stream carries SECURE_VOD protection. Its license URL is the value of the first key
    // with type "url" and name "auth", or null if there is none. This same list is passed on to
    // every fixed stream of the group.
    val contentProtectionList = if (stream.type == "SHLS") listOf(
        ContentProtection(
            drmScheme = DrmScheme.SECURE_VOD,
            licenseUrl = stream.keys?.firstOrNull {
                it.type == "url" && it.name == "auth"
            }?.value
        )
    ) else null
    // The adaptive entry uses the group's auto track id with bitrate 0. It uses the default cache
    // key only when the stream is not SHLS and has no headers.
    mediaStreamList.add(
        MediaStream(
            uri = stream.run { source.let(Base64Utils::toUri) },
            track = StreamUtils.autoVideoTrackId(groupIndex).run {
                VideoTrack2(id = this, bitrate = 0, isAdaptive = true)
            },
            headers = headers,
            sourceFrom = stream.sourceFrom,
            useDefaultCacheKey = stream.type != "SHLS" && headers.isNullOrEmpty(),
            protections = contentProtectionList,
            downloadUri = streamDownload?.downloadUri ?: Uri.EMPTY
        )
    )
    // add videos of stream
    createMediaStreamList(
        groupIndex,
        stream.videos,
        dimensionType = dimension.dimensionType,
        queryParameters = headers,
        downloads = downloads,
        maxResolution = streamMaxHeight,
        contentProtections = contentProtectionList
    )?.run {
        // Fixed streams are appended after the adaptive entry, so the adaptive one stays at index
        // 0.
        mediaStreamList.addAll(this)
    }
    return mediaStreamList
}

/**
 * Progressive videos get no headers or protections, and they use createMediaStreamList's default
 * resolution cap.
 */
private fun createMediaStreamListFromVideos(
    groupIndex: Int,
    videos: Videos?,
    dimension: MediaDimension,
    downloads: Map<Int, Download> = mapOf()
): List<MediaStream> {
    return createMediaStreamList(
        groupIndex,
        videos?.list,
        dimensionType = dimension.dimensionType,
        downloads = downloads
    ) ?: listOf()
}

/**
 * Returns null when the stream has no videos or when any video lacks a template, so a manifest is
 * built only when templates cover every video.
 */
private fun createHlsManifestParam(stream: Stream): HlsMasterManifest? {
    val video = stream.videos ?: return null
    if (video.isEmpty()) {
        return null
    }

    if (video.count { it.template != null } != video.size) {
        return null
    }

    // Overwritten on each iteration, so the master manifest takes the last video's version,
    // defaulting to 3.
    var manifestVersion = 3

    // The manifest name and track keys are urlKeyProvider keys of the decoded URIs. A null key
    // becomes an empty string.
    val masterUrl = UpstreamFactory.urlKeyProvider.getKey(
        Base64Utils.toUri(stream.source)
    ).orEmpty()

    // A LinkedHashMap keeps the video order. A later video whose key matches overwrites the
    // earlier track but keeps its position.
    val playlists = LinkedHashMap<String, HlsTrack>()
    for (videos in video) {
        val url = UpstreamFactory.urlKeyProvider.getKey(
            videos.source?.run { Base64Utils.toUri(this) } ?: Uri.EMPTY
        ).orEmpty()

        val template = videos.template

        manifestVersion = template?.body?.version ?: 3

        // A resolution such as "1280x720" gives width 1280 and height 720. A missing or
        // non-numeric part falls back to the encoding option's value.
        val data = template?.body?.resolution?.let {
            val tokens = it.split("x")
            tokens.firstOrNull()?.toIntOrNull() to tokens.getOrNull(1)?.toIntOrNull()
        }

        val width = data?.first ?: videos.encodingOption.width
        val height = data?.second ?: videos.encodingOption.height

        // A missing mediaSequence defaults to 0.
        val templateInfo = HlsTemplateInfo(
            template?.body?.format,
            template?.body?.extInfos,
            template?.body?.mediaSequence ?: 0L
        )

        // the template's bandwidth, else the sum of the video and audio bitrates
        val bandwidth = (
                template?.body?.bandwidth ?: Base64Utils.toInt(
                    (videos.bitrate.video?.toDouble() ?: 0.0) + (videos.bitrate.audio ?: 0.0)
                ))

        val videoTrack = VideoTrack2(
            videos.id,
            bitrate = bandwidth,
            width = width,
            height = height,
        )

        playlists[url] = HlsTrack(
            url = url,
            quality = videoTrack,
            streamKind = StreamKind.VIDEO,
            version = manifestVersion,
            templateInfo = templateInfo
        )
    }

    if (playlists.isNotEmpty()) {
        return HlsMasterManifest(
            name = masterUrl,
            tracks = playlists,
            version = manifestVersion
        )
    }
    return null
}

/**
 * Returns null unless tId, transactionCreatedTime and at least one stat policy exist. The Policy
 * is built from copy() results of each stat policy entry.
 */
internal val PlayInfo.qoePolicy: Policy?
    get() {
        if (tId == null || transactionCreatedTime == null) {
            return null
        }

        val trackingPolicies = trackings?.statPolicy?.map {
            it.copy()
        }?.toList()
        if (trackingPolicies.isNullOrEmpty()) return null

        return Policy(
            tid = tId,
            statTime = transactionCreatedTime,
            trackings = Tracking(trackingPolicies)
        )
    }

/**
 * Parses the info as a JSON array of string maps and returns the adSystem of the first object
 * only. For example, [{"adSystem":"X"}] gives "X". A first object without the key gives null, even
 * if later objects have it. A null input or any parse throwable also gives null.
 */
internal fun adSystemOf(adInfo: String?): String? {
    adInfo ?: return null
    return try {
        val type = object : TypeToken<List<Map<String, String>>>() {}.type
        val adMap = adInfo.parseJson<List<Map<String, String?>>>(type)
        adMap?.asSequence()
            ?.map { it["adSystem"] }
            ?.firstOrNull()
    } catch (t: Throwable) {
        null
    }
}

internal fun mediaDimensionOf(
    dimension: String?,
    stereoMode: String?,
    projectionType: String?,
    pitch: Float?,
    roll: Float?,
    yaw: Float?,
    copyProtection: Boolean = false,
): MediaDimension {
    // Only the "360" dimension is spherical; HALF_EQUIRECTANGULAR narrows it to 180. Anything
    // else, including null, is normal.
    val dimensionType = when (dimension) {
        DEFAULT_360_DEGREE_DIMENSION_STRING -> when (projectionType) {
            "HALF_EQUIRECTANGULAR" -> DimensionType.DIMENSION_180
            else -> DimensionType.DIMENSION_360
        }
        else -> DimensionType.DIMENSION_NORMAL
    }
    // STEREO_CUSTOM maps to left-right, and unknown or null values map to mono.
    val resolvedStereoMode = when (stereoMode) {
        "LEFT_RIGHT" -> StereoMode.STEREO_LEFT_RIGHT
        "TOP_BOTTOM" -> StereoMode.STEREO_TOP_BOTTOM
        "STEREO_CUSTOM" -> StereoMode.STEREO_LEFT_RIGHT
        "MONO" -> StereoMode.STEREO_MONO
        else -> StereoMode.STEREO_MONO
    }

    // The projection is chosen even for non-spherical dimensions, so a normal video marked CUBEMAP
    // gets cube projection with DIMENSION_NORMAL. Without a known projection, "360" falls back to
    // equirectangular and anything else to plain.
    val resolvedProjectionType = when (projectionType) {
        "CUBEMAP" -> ProjectionType.PROJECTION_CUBE
        "EQUIRECTANGULAR" -> ProjectionType.PROJECTION_EQUIRECTANGULAR
        "HALF_EQUIRECTANGULAR" -> ProjectionType.PROJECTION_EQUIRECTANGULAR
        "MESH_PROJECTION" -> ProjectionType.PROJECTION_MESH
        else -> when (dimension) {
            DEFAULT_360_DEGREE_DIMENSION_STRING -> ProjectionType.PROJECTION_EQUIRECTANGULAR
            else -> ProjectionType.PROJECTION_PLAIN
        }
    }
    // Missing pitch, roll or yaw default to 0.
    return MediaDimension(
        dimensionType,
        resolvedProjectionType,
        resolvedStereoMode,
        pitch ?: 0F, roll ?: 0F, yaw ?: 0F,
        copyProtection
    )
}

/**
 * Reads the spherical fields from dimensionRendering; a null rendering passes nulls throughout.
 */
internal fun createMediaDimension(
    dimension: String?,
    dimensionRendering: DimensionRendering?,
    copyProtection: Boolean = false,
): MediaDimension {
    return mediaDimensionOf(
        dimension,
        dimensionRendering?.sphericalVideoV1?.stereoMode,
        dimensionRendering?.sphericalVideoV1?.projectionType,
        dimensionRendering?.sphericalVideoV1?.projectionHeader?.pitch,
        dimensionRendering?.sphericalVideoV1?.projectionHeader?.roll,
        dimensionRendering?.sphericalVideoV1?.projectionHeader?.yaw,
        copyProtection
    )
}

/**
 * The resolution is derived from the encoding option's id, name, width and height. The result
 * serves as the download key, sort key, track bitrate and display-name prefix.
 */
internal fun parseFixedStreamResolution(video: Video) = StreamUtils.resolutionOf(
    video.encodingOption.id,
    video.encodingOption.name,
    video.encodingOption.width,
    video.encodingOption.height
)

/**
 * Falls back to default parameters when the feature is missing or disabled.
 */
internal fun createAudioNormalizeParam(playInfo: PlayInfo): AudioNormalizeParams {
    return createAudioNormalizeParam(playInfo.externalFeature?.loudnessNormalization)
        ?: AudioNormalizeParams()
}

/**
 * The display name is the parsed resolution followed by the dimension suffix.
 */
internal fun parseFixedStreamDisplayName(
    video: Video,
    mediaDimensionType: DimensionType
) = "${parseFixedStreamResolution(video)}${StreamUtils.dimensionSuffix(mediaDimensionType)}"

/**
 * Returns null when the feature is missing or disabled.
 */
internal fun createAudioNormalizeParam(feature: ExternalFeature?): AudioNormalizeParams? {
    feature ?: return null

    // NORMALIZATION.enable 값의 여부에 따라 노멀라이제이션 사용여부를 결정
    if (feature.enable) {
        // Decodes standard Base64 when contentEncoding is "base64" (ignoring case), and URL-safe
        // Base64 otherwise. A decoding failure is logged and leaves loudness null, which changes
        // the mode below.
        val loudness = try {
            if (feature.data != null) {
                if (feature.contentEncoding.equals("base64", true)) {
                    Base64.decode(feature.data, Base64.DEFAULT)
                } else {
                    Base64.decode(feature.data, Base64.URL_SAFE)
                }
            } else {
                null
            }
        } catch (e: Exception) {
            Logger.error("Loudness", "Loudness Metadata Error", e)
            null
        }

        // gaudio gives STRICT when loudness data decoded and CLIENT when it did not; transparent
        // gives TRANSPARENT. Any other or missing mode gives NONE, and the target loudness
        // defaults to -16.
        val mode = when (feature.properties?.mode?.lowercase(Locale.US)) {
            "gaudio" -> if (loudness != null) {
                AudioNormalizeParams.NormalizeMode.STRICT
            } else {
                AudioNormalizeParams.NormalizeMode.CLIENT
            }
            "transparent" -> AudioNormalizeParams.NormalizeMode.TRANSPARENT
            else -> AudioNormalizeParams.NormalizeMode.NONE
        }

        return AudioNormalizeParams(
            mode,
            feature.properties?.targetLoudness ?: -16.0F,
            loudness
        )
    }
    return null
}

/**
 * A null video list gives null, so callers can distinguish it from an empty result.
 */
private fun createMediaStreamList(
    groupIndex: Int,
    videoList: List<Video>?,
    maxResolution: Int = if (Build.VERSION.SDK_INT >= 24) Int.MAX_VALUE else 1080,
    dimensionType: DimensionType = DimensionType.DIMENSION_NORMAL,
    queryParameters: Map<String, String>? = null,
    contentProtections: List<ContentProtection>? = null,
    downloads: Map<Int, Download> = mapOf()
): List<MediaStream>? {
    videoList ?: return null
    // Each video is paired with its resolution. Secure sources are kept only when DRM info exists,
    // and anything above the cap is dropped. The rest are sorted by resolution, then video
    // bitrate, both descending, and the sorted position becomes the track index.
    val list = videoList
        .asSequence()
        .map(VideoResolutionMapper)
        .filter { (video, height) ->
            if (Base64Utils.isSecure(video.source)) {
                video.drm != null && height <= maxResolution
            } else {
                height <= maxResolution
            }
        }
        .sortedWith(compareByDescending<Pair<Video, Int>> { it.second }.thenByDescending { it.first.bitrate.video })
        .mapIndexed { index, (video, height) ->
            val downloadHeight = if (height == 0) {
                // An unknown resolution of 0 borrows the last download key at or below the cap, in
                // insertion order.
                downloads.keys.filter { it <= maxResolution }.lastOrNull()
            } else {
                height
            }

            // A known resolution needs an exact key match; with none, the download URI is
            // Uri.EMPTY.
            val videoDownload = downloadHeight?.let {
                downloads[it]
            }

            mediaStreamOf(
                groupIndex,
                video,
                index,
                height,
                dimensionType,
                queryParameters,
                contentProtections,
                downloadUri = videoDownload?.downloadUri ?: Uri.EMPTY
            )
        }.toMutableList()

    // streams of the same height get '+' marks so their names stay distinct
    val mediaStreamSet = list
        .groupBy { (it.track as? VideoTrack2)?.height }
        .values
        .map { streams ->
            val size = streams.size
            // Within a height group, earlier (higher-bitrate) streams get more marks. Three 720
            // streams become "720++", "720+" and "720", while a single stream keeps its name.
            // Grouping is by track height, not parsed resolution.
            streams.mapIndexed { index, mediaStream ->
                var name = mediaStream.track!!.displayName
                val builder = mediaStream.track.toBuilder()
                if (size > 1) {
                    name += "+".repeat(size - (index + 1))
                }
                // The track is rebuilt through its builder, and the stream is copied with the new
                // track instead of being modified in place.
                mediaStream.copy(
                    track = builder.withDisplayName(name).build()
                )
            }
        }

    return mediaStreamSet.flatten()
}

/**
 * Builds one fixed-resolution stream. The track bitrate is set to the parsed resolution, not to a
 * bit rate.
 */
internal fun mediaStreamOf(
    groupIndex: Int,
    video: Video,
    index: Int,
    resolution: Int,
    dimensionType: DimensionType = DimensionType.DIMENSION_NORMAL,
    secureParameters: Map<String, String>? = null,
    contentProtections: List<ContentProtection>? = null,
    downloadUri: Uri = Uri.EMPTY
): MediaStream {
    // A secure source takes its URI and sourceFrom from the DRM block, and a plain one takes them
    // from the video itself.
    val isSecure = Base64Utils.isSecure(video.source)
    val uri = if (isSecure) video.drm?.source?.let(Base64Utils::toUri) else video.source?.let(Base64Utils::toUri)
    val url = if (Base64Utils.isSecure(video.source)) video.drm?.sourceFrom else video.sourceFrom
    // The caller's protections are copied, then any video DRM entry is appended. A DRM type other
    // than PlayReady or Widevine gets a null scheme.
    val protections = contentProtections?.toMutableList() ?: mutableListOf()
    video.drm?.run {
        val scheme = when (type) {
            "PlayReady" -> DrmScheme.PLAYREADY
            "Widevine" -> DrmScheme.WIDEVINE
            else -> null
        }
        protections.add(
            ContentProtection(
                drmScheme = scheme,
                licenseUrl = licenseUrl,
                certUrl = certificationUrl,
            )
        )
    }

    // The template segment type applies only when the template type and extInfos are both
    // non-empty.
    val isTemplate = video.template?.run {
        type.isNotEmpty() && body.extInfos.isNotEmpty()
    } ?: false

    // Throws IllegalArgumentException when no URI resolves, for example a secure source without
    // DRM data. The default cache key is used only with no protections and no headers.
    return MediaStream(
        uri = requireNotNull(uri) { "mediaStreamOf : Uri is Invalid" },
        track = StreamUtils.videoTrackId(groupIndex, index, resolution).let {
            VideoTrack2(
                id = it,
                displayName = parseFixedStreamDisplayName(video, dimensionType),
                width = video.encodingOption.width,
                height = video.encodingOption.height,
                frameRate = video.encodingOption.frameRate ?: 0f,
                bitrate = resolution,
                isAdaptive = false
            ).apply {
                extras["Track.extra_key_segment_type"] =
                    if (isTemplate) SegmentType.TEMPLATE.value else SegmentType.NONE.value
            }
        },
        headers = secureParameters,
        protections = protections.takeIf { it.isNotEmpty() },
        sourceFrom = url,
        useDefaultCacheKey = protections.isEmpty() && secureParameters.isNullOrEmpty(),
        downloadUri = downloadUri
    )
}

/**
 * Value of the first key whose type is "checksum" and name is "MD5", both compared ignoring case.
 */
private val Download.md5: String?
    get() = keys?.firstOrNull { it.type.equals("checksum", true) && it.name.equals("MD5", true) }?.value

/**
 * Builds the download URI from the source and the MD5 checksum. A missing source gives Uri.EMPTY.
 */
private val Download.downloadUri: Uri
    get() = source?.let {
        SecureUriBuilder.build(it, md5)
    } ?: Uri.EMPTY
