/*
 * Checks the player transitions: a crossfade ramps two players' volumes over its duration on the
 * main looper before calling back, and a sequence applies its effects in turn. Volumes are read
 * and written through each Fake's values map.
 */
package com.naver.prismplayer.player

import android.os.Looper
import com.naver.prismplayer.Fake
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class TransitionsTest {

    @Test
    fun crossfadeTurnsTheOldPlayerDownAndTheNewOneUpThenCallsBack() {
        val old = Fake().apply { values["volume"] = 1f }
        val new = Fake().apply { values["volume"] = 0f }
        var switched = false

        crossfade(500).switchPlayer(old.of(), new.of<PlayerControls>()) { _, _ -> switched = true }
        // Half of the 500 ms fade has run, so the new player's volume is strictly between 0 and 1.
        shadowOf(Looper.getMainLooper()).idleFor(250, TimeUnit.MILLISECONDS)
        val midway = new.values["volume"] as Float
        assertTrue("fading in: $midway", midway > 0f && midway < 1f)

        // 650 ms in all passes the 500 ms end, so both volumes are final and the callback has run.
        shadowOf(Looper.getMainLooper()).idleFor(400, TimeUnit.MILLISECONDS)
        assertEquals(0f, old.values["volume"])
        assertEquals(1f, new.values["volume"])
        assertTrue(switched)
    }

    @Test
    fun aSequenceRunsItsEffectsOneAfterTheOther() {
        val player = Fake()
        val effect = sequence(fadeOut(100), fadeIn(100))

        effect.onVolumeChanged(player.of(), 0.5f)
        assertEquals(0f, player.values["volume"])
        effect.onVolumeChanged(player.of(), 1f)
        assertEquals(1f, player.values["volume"])
    }
}
