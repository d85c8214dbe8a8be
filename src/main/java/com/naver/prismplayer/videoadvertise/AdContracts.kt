package com.naver.prismplayer.videoadvertise

import android.view.ViewGroup

/*
 * The ad parts that the player contract names; the ad area fills them in.
 */

/** An ad being played. */
interface Ad {
    val adId: String?
}

/** Where ads are shown. */
interface AdDisplayContainer {
    var containerView: ViewGroup?
}

/** Told when ad playback starts and ends. */
interface AdPlaybackListener {
    fun onAdStarted(ad: Ad) {}
    fun onAdCompleted(ad: Ad) {}
}

/** Supplies the ads of a media. */
interface AdProvider

/** Requests ads for a media. */
interface AdsLoader {
    fun release() {}
}

/** An ad error, handed to error listeners. */
open class AdErrorEvent(val error: Throwable)
