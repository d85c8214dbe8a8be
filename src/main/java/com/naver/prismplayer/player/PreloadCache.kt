/*
 * Lets playback cancel the preloading of a content as it is prepared; with no preloader set,
 * nothing happens.
 */
package com.naver.prismplayer.player

import com.naver.exoplayer.preloader.PreLoader

/** Ties playback to the preloader: a content about to play stops being preloaded. */
object PreloadCache {
    @JvmStatic
    @Volatile
    var preLoader: PreLoader? = null

    @JvmStatic
    fun onPrepare(contentId: String) {
        preLoader?.cancelTask(contentId)
    }
}
