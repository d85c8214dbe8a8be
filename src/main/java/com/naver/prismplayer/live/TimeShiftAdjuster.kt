/*
 * Defines how a live player tracks its distance behind the edge. The default implementation sums
 * the shift driven by seeks with the time spent stalled.
 */
package com.naver.prismplayer.live

import com.naver.prismplayer.player.PlayerControls
import com.naver.prismplayer.utils.Stopwatch

/**
 * Keeps how far a live playback is behind the broadcast's edge ([timeShift], in milliseconds),
 * from the user's seeks and the time the playback stood still.
 */
interface TimeShiftAdjuster {
    val timeShift: Long

    fun onStart(player: PlayerControls)
    fun stop()
    fun onSeekBy(diff: Long)
    fun onPlaybackStateChanged(state: PlayerControls.PlayerState)
    fun onBroadcastEnded()

    /** The engine loaded the stream again (after a playback warning); the shift stays. */
    fun onLoadCompleted() {}

    /** The engine's position jumped; the shift follows the seeks it was asked for. */
    fun onPositionDiscontinuity(position: Long) {}
}

fun TimeShiftAdjuster.start(player: PlayerControls) = onStart(player)

/**
 * A shift of less than [edgeToleranceMs] counts as the live edge. While the playback stands
 * (paused or buffering) the edge moves on, so the shift grows; it stops growing once the
 * broadcast has ended.
 */
class DefaultTimeShiftAdjuster(private val edgeToleranceMs: Long) : TimeShiftAdjuster {
    private var shift = 0L
    private val stall = Stopwatch()
    private var ended = false

    // Below the tolerance the shift reads as 0. With a tolerance of 3000, a shift of 2000 and 500
    // ms stalled, it gives 0; after another 1500 ms stalled it gives 4000.
    override val timeShift: Long
        get() = (shift + stall.elapsed()).takeIf { it >= edgeToleranceMs } ?: 0L

    override fun onStart(player: PlayerControls) {
        onPlaybackStateChanged(player.state)
    }

    override fun stop() {
        stall.reset()
    }

    override fun onSeekBy(diff: Long) {
        // A diff of 0 snaps back to the edge. Otherwise a forward seek shrinks the shift, never
        // below 0: from 10000, a seek by 4000 gives 6000 and a seek by -5000 gives 15000.
        shift = if (diff == 0L) 0L else (timeShift - diff).coerceAtLeast(0L)
        // The stall time was already counted in timeShift, and is now held in shift, so the
        // stopwatch is reset, passing along whether it was running.
        stall.reset(stall.isRunning)
    }

    override fun onPlaybackStateChanged(state: PlayerControls.PlayerState) {
        // Once the broadcast has ended, no state restarts the stopwatch.
        if (!ended && (state == PlayerControls.PlayerState.PAUSED || state == PlayerControls.PlayerState.BUFFERING)) {
            stall.start()
        } else {
            stall.stop()
        }
    }

    override fun onBroadcastEnded() {
        ended = true
        stall.stop()
    }
}
