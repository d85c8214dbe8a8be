/*
 * Drives the custom PiP play button and two overlay layouts added inside a PrismPlayerView that is
 * bound to a player from Fake, whose state is set through its values map. A click on the button is
 * checked against each state. Paused plays. Idle asks for a replay through the UI context and the
 * reply listener. Finished runs the replay-finished action. The center overlay then follows
 * playerState, and the stand-alone panel follows controlsVisible, both read from the view's shared
 * UI context.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common.prismuicustom

import android.view.View
import com.naver.prismplayer.Fake
import com.naver.prismplayer.player.PrismPlayerApi
import com.naver.prismplayer.player.PrismPlayerApi.PlayerState
import com.naver.prismplayer.ui.PrismPlayerView
import com.naver.prismplayer.ui.listener.PlayerEventListener
import com.naver.prismplayer.ui.listener.ReplyButtonType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PipPanelTest {
    @Test
    fun thePipButtonPlaysReplaysOrHandsOnByStateAndThePanelsFollowTheControlsAndState() {
        val context = RuntimeEnvironment.getApplication()
        // The state read by the bound player comes from this map, so each click below sees
        // whatever state was set just before it.
        val fake = Fake().apply { values["state"] = PlayerState.PAUSED }
        val view = PrismPlayerView(context)
        val button = CalreDexCustomPipPlayControlButton(context)
        val panel = CalreDexCustomPipStandAloneLayout(context).apply { visibility = View.GONE }
        view.addView(button)
        val center = CalreDexCustomPipCenterOverlayLayout(context).apply { visibility = View.GONE }
        view.addView(panel)
        view.addView(center)
        // Animations are off so visibility changes land at once and can be asserted right away.
        view.uiContext.animationEnabled = false
        val replies = mutableListOf<ReplyButtonType>()
        view.addEventListener(object : PlayerEventListener {
            override fun onReplyButtonChanged(enabled: Boolean, replyButtonType: ReplyButtonType) {
                replies += replyButtonType
            }
        })
        // Bound last, with every layout and the listener already in place.
        view.bindPlayer(fake.of<PrismPlayerApi>())

        button.performClick()
        // Fake records calls by name; the last one is the call this click made.
        assertEquals("play", fake.names().last())

        fake.values["state"] = PlayerState.IDLE
        button.performClick()
        assertTrue(view.uiContext.replayRequested.value)
        // Exactly one REPLAY reply was reported, from the idle click only.
        assertEquals(listOf(ReplyButtonType.REPLAY), replies)

        var replayed = 0
        // The action counts clicks made while finished; the assertion expects one.
        button.setReplayFinishedAction { replayed++ }
        fake.values["state"] = PlayerState.FINISHED
        button.performClick()
        assertEquals(1, replayed)

        // Setting the shared UI state directly, with no player event, is enough for the overlays
        // to follow.
        view.uiContext.playerState.value = PlayerState.LOADING
        assertEquals(View.VISIBLE, center.visibility)
        view.uiContext.playerState.value = PlayerState.ERROR
        assertEquals(View.GONE, center.visibility)

        view.uiContext.controlsVisible.value = true
        assertEquals(View.VISIBLE, panel.visibility)
        view.uiContext.controlsVisible.value = false
        assertEquals(View.GONE, panel.visibility)
    }
}
