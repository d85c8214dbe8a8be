/*
 * Tests how PrismPlayerView binds a player: child views register as player listeners and set their
 * visibility from the player state, and UI events pass through the view's uiContext. The tree is
 * PrismPlayerView holding a ControlOverlayLayout that holds a StateLayout. Unbinding clears the
 * player, removes every listener that was added and empties the context's listeners.
 */
package com.naver.prismplayer.ui

import android.view.View
import com.naver.prismplayer.Fake
import com.naver.prismplayer.player.PlayerListener
import com.naver.prismplayer.player.PrismPlayerApi
import com.naver.prismplayer.player.PrismPlayerApi.PlayerState
import com.naver.prismplayer.ui.component.viewgroup.ControlOverlayLayout
import com.naver.prismplayer.ui.component.viewgroup.StateLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PrismPlayerViewTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun bindingAPlayerDrivesTheChildViewsFromItsStateUntilUnbound() {
        val fake = Fake().apply { values["state"] = PlayerState.PLAYING }
        val player = fake.of<PrismPlayerApi>()
        val view = PrismPlayerView(context)
        val playingOnly = StateLayout(context).apply { playerStateValue = 32 }
        // The overlay starts GONE, so the VISIBLE check below shows that binding revealed it.
        val overlay = ControlOverlayLayout(context).apply { visibility = View.GONE }
        view.addView(overlay)
        overlay.addView(playingOnly)

        view.bindPlayer(player)
        assertEquals(View.VISIBLE, playingOnly.visibility)
        assertEquals(View.VISIBLE, overlay.visibility)
        // The first argument of each addPlayerListener call is the listener registered, so this
        // list holds every listener added.
        val added = fake.calls.filter { it.first == "addPlayerListener" }.map { it.second[0] }
        assertTrue(playingOnly in added)

        (added.first() as PlayerListener).onStateChanged(PlayerState.PAUSED)
        assertEquals(View.GONE, playingOnly.visibility)

        // UI events reach the overlay through the context's listeners
        view.uiContext.notifyEventListeners { onEventStarted() }
        // onEventStarted is expected to hide the overlay.
        assertEquals(View.GONE, overlay.visibility)
        // With finishBehavior NEXT_VIDEO, a FINISHED state must keep the overlay hidden.
        view.uiContext.finishBehavior.value = FinishBehavior.NEXT_VIDEO
        (added.first() as PlayerListener).onStateChanged(PlayerState.FINISHED)
        assertEquals(View.GONE, overlay.visibility)

        view.unbindPlayer()
        assertNull(view.uiContext.player)
        // Compared as sets, so order and repeats do not matter, only that every added listener is
        // removed.
        assertEquals(added.toSet(), fake.calls.filter { it.first == "removePlayerListener" }.map { it.second[0] }.toSet())
        assertTrue(view.uiContext.listeners.isEmpty())
    }
}
