/*
 * Times playback with two stopwatches, active and idle; updateState picks one by isActive and runs
 * it only while the state is PLAYING.
 */
package com.naver.prismplayer.analytics

import com.naver.prismplayer.player.PrismPlayerApi as Player
import com.naver.prismplayer.utils.Stopwatch

class PlaybackTimeTracker {
    private val idleTimer = Stopwatch()
    private val activeTimer = Stopwatch()

    private var currentTimer: Stopwatch = idleTimer

    fun updateState(playbackState: Player.PlayerState, isActive: Boolean) {
        val timer = if (isActive) activeTimer else idleTimer

        // Handle stopwatch when timer changed
        if (currentTimer != timer) {
            when (currentTimer) {
                // Leaving the active timer resets it, while leaving the idle timer only stops it,
                // so idle time can carry across switches.
                activeTimer -> currentTimer.reset()
                else -> currentTimer.stop()
            }

            // Update current timer
            currentTimer = timer
        }

        // Run the current timer only while playing
        if (playbackState == Player.PlayerState.PLAYING) {
            currentTimer.start()
        } else {
            currentTimer.stop()
        }
    }

    fun reset() {
        idleTimer.reset()
        activeTimer.reset()
    }

    fun getElapsedTime(): Long {
        // Reports only the current timer, not the sum of both.
        return currentTimer.elapsed()
    }
}
