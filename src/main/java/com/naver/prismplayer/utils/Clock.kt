/*
 * Gives wall-clock epoch milliseconds, which changes to the system time can move.
 */
package com.naver.prismplayer.utils

/** The wall clock that time-based caches read. */
object Clock {
    fun currentTimeMillis(): Long = System.currentTimeMillis()
}
