/*
 * Steps a PlaybackTimeTracker through player states while moving Robolectric's clock. Only PLAYING
 * time counts. Time while active is counted on its own and restarts from zero each time the
 * tracker turns active. The inactive total picks up where it stopped once active ends.
 */
package com.naver.prismplayer.analytics

import com.naver.prismplayer.player.PrismPlayerApi.PlayerState
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowSystemClock

@RunWith(RobolectricTestRunner::class)
class PlaybackTimeTrackerTest {

    /**
     * Moves Robolectric's SystemClock, so no real time passes.
     */
    private fun advance(ms: Long) = ShadowSystemClock.advanceBy(Duration.ofMillis(ms))

    @Test
    fun onlyPlayingTimeCountsAndActiveTimeRestartsOnReturn() {
        val tracker = PlaybackTimeTracker()

        tracker.updateState(PlayerState.PLAYING, isActive = false)
        advance(1000)
        tracker.updateState(PlayerState.PAUSED, isActive = false)
        advance(5000)
        // Only the 1000 ms in PLAYING count; the 5000 ms paused are ignored.
        assertEquals(1000, tracker.getElapsedTime())

        tracker.updateState(PlayerState.PLAYING, isActive = true)
        advance(300)
        assertEquals(300, tracker.getElapsedTime())

        tracker.updateState(PlayerState.PLAYING, isActive = false)
        advance(200)
        // The earlier 1000 plus these 200 make 1200; the 300 active ms are not added to this
        // total.
        assertEquals(1200, tracker.getElapsedTime())

        tracker.updateState(PlayerState.PLAYING, isActive = true)
        advance(50)
        // Turning active again restarts at zero, giving 50 rather than 350.
        assertEquals(50, tracker.getElapsedTime())

        tracker.reset()
        assertEquals(0, tracker.getElapsedTime())
    }
}
