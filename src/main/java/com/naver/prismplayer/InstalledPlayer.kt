/*
 * Keeps the process-wide player setup: every PlayerConfig call is forwarded to the given config,
 * and the class adds the context, session factory, cookies, service id, stored settings and H.264
 * decoder capability. Its default loader turns sources that need no session into a Media. It
 * recurses through transformed sources, and for HLS addresses it fetches the playlist and builds
 * the Media with hlsMedia. isReleased stays true until initialize runs.
 */
package com.naver.prismplayer

import android.content.Context
import android.media.MediaCodecInfo
import android.media.MediaCodecList
import android.net.Uri
import com.google.android.exoplayer2.source.hls.playlist.HlsMediaPlaylist
import com.google.android.exoplayer2.source.hls.playlist.HlsMultivariantPlaylist
import com.google.android.exoplayer2.source.hls.playlist.HlsPlaylistParser
import com.google.android.exoplayer2.util.UriUtil
import com.naver.prismplayer.api.httpGet
import com.naver.prismplayer.player.quality.VideoTrack2
import com.naver.prismplayer.utils.StreamUtils
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

/**
 * The process-wide player setup made by PrismPlayerApi.install: the given [PlayerConfig] plus the
 * session factory and the loader that players fall back on.
 */
open class InstalledPlayer(private val config: PlayerConfig) : PlayerConfig by config {
    val context: Context get() = config.application

    var sessionFactory: Session.Factory? = null

    /** Cookies for media requests: each key is a domain, each value that domain's "a=1; b=2". */
    @Volatile
    var cookies: Map<String, String>? = null

    /**
     * Loads what a [MediaSourceWrapper] already holds, a stream address ([UrlMediaSource],
     * [LiveMediaSource], through its transformer) as a Media of that one stream (an HLS playlist's
     * address: of its variants and subtitles, see [hlsMedia]), and a [TransformedMediaSource] through its
     * block; other sources need a session's loader.
     */
    var defaultLoader: MediaLoader = object : MediaLoader {
        // Errors reach the caller through the Single: an unknown source type gives
        // IllegalArgumentException, and HLS request or parse failures fail the result.
        override fun load(source: MediaSource, param: MediaLoader.LoadParameter): Single<Media> =
            when (source) {
                is MediaSourceWrapper -> Single.just(source.media)
                is TransformedMediaSource -> load(source.source, param).map(source.block)
                is UrlMediaSource -> {
                    // Only a LiveMediaSource can be live; a plain UrlMediaSource, or a live source
                    // with isLive false, loads as VOD.
                    val isLive = (source as? LiveMediaSource)?.isLive == true
                    val uri = source.uri!!
                    // The choice is made by extension alone: a last path segment ending in .m3u8
                    // is fetched and parsed, and anything else, .mpd included, becomes one stream
                    // without any request.
                    val media = if (StreamFormat.fromUri(uri) == StreamFormat.HLS) {
                        // The request is subscribed on the io scheduler; hlsMedia gets the body
                        // and uses the fetch lambda only when the master names an image stream.
                        uri.httpGet().executeAsSingle().subscribeOn(Schedulers.io())
                            .map { hlsMedia(uri, it.body, isLive) { images -> images.httpGet().execute().body } }
                    } else {
                        // One set with id 0 holding one trackless stream, so video.mp4 becomes a
                        // single FILE stream.
                        Single.just(Media(listOf(MediaStreamSet(0, listOf(MediaStream(uri, isLive = isLive)))), isLive = isLive))
                    }
                    // The transformer runs last, on HLS and plain results alike; without one the
                    // Media passes through unchanged.
                    media.map { (source as? LiveMediaSource)?.transformer?.invoke(it) ?: it }
                }
                else -> Single.error(IllegalArgumentException("No loader for $source"))
            }
    }

    /** The id of the service that plays (see constant.ServiceId). */
    var serviceId: Int = (config as? DefaultPlayerConfig)?.serviceId ?: com.naver.prismplayer.constant.ServiceId.UNKNOWN

    /** Where A/B test groups are kept. */
    val testStore: com.naver.prismplayer.test.TestStore by lazy { com.naver.prismplayer.test.PreferenceTestStore(context) }

    /** The player's own stored settings. */
    private val playerPreferences: PlayerPreferences by lazy { PlayerPreferences(context) }

    fun preferences(): PlayerPreferences = playerPreferences

    /** The host app's version name, empty when the package manager has none. */
    fun appVersion(): String =
        runCatching { context.packageManager.getPackageInfo(context.packageName, 0).versionName }.getOrNull().orEmpty()

    private var initialized = false
    private var released = false

    fun initialize() {
        initialized = true
        released = false
    }

    fun release() {
        released = true
    }

    /**
     * True before the first initialize and after release; initialize clears released, so release
     * followed by initialize gives false again.
     */
    fun isReleased(): Boolean = released || !initialized

    fun sessionFactory(): Session.Factory? = sessionFactory

    fun defaultLoader(): MediaLoader = defaultLoader

    /**
     * Computed once, on first use, from the first regular decoder that lists video/avc; an
     * exception or no such decoder leaves it null for good.
     */
    private val videoCapability: MediaCodecInfo.VideoCapabilities? by lazy {
        runCatching {
            MediaCodecList(MediaCodecList.REGULAR_CODECS).codecInfos
                .firstOrNull { !it.isEncoder && it.supportedTypes.any { type -> type.equals("video/avc", true) } }
                ?.getCapabilitiesForType("video/avc")?.videoCapabilities
        }.getOrNull()
    }

    /** The capability of this device's H.264 decoder, null without one. */
    fun capability(): MediaCodecInfo.VideoCapabilities? = videoCapability
}

/**
 * The Media of the HLS playlist [text] fetched from [uri]. A master playlist gives one stream per
 * variant (EXT-X-STREAM-INF), played from the variant's address, with the video quality of its
 * RESOLUTION (at one resolution, the variant of the highest BANDWIDTH), and its subtitle renditions
 * (EXT-X-MEDIA TYPE=SUBTITLES) as media texts, and the images of its image stream
 * (EXT-X-IMAGE-STREAM-INF, its playlist read through [fetch]) as thumbnails, each segment one image
 * from its start time; a media playlist is the one stream of [uri].
 */
internal fun hlsMedia(uri: Uri, text: String, isLive: Boolean, fetch: ((Uri) -> String)? = null): Media {
    // A media playlist fails the cast and leaves playlist null, which falls through to the
    // one-stream result below.
    val playlist = HlsPlaylistParser().parse(uri, text.byteInputStream()) as? HlsMultivariantPlaylist
    // Variants without a height (audio-only or unset) are dropped, and the rest are grouped by the
    // resolution StreamUtils derives from width and height. Each group keeps its highest-bitrate
    // variant: two 1280x720 variants at 3 and 5 Mbps leave the 5 Mbps one.
    val variants = playlist?.variants.orEmpty().filter { it.format.height > 0 }
        .groupBy { StreamUtils.resolutionOf(null, null, it.format.width, it.format.height) }
        .map { (resolution, same) -> resolution to same.maxByOrNull { it.format.bitrate }!! }
    if (playlist == null || variants.isEmpty()) {
        return Media(listOf(MediaStreamSet(0, listOf(MediaStream(uri, isLive = isLive)))), isLive = isLive)
    }
    val streams = variants.mapIndexed { index, (resolution, variant) ->
        val format = variant.format
        // The bitrate field carries the resolution key, not the variant's BANDWIDTH, and an
        // unknown frame rate (-1) is clamped to 0.
        val track = VideoTrack2(
            id = StreamUtils.videoTrackId(0, index, resolution),
            width = format.width,
            height = format.height,
            frameRate = format.frameRate.coerceAtLeast(0f),
            bitrate = resolution,
            isAdaptive = false,
            codecs = format.codecs
        )
        MediaStream(variant.url, track, isLive = isLive)
    }
    // Each subtitle rendition becomes text_0, text_1 and so on in playlist order, and is always
    // typed as WebVTT.
    val texts = playlist.subtitles.mapIndexed { index, rendition ->
        MediaText(
            id = "text_$index",
            uri = rendition.url!!,
            language = rendition.format.language,
            label = rendition.name,
            mimeType = "text/vtt"
        )
    }
    // Only the first image-stream tag in the raw text is used, and its URI is resolved against
    // uri.
    val thumbnails = Regex("#EXT-X-IMAGE-STREAM-INF:.*URI=\"([^\"]+)\"").find(text)?.let { found ->
        val images = Uri.parse(UriUtil.resolve(uri.toString(), found.groupValues[1]))
        val playlist = HlsPlaylistParser().parse(images, fetch?.invoke(images).orEmpty().byteInputStream()) as HlsMediaPlaylist
        // Start times are in microseconds, so a segment starting at 10,000,000 us gets time 10000
        // ms; each URL resolves against the image playlist's address.
        playlist.segments.map { ThumbnailItem(Uri.parse(UriUtil.resolve(images.toString(), it.url)), it.relativeStartTimeUs / 1000) }
    }.orEmpty()
    return Media(listOf(MediaStreamSet(0, streams)), mediaTexts = texts, isLive = isLive, mediaResource = MediaAssetSet(thumbnails = thumbnails))
}
