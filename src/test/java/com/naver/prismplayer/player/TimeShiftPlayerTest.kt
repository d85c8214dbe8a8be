/*
 * Checks that TimeShiftPlayer shows a long live window as a shorter one that grows while playing,
 * shifting seeks into engine time and positions back into shown time. The engine's values map
 * supplies duration and isPrepared, its calls list records seeks, and the listener the player sets
 * on the engine is read back from values.
 */
package com.naver.prismplayer.player

import android.os.Looper
import com.naver.prismplayer.Fake
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class TimeShiftPlayerTest {

    private val engine = Fake().apply {
        values["duration"] = 1_800_000L
    }
    /**
     * The shown window starts at 120 s and may grow to at most 300 s.
     */
    private val player = TimeShiftPlayer(engine.of(), 120_000L..300_000L)

    @Suppress("UNCHECKED_CAST")
    private fun engineEvents() = engine.values["eventListener"] as (PlayerEvent2) -> Unit

    @Test
    fun aLongLiveWindowIsShownAsAShortOneThatGrowsWhilePlaying() {
        val positions = mutableListOf<Long>()
        player.eventListener = { if (it is PlayerEvent2.PositionEvent) positions += it.position }

        assertEquals(120_000L, player.duration)
        player.seekTo(50_000L)
        // The shown start is 1_800_000 − 120_000 = 1_680_000 in engine time, so a seek to 50_000
        // becomes 1_730_000.
        assertEquals(listOf<Any?>(1_730_000L), engine.calls.last { it.first == "seekTo" }.second)

        engineEvents()(PlayerEvent2.PositionEvent(1_700_000L))
        // The same offset applied back: 1_700_000 − 1_680_000 = 20_000.
        assertEquals(listOf(20_000L), positions)

        engineEvents()(PlayerEvent2.PlaybackStateEvent(PlayerControls.PlayerState.PLAYING))
        shadowOf(Looper.getMainLooper()).idleFor(30, TimeUnit.SECONDS)
        // 30 s of playing adds 30 s, giving 120_000 + 30_000; later growth stops at 300_000.
        assertEquals(150_000L, player.duration)
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MINUTES)
        assertEquals(300_000L, player.duration)
    }

    @Test
    fun shortStreamsAndAdsAreNotShifted() {
        // A 60_000 stream is shorter than the 120_000 window, so nothing is shifted.
        engine.values["duration"] = 60_000L
        player.seekTo(50_000L)
        assertEquals(60_000L, player.duration)

        engine.values["duration"] = 1_800_000L
        // isPrepared: an ad is playing.
        engine.values["isPrepared"] = true
        player.seekTo(50_000L)
        assertEquals(listOf(listOf<Any?>(50_000L), listOf<Any?>(50_000L)), engine.calls.filter { it.first == "seekTo" }.map { it.second })
    }
}
