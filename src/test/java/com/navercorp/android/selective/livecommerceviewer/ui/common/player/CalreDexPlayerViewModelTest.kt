/*
 * Checks the player view model built over a ViewerViewModel for a given viewer URL, whose path
 * (replays, lives or shortclips) decides which controls apply. Each test feeds it onLoaded calls,
 * player states and control calls, then reads the LiveData it exposes: seek positions, resolution,
 * low latency, loading, speed and the finish event.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common.player

import app.live.viewer.ViewerViewModel
import com.naver.prismplayer.player.PrismPlayerApi.PlayerState
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerRequestInfo
import com.navercorp.android.selective.livecommerceviewer.prismplayer.PlaybackSpeed
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CalreDexPlayerViewModelTest {

    /**
     * Each call builds a fresh pair of view models, so state from one URL never carries into the
     * next.
     */
    private fun viewModel(url: String) = CalreDexPlayerViewModel(ViewerViewModel(CalreDexViewerRequestInfo(url)))

    @Test
    fun theStartTimeResolutionAndLowLatencyOfTheUrlApplyOnceOnLoad() {
        val replay = viewModel("https://view.example/replays/5?t=30&resolution=720")
        val seeks = mutableListOf<Long>()
        // observeForever records every emission, so a seek from the second onLoaded would show up
        // as a second entry.
        replay.seekPosition.observeForever { seeks += it }

        replay.onLoaded()
        replay.onLoaded()

        // t=30 on the URL becomes a single seek to 30,000 ms; the repeated onLoaded adds nothing.
        assertEquals(listOf(30_000L), seeks)
        assertEquals(720, replay.resolution.value)
        // Once applied, the parameters are gone from the request URL.
        assertFalse(replay.requestInfo.url.contains("t=") || replay.requestInfo.url.contains("resolution="))

        val live = viewModel("https://view.example/lives/5?latency=low")
        val lowLatency = mutableListOf<Unit>()
        live.latencyLow.observeForever { lowLatency += it }
        live.onLoaded()
        live.onLoaded()
        // latency=low on a live emits once, however many times onLoaded runs.
        assertEquals(1, lowLatency.size)
        // A replay's low latency is not applied.
        assertNull(viewModel("https://view.example/replays/5?latency=low").apply { onLoaded() }.latencyLow.value)
    }

    @Test
    fun bufferingShowsTheLoadingIndicatorExceptWhileAJumpSeeks() {
        val replay = viewModel("https://view.example/replays/5")
        // Given an empty observer so its value can be read after each state.
        val loading = replay.loading.also { it.observeForever { } }

        replay.onStateChanged(PlayerState.INITIAL_BUFFERING)
        assertEquals(true, loading.value)
        replay.onStateChanged(PlayerState.PLAYING)
        assertEquals(false, loading.value)

        // A jump seek claims the BUFFERING that follows it, so loading stays false. After PLAYING
        // that claim is spent, and the next BUFFERING shows the indicator again.
        replay.seekForward(20_000L)
        replay.onStateChanged(PlayerState.BUFFERING)
        assertEquals(false, loading.value)

        replay.onStateChanged(PlayerState.PLAYING)
        replay.onStateChanged(PlayerState.BUFFERING)
        assertEquals(true, loading.value)
    }

    @Test
    fun jumpsAndSpeedsAreTheReplaysAndAnEndedReplayOnlyJumpsBack() {
        val replay = viewModel("https://view.example/replays/5")
        replay.seekForward(20_000L)
        assertEquals(30_000L, replay.seekPosition.value)
        replay.seekBackward(4_000L)
        assertEquals(-6_000L, replay.seekPosition.value)
        // Cycling from SPEED_200 wraps round to SPEED_100.
        replay.cycleSpeed(PlaybackSpeed.SPEED_200)
        assertEquals(PlaybackSpeed.SPEED_100, replay.speed.value)

        // After FINISHED, a forward jump changes nothing and the position stays at -6,000, while a
        // backward jump still emits.
        replay.onStateChanged(PlayerState.FINISHED)
        replay.seekForward(20_000L)
        assertEquals(-6_000L, replay.seekPosition.value)
        replay.seekBackward(20_000L)
        assertEquals(10_000L, replay.seekPosition.value)

        // A live takes neither jumps nor speeds, so both LiveData stay unset.
        val live = viewModel("https://view.example/lives/5")
        live.seekForward(20_000L)
        live.cycleSpeed(PlaybackSpeed.SPEED_100)
        assertNull(live.seekPosition.value)
        assertNull(live.speed.value)
    }

    @Test
    fun onlyAFinishedShortClipAsksToFinish() {
        // Only a short clip emits finishEvent when it ends; a replay that ends leaves it null.
        val clip = viewModel("https://view.example/shortclips/5")
        clip.onStateChanged(PlayerState.FINISHED)
        assertEquals(Unit, clip.finishEvent.value)

        val replay = viewModel("https://view.example/replays/5")
        replay.onStateChanged(PlayerState.FINISHED)
        assertNull(replay.finishEvent.value)
    }
}
