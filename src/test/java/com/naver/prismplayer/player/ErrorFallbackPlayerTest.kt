/*
 * Tests error recovery in ErrorFallbackPlayer over a recorded engine. When a queued policy takes
 * an engine error, the player hides it behind BUFFERING at the saved position. After the policy's
 * delay it sends a SOURCE_RESTART action that carries that position. An error that no policy takes
 * reaches the listener unchanged. Errors and state changes are injected by calling the listener
 * the player stored in the engine's values.
 */
package com.naver.prismplayer.player

import android.os.Looper
import com.naver.prismplayer.Fake
import com.naver.prismplayer.player.PlayerControls.PlayerState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.IOException
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ErrorFallbackPlayerTest {

    private val engine = Fake().apply {
        values["state"] = PlayerState.PLAYING
        values["currentPosition"] = 42_000L
        values["bufferedDuration"] = 3_000L
        values["duration"] = 60_000L
    }
    private val events = mutableListOf<String>()

    @Suppress("UNCHECKED_CAST")
    private fun engineEvents() = engine.values["eventListener"] as (PlayerEvent2) -> Unit

    @Test
    fun anEngineErrorIsRecoveredByRestoringThePlaybackWhereItStood() {
        // A single queued decision to restore, with 500 ms delay. The test idles exactly 500 ms
        // before it looks for the restart action.
        val player = ErrorFallbackPlayer(engine.of(), listOf(QueuedErrorPolicy(RetryPolicy.RetryDecision(RetryPolicy.ACTION_RESTORE, 500))))
        // Records each event's class name, with the state appended for state events, such as
        // PlaybackStateEventBUFFERING.
        player.eventListener = { events += it.javaClass.simpleName + ((it as? PlayerEvent2.PlaybackStateEvent)?.state ?: "") }

        engineEvents()(PlayerEvent2.ErrorEvent(IOException("connection reset")))
        // The engine now reads position 0, which the next assertions show the player does not pass
        // on during recovery.
        engine.values["currentPosition"] = 0L
        assertEquals(PlayerState.BUFFERING, player.state)
        assertEquals("the position from before the error", 42_000L, player.currentPosition)

        shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS)
        val restart = engine.calls.last { it.first == "sendAction" }.second[0] as Action
        assertEquals("SOURCE_RESTART", restart.name)
        assertEquals(42_000L, (restart.userData as SourceRestartInfo).position)

        // The engine buffering and then playing again ends the recovery. The expected list shows
        // this as RecoveryEvent, RecoveryCompleted and RecoveryEvent before PLAYING passes
        // through.
        engineEvents()(PlayerEvent2.PlaybackStateEvent(PlayerState.BUFFERING))
        engineEvents()(PlayerEvent2.PlaybackStateEvent(PlayerState.PLAYING))
        assertEquals(
            listOf("PlaybackStateEventBUFFERING", "RecoveryEvent", "RecoveryCompleted", "RecoveryEvent", "PlaybackStateEventPLAYING"),
            events
        )
        // Once recovered, the player reports the engine's position again.
        assertEquals(0L, player.currentPosition)
    }

    @Test
    fun anErrorNoPolicyTakesGoesToTheListener() {
        // A QueuedErrorPolicy built with no decisions takes no error.
        val player = ErrorFallbackPlayer(engine.of(), listOf(QueuedErrorPolicy()))
        var error: Throwable? = null
        player.eventListener = { if (it is PlayerEvent2.ErrorEvent) error = it.error }

        engineEvents()(PlayerEvent2.ErrorEvent(IOException("gone")))

        assertTrue(error is IOException)
        // No BUFFERING mask is applied, so the player still reports the engine's PLAYING.
        assertEquals(PlayerState.PLAYING, player.state)
    }
}
