/*
 * Tests that a CastStatusTextView inside a bound PrismPlayerView follows CastManager's events.
 * Selecting a device shows the label, activating the device changes its text, and disconnecting
 * hides it. The provider offers one device named "Living room".
 */
package com.naver.prismplayer.ui.component.cast

import android.view.View
import com.naver.prismplayer.Fake
import com.naver.prismplayer.player.PrismPlayerApi
import com.naver.prismplayer.player.cast.CastManager
import com.naver.prismplayer.player.cast.LivingRoomProvider
import com.naver.prismplayer.ui.PrismPlayerView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CastStatusTextViewTest {
    @Test
    fun castEventsReachTheStatusLabelThroughThePlayerView() {
        val context = RuntimeEnvironment.getApplication()
        val view = PrismPlayerView(context)
        // Starts GONE, so the VISIBLE check shows that a cast event revealed it.
        val label = CastStatusTextView(context).apply { visibility = View.GONE }
        view.addView(label)
        // The player is bound before any cast event, since the label is expected to receive them
        // through the player view.
        view.bindPlayer(Fake().of<PrismPlayerApi>())
        val provider = LivingRoomProvider()
        CastManager.addProviders(provider)
        CastManager.start()
        // single() fails unless the provider offered exactly one device.
        val device = CastManager.devices!!.single()

        CastManager.selectDevice(device)
        // The text is the device name followed by a status word, which changes between selection
        // and activation.
        assertEquals("Living room 연결 중", label.text.toString())
        assertEquals(View.VISIBLE, label.visibility)
        provider.activateDevice(device)
        assertEquals("Living room 재생 중", label.text.toString())
        provider.disconnectDevice(device)
        assertEquals(View.GONE, label.visibility)

        view.unbindPlayer()
        // Stopping comes before the provider is removed, so no provider is left behind for other
        // tests.
        CastManager.stop()
        // the manager is shared by every test: take the test's provider out again
        (CastManager::class.java.getDeclaredField("providers").apply { isAccessible = true }
            .get(CastManager) as MutableCollection<*>).remove(provider)
    }
}
