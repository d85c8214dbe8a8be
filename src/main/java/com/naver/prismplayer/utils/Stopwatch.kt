/*
 * Keeps an accumulated total plus the start of the current run; a startedAt of -1 means stopped.
 */
package com.naver.prismplayer.utils

import android.os.SystemClock

/**
 * Measures running time in milliseconds on the monotonic clock; it adds up across start and stop.
 */
class Stopwatch {
    private var accumulated = 0L
    private var startedAt = -1L

    val isRunning: Boolean get() = startedAt >= 0

    fun start() {
        // Starting while already running keeps the earlier start.
        if (!isRunning) startedAt = SystemClock.elapsedRealtime()
    }

    fun stop() {
        if (isRunning) {
            accumulated += SystemClock.elapsedRealtime() - startedAt
            startedAt = -1L
        }
    }

    /** Clears the time; with [restart] it runs on from zero, else it stands still. */
    fun reset(restart: Boolean = false) {
        accumulated = 0L
        startedAt = if (restart) SystemClock.elapsedRealtime() else -1L
    }

    /**
     * Example: run 300 ms, stop, then run another 200 ms, and it reads 500 while still running.
     */
    fun elapsed(): Long = accumulated + if (isRunning) SystemClock.elapsedRealtime() - startedAt else 0L
}
