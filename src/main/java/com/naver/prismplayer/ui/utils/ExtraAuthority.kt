/*
 * Caches dp-to-pixel results in one shared concurrent map keyed by dp, so any thread can read and
 * store them; a miss gives null.
 */
package com.naver.prismplayer.ui.utils

import java.util.concurrent.ConcurrentHashMap

/** Holds the dp-to-pixel values already worked out. */
internal object ExtraAuthority {
    val cache = DpCache()

    class DpCache {
        private val pixels = ConcurrentHashMap<Float, Float>()

        fun getDp(dp: Float): Float? = pixels[dp]

        fun putDp(dp: Float, px: Float) {
            pixels[dp] = px
        }
    }
}
