/*
 * Declares the ad-loading contracts and helpers the player uses: a loader that takes providers or
 * requests and reports sessions and errors through listeners, the request data, a fixed event type
 * and a helper that attaches a display container.
 */
package com.naver.prismplayer.videoadvertise

import com.naver.prismplayer.MediaInfo
import progress.ProgressProvider
import videoad.AdContentProgress
import videoad.VideoAdPlayer

/*
 * The ad parts that the player contract names; the ad area fills them in.
 */

/** Supplies the ads of a media; it follows the content's progress to place them. */
interface AdProvider {
    /**
     * A null provider is accepted.
     */
    fun setProgressProvider(progressProvider: ProgressProvider?)
}

/** Requests ads for a media. */
interface AdsLoader {
    /**
     * The default empty body lets implementations skip releasing.
     */
    fun release() {}

    fun addListener(listener: AdsLoaderListener)
    fun removeListener(listener: AdsLoaderListener)

    /** Starts requesting the ads that [provider] supplies; each loaded session goes to the listeners. */
    fun start(provider: AdProvider)

    /** Requests the ads of one media; the loaded session goes to the listeners, a failure to the error listeners. */
    fun requestAds(request: AdsRequest)

    /**
     * requestAds failures are reported to these listeners, separately from the loaded-session
     * listeners.
     */
    fun addErrorListener(listener: AdErrorEvent.AdErrorListener)
    fun removeErrorListener(listener: AdErrorEvent.AdErrorListener)

    fun setMuted(muted: Boolean)

    fun setVideoQuality(quality: VideoQuality)

    /** The quality that ads are chosen for: a height of -1 is any height; the bitrate is in Mbps. */
    data class VideoQuality(val height: Int, val bitrateMbps: Float)

    interface AdsLoaderListener {
        fun onAdsManagerLoaded(adsManagerLoadedEvent: AdSession)
    }
}

/**
 * The ads request of one media: its ad request and positions, where the ads are shown, the player
 * that plays them and the content's progress.
 */
data class AdsRequest(
    val mediaUrl: String?,
    val manifestUrl: String?,
    val extras: Map<String, Any>?,
    val adRequest: MediaInfo?,
    val adCurrentTime: Long,
    val adCurrentTimeFromBeginning: Long,
    val adDisplayContainer: AdDisplayContainer,
    val adPlayer: VideoAdPlayer,
    val contentProgressProvider: AdContentProgress
)

/** An ad event that the player itself hands to the ads (the host's pause, resume, suspend, restore). */
class DefaultAdEvent @JvmOverloads constructor(
    private val adEventType: AdEvent.AdEventType,
    private val currentAd: Ad? = null,
    private val data: Any? = null
) : AdEvent {
    override fun getType() = adEventType
    override fun getExtras() = emptyMap<String, String>()
    /**
     * The ad and the payload default to null, so events made without them report null.
     */
    override fun getAd() = currentAd
    override fun getPayload() = data
}

/**
 * Only an AdDisplayContainer provider is attached; a null or any other provider leaves the
 * renderer untouched.
 */
object AdsUtils {
    /** Shows [renderer]'s ads in [provider] when the provider is a display container. */
    @JvmStatic
    fun attach(renderer: AdRenderer, provider: AdProvider?) {
        (provider as? AdDisplayContainer)?.let { renderer.attachDisplayContainer(it) }
    }
}
