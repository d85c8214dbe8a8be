/*
 * Stand-in for the ad SDK's ads loader (the ad service is not rebuilt): each request gets one
 * session whose ads manager plays a single pre-roll, the ad at the request's media URL, on the
 * request's ad player, then hands the playback back to the content. It fetches no VAST, places no
 * mid- or post-rolls and serves no stream ads; it shows no ad UI.
 */
package videoad

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.naver.prismplayer.videoadvertise.Ad
import com.naver.prismplayer.videoadvertise.AdDisplayContainer
import com.naver.prismplayer.videoadvertise.AdErrorEvent
import com.naver.prismplayer.videoadvertise.AdErrorType
import com.naver.prismplayer.videoadvertise.AdEvent
import com.naver.prismplayer.videoadvertise.AdEvent.AdEventType
import com.naver.prismplayer.videoadvertise.AdPlaybackListener
import com.naver.prismplayer.videoadvertise.AdPlayer
import com.naver.prismplayer.videoadvertise.AdProvider
import com.naver.prismplayer.videoadvertise.AdRenderer
import com.naver.prismplayer.videoadvertise.AdSession
import com.naver.prismplayer.videoadvertise.AdsLoader
import com.naver.prismplayer.videoadvertise.AdsRequest
import com.naver.prismplayer.videoadvertise.DefaultAdEvent
import java.util.concurrent.CopyOnWriteArraySet

class PrerollAdsLoader : AdsLoader {
    // Like the SDK, answers and events come later, on the main thread.
    private val handler = Handler(Looper.getMainLooper())
    private val listeners = CopyOnWriteArraySet<AdsLoader.AdsLoaderListener>()
    private val errorListeners = CopyOnWriteArraySet<AdErrorEvent.AdErrorListener>()

    override fun addListener(listener: AdsLoader.AdsLoaderListener) {
        listeners += listener
    }

    override fun removeListener(listener: AdsLoader.AdsLoaderListener) {
        listeners -= listener
    }

    override fun addErrorListener(listener: AdErrorEvent.AdErrorListener) {
        errorListeners += listener
    }

    override fun removeErrorListener(listener: AdErrorEvent.AdErrorListener) {
        errorListeners -= listener
    }

    /** No stream ads are served. */
    override fun start(provider: AdProvider) = Unit

    /** The ad plays on the content's player, at its volume. */
    override fun setMuted(muted: Boolean) = Unit

    /** There is one media file per ad to choose from. */
    override fun setVideoQuality(quality: AdsLoader.VideoQuality) = Unit

    /** A request without a media URL fails to load; any other gets a session with its pre-roll. */
    override fun requestAds(request: AdsRequest) {
        handler.post {
            val url = request.mediaUrl
            if (url.isNullOrEmpty()) {
                val error = Error(AdErrorType.LOAD, "no ad in the request")
                errorListeners.forEach { it.onAdError(error) }
                return@post
            }
            val session = Session(Manager(url, request), request.adDisplayContainer)
            listeners.forEach { it.onAdsManagerLoaded(session) }
        }
    }

    override fun release() {
        listeners.clear()
        errorListeners.clear()
    }

    private class Error(
        override val errorType: AdErrorType,
        override val message: String?,
        override val errorCode: Int = 0
    ) : AdErrorEvent

    private class Session(private val manager: AdPlayer, private val container: AdDisplayContainer) : AdSession {
        override fun getPlayer(): AdPlayer = manager
        override fun getRenderer(): AdRenderer? = null
        override fun getDisplayContainer(): AdDisplayContainer = container
        override fun getAdData(): Any? = null
    }

    private class Preroll : Ad {
        private val startedAt = SystemClock.elapsedRealtime()
        override fun elapsedTime(): Long = SystemClock.elapsedRealtime() - startedAt
    }

    /** Plays the pre-roll once, when started, and ends the ads when the content has finished. */
    private inner class Manager(private val url: String, private val request: AdsRequest) :
        AdPlayer, VideoAdPlayer.VideoAdPlayerCallback {
        private val eventListeners = CopyOnWriteArraySet<AdEvent.AdEventListener>()
        private val errorListeners = CopyOnWriteArraySet<AdErrorEvent.AdErrorListener>()
        private var ad: Preroll? = null
        private var started = false
        private var paused = false

        private fun dispatch(type: AdEventType) {
            val event = DefaultAdEvent(type, currentAd = ad)
            eventListeners.forEach { it.onAdEvent(event) }
        }

        override fun init() {
            handler.post { dispatch(AdEventType.LOADED) }
        }

        override fun start() {
            if (started) return
            started = true
            // The content is paused before the ad is loaded on the same player.
            handler.post {
                ad = Preroll()
                dispatch(AdEventType.CONTENT_PAUSE_REQUESTED)
                request.adPlayer.addCallback(this)
                request.adPlayer.loadAd(url, VideoAdPlayer.AdParams())
                request.adPlayer.playAd()
                dispatch(AdEventType.START)
            }
        }

        private fun endAd(type: AdEventType) {
            request.adPlayer.removeCallback(this)
            request.adPlayer.stopAd()
            dispatch(type)
            ad = null
            paused = false
            dispatch(AdEventType.CONTENT_RESUME_REQUESTED)
        }

        override fun onEnd() {
            handler.post { if (ad != null) endAd(AdEventType.COMPLETED) }
        }

        /** An ad stream that fails is reported and skipped: the content resumes. */
        override fun onError(error: Throwable) {
            handler.post {
                if (ad == null) return@post
                val event = Error(AdErrorType.STREAM, error.message)
                errorListeners.forEach { it.onAdError(event) }
                endAd(AdEventType.SKIPPED)
            }
        }

        override fun skip() {
            handler.post { if (ad != null) endAd(AdEventType.SKIPPED) }
        }

        override fun sendEvent(adEvent: AdEvent) {
            if (adEvent.type == AdEventType.SKIPPED) skip()
        }

        override fun pause() {
            if (ad == null || paused) return
            paused = true
            dispatch(AdEventType.PAUSED)
        }

        override fun resume() {
            if (ad == null || !paused) return
            paused = false
            dispatch(AdEventType.RESUMED)
        }

        override fun stop() {
            if (ad == null) return
            request.adPlayer.removeCallback(this)
            request.adPlayer.stopAd()
            ad = null
        }

        /** There is no post-roll: the ads are done when the content has finished. */
        override fun finish() {
            handler.post { dispatch(AdEventType.ALL_ADS_COMPLETED) }
        }

        override fun seekTo(position: Long) {
            if (ad != null) request.adPlayer.seekTo(position)
        }

        override fun isPlaying(): Boolean = ad != null && !paused

        override fun getCurrentAd(): Ad? = ad

        /** There are no mid-rolls to place on the content's timeline. */
        override fun updateContentProgress(position: Long) = Unit

        override fun setPlaybackListener(playbackListener: AdPlaybackListener) = Unit
        override fun attachDisplayContainer(adDisplayContainer: AdDisplayContainer) = Unit
        override fun hideAd() = Unit
        override fun showAd() = Unit
        override fun prepare() = Unit
        override fun requestAds() = Unit

        override fun release() {
            stop()
            eventListeners.clear()
            errorListeners.clear()
        }

        override fun addEventListener(eventListener: AdEvent.AdEventListener) {
            eventListeners += eventListener
        }

        override fun removeEventListener(eventListener: AdEvent.AdEventListener) {
            eventListeners -= eventListener
        }

        override fun addErrorListener(errorListener: AdErrorEvent.AdErrorListener) {
            errorListeners += errorListener
        }

        override fun removeErrorListener(errorListener: AdErrorEvent.AdErrorListener) {
            errorListeners -= errorListener
        }
    }
}
