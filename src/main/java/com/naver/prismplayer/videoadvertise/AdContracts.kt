package com.naver.prismplayer.videoadvertise

import progress.ProgressProvider

/*
 * The ad parts that the player contract names; the ad area fills them in.
 */

/** Supplies the ads of a media; it follows the content's progress to place them. */
interface AdProvider {
    fun setProgressProvider(progressProvider: ProgressProvider?)
}

/** Requests ads for a media. */
interface AdsLoader {
    fun release() {}

    fun addListener(listener: AdsLoaderListener)
    fun removeListener(listener: AdsLoaderListener)

    /** Starts requesting the ads that [provider] supplies; each loaded session goes to the listeners. */
    fun start(provider: AdProvider)

    interface AdsLoaderListener {
        fun onAdsManagerLoaded(adsManagerLoadedEvent: AdSession)
    }
}

object AdsUtils {
    /** Shows [renderer]'s ads in [provider] when the provider is a display container. */
    @JvmStatic
    fun attach(renderer: AdRenderer, provider: AdProvider?) {
        (provider as? AdDisplayContainer)?.let { renderer.attachDisplayContainer(it) }
    }
}
