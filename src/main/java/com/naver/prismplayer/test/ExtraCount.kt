/*
 * Tracks buffering spans from state changes. Entering BUFFERING opens a span and counts it, and
 * the next other state closes it and adds its length. Counts and totals add up for the object's
 * whole life, so once a threshold is reached, every later span end may warn again, held back only
 * by warnInterval.
 */
package com.naver.prismplayer.test

import android.os.SystemClock
import com.naver.prismplayer.analytics.AnalyticsListener
import com.naver.prismplayer.player.PrismPlayerApi

/**
 * Counts rebuffering and calls [onDetected] with the count and the buffered time once either
 * reaches its threshold (0 turns a threshold off), at most once every [warnInterval] ms.
 */
class ExtraCount(
    private val warnInterval: Long,
    private val bufferingCount: Int,
    private val bufferingDuration: Long,
    private val onDetected: (Int, Long) -> Unit
) : AnalyticsListener {
    private var count = 0
    private var duration = 0L
    /**
     * -1 means no span is open.
     */
    private var bufferingSince = -1L
    private var lastWarnedAt = -1L

    override fun onPlayerStateChanged(state: PrismPlayerApi.PlayerState) {
        val now = SystemClock.elapsedRealtime()
        if (state == PrismPlayerApi.PlayerState.BUFFERING) {
            // Repeated BUFFERING reports within one span count only once.
            if (bufferingSince < 0) {
                bufferingSince = now
                count++
            }
            return
        }
        if (bufferingSince < 0) return
        duration += now - bufferingSince
        bufferingSince = -1L
        val reached = (bufferingCount > 0 && count >= bufferingCount) ||
                (bufferingDuration > 0 && duration >= bufferingDuration)
        // Example: with warnInterval 60000 and bufferingCount 3, the end of the third span warns,
        // but a fourth ending 10 s later does not.
        if (reached && (lastWarnedAt < 0 || now - lastWarnedAt >= warnInterval)) {
            lastWarnedAt = now
            onDetected(count, duration)
        }
    }
}
