/*
 * Checks that ScreenOnRecoveryReceiver registers for ACTION_SCREEN_ON when it is built. On that
 * broadcast it gives a paused DefaultPlayer its surface again by clearing and then resetting it,
 * and it unregisters on dispose. The player's surface setter records each assigned value, so the
 * list shows both steps and their order.
 */
package com.naver.prismplayer.player

import android.content.Intent
import android.graphics.SurfaceTexture
import android.view.Surface
import com.naver.prismplayer.ui.SharedSurface
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ScreenOnRecoveryReceiverTest {

    @Test
    fun aPausedPlayerGetsItsSharedSurfaceAgainWhenTheScreenTurnsOnInTheBackground() {
        val context = RuntimeEnvironment.getApplication()
        val shared = SharedSurface(SurfaceTexture(0))
        val surfaces = mutableListOf<Surface?>()
        val player = object : DefaultPlayer() {
            override var surface: Surface? = shared
                set(value) {
                    surfaces += value
                    field = value
                }
        }
        player.state = PrismPlayerApi.PlayerState.PAUSED

        // The app has no started activity here, so it is in the background; the system hands the
        // receiver (registered for it) the screen-on broadcast.
        val receiver = ScreenOnRecoveryReceiver(context, player)
        assertEquals(1, shadowOf(context).registeredReceivers.count { it.broadcastReceiver === receiver && it.intentFilter.hasAction(Intent.ACTION_SCREEN_ON) })
        receiver.onReceive(context, Intent(Intent.ACTION_SCREEN_ON))
        // Exactly two assignments: null first, then the same shared surface, so the surface was
        // detached and attached again.
        assertEquals(listOf(null, shared), surfaces)

        // Disposed, it is no longer registered.
        receiver.dispose()
        assertEquals(0, shadowOf(context).registeredReceivers.count { it.broadcastReceiver === receiver })
    }
}
