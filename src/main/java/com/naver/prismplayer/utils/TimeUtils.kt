/*
 * Monotonic milliseconds since boot, deep sleep included, unaffected by clock changes.
 */
package com.naver.prismplayer.utils

import android.os.SystemClock

object TimeUtils {
    /** Milliseconds on the monotonic clock, for measuring spans. */
    @JvmStatic
    fun now(): Long = SystemClock.elapsedRealtime()
}
