/*
 * Stand-in for the ad SDK's player contract (the SDK is not served): the player that the SDK plays
 * its ads on and the content progress it follows, with only the members the player implements.
 */
package videoad

import model.PlaybackModel.LoudnessParams
import progress.PlaybackProgress

/** Plays the ads the SDK hands it, and tells the SDK's callbacks of their playback. */
interface VideoAdPlayer {
    fun addCallback(callback: VideoAdPlayerCallback)
    fun removeCallback(callback: VideoAdPlayerCallback)
    fun loadAd(url: String, params: AdParams)
    fun playAd()
    fun pauseAd()
    fun stopAd()
    fun getProgress(): PlaybackProgress
    fun seekTo(positionMs: Long)

    interface VideoAdPlayerCallback {
        fun onPrepare() {}
        fun onLoading() {}
        fun onPlay() {}
        fun onPause() {}
        fun onBuffering() {}
        fun onEnd() {}
        fun onError(error: Throwable) {}
    }

    /** How an ad is played: as a 360° video or not, and with the loudness that its ad asks for. */
    data class AdParams(val isProjected: Boolean = false, val loudnessParams: LoudnessParams? = null)
}

/** The content's progress, and its playback told to the SDK's callbacks. */
interface AdContentProgress {
    fun addCallback(callback: VideoAdPlayer.VideoAdPlayerCallback)
    fun removeCallback(callback: VideoAdPlayer.VideoAdPlayerCallback)
    fun getProgress(): PlaybackProgress
}
