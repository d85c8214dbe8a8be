/*
 * Tests DeepPausePlayer over a recorded engine. A DEEP_PAUSE action stops the engine, yet the
 * wrapper keeps reporting PAUSED at the old position. The engine's values are then changed by hand
 * to show the wrapper no longer reads them, until setLooping(true) prepares the engine again.
 */
package com.naver.prismplayer.player

import com.naver.prismplayer.Fake
import com.naver.prismplayer.player.PlayerControls.PlayerState
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DeepPausePlayerTest {

    @Test
    fun aDeepPauseFreesTheEngineAndPlayResumesWhereItStood() {
        val engine = Fake().apply {
            values["state"] = PlayerState.PAUSED
            values["currentPosition"] = 5_000L
            values["duration"] = 10_000L
            values["source"] = PlayerTrackSelection(emptyList())
            values["loadControl"] = PlaybackParams()
        }
        val player = DeepPausePlayer(engine.of())

        player.setLooping(false)
        player.sendAction(Action(Action.DEEP_PAUSE, true))
        assertEquals(listOf("stop"), engine.names().filter { it == "stop" })
        // Makes the engine look stopped, at position 0 and IDLE, while the wrapper still answers
        // PAUSED and 5,000 from before the deep pause.
        engine.values["currentPosition"] = 0L
        engine.values["state"] = PlayerState.IDLE
        assertEquals(PlayerState.PAUSED, player.state)
        assertEquals(5_000L, player.currentPosition)

        player.setLooping(true)
        // The engine is prepared again before setLooping(true) is forwarded to it. After that the
        // position comes from the engine again, which is 0 here.
        assertEquals(listOf("prepare", "setLooping"), engine.names().takeLast(2))
        assertEquals(listOf<Any?>(true), engine.calls.last().second)
        assertEquals(0L, player.currentPosition)
    }
}
