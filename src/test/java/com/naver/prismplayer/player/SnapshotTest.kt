/*
 * Builds a Snapshot from a Fake PrismPlayerApi whose state, isPaused and playbackSpeed are set
 * through its values. It checks that playWhenReady follows whether the player was paused.
 */
package com.naver.prismplayer.player

import com.naver.prismplayer.Fake
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SnapshotTest {

    private fun snapshotOf(state: PrismPlayerApi.PlayerState, paused: Boolean): Snapshot {
        val fake = Fake()
        fake.values["state"] = state
        fake.values["isPaused"] = paused
        fake.values["playbackSpeed"] = 1.5f
        return Snapshot.create(fake.of<PrismPlayerApi>())
    }

    @Test
    fun aPlayingPlayerIsRestoredPlayingAndAPausedOnePaused() {
        val playing = snapshotOf(PrismPlayerApi.PlayerState.PLAYING, paused = false)
        assertTrue(playing.playWhenReady)
        // A speed of 1.5f is held as 150, the float times 100.
        assertEquals(150, playing.playbackSpeed)

        assertFalse(snapshotOf(PrismPlayerApi.PlayerState.PAUSED, paused = true).playWhenReady)
    }
}
