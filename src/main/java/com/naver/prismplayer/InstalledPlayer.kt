package com.naver.prismplayer

import android.content.Context
import android.media.MediaCodecInfo
import android.media.MediaCodecList
import io.reactivex.Single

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
     * [LiveMediaSource], through its transformer) as a Media of that one stream, and a [TransformedMediaSource] through its
     * block; other sources need a session's loader.
     */
    var defaultLoader: MediaLoader = object : MediaLoader {
        override fun load(source: MediaSource, param: MediaLoader.LoadParameter): Single<Media> =
            when (source) {
                is MediaSourceWrapper -> Single.just(source.media)
                is TransformedMediaSource -> load(source.source, param).map(source.block)
                is UrlMediaSource -> {
                    val isLive = (source as? LiveMediaSource)?.isLive == true
                    val stream = MediaStream(source.uri!!, isLive = isLive)
                    val media = Media(listOf(MediaStreamSet(0, listOf(stream))), isLive = isLive)
                    Single.just((source as? LiveMediaSource)?.transformer?.invoke(media) ?: media)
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

    fun isReleased(): Boolean = released || !initialized

    fun sessionFactory(): Session.Factory? = sessionFactory

    fun defaultLoader(): MediaLoader = defaultLoader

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
