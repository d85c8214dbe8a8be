/*
 * Binds a Fake player to a PrismPlayerView that holds three PiP widgets: a status text, an ad
 * progress bar and a StandAloneLayout. Player events are driven through the PlayerListener the
 * view added to the fake, with animation turned off on the uiContext. The test checks that the
 * status and bar start hidden and that the stand-alone layout follows controlsVisible. During an
 * ad the bar must show the fake's 12 of 30 seconds; on FINISHED the status reads Ended and the bar
 * goes back to zero.
 */
package com.naver.prismplayer.ui.pip.component

import android.view.View
import com.naver.prismplayer.Fake
import com.naver.prismplayer.player.PlayerListener
import com.naver.prismplayer.player.PrismPlayerApi
import com.naver.prismplayer.player.PrismPlayerApi.PlayerState
import com.naver.prismplayer.ui.PrismPlayerView
import com.naver.prismplayer.videoadvertise.AdEvent
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PipWidgetsTest {
    @Test
    fun theWidgetsFollowThePlayersStateStreamAndControls() {
        val context = RuntimeEnvironment.getApplication()
        val fake = Fake().apply {
            values["state"] = PlayerState.PLAYING
            values["duration"] = 30_000L
            values["seekPosition"] = 12_000L
        }
        val view = PrismPlayerView(context)
        val status = PipStatusTextView(context)
        val adBar = PipAdProgressBar(context)
        val standAlone = StandAloneLayout(context).apply { visibility = View.GONE }
        listOf(status, adBar, standAlone).forEach { view.addView(it) }
        view.uiContext.animationEnabled = false
        view.bindPlayer(fake.of<PrismPlayerApi>())
        // The listener is the first argument of the first addPlayerListener call the fake recorded
        // during bindPlayer.
        val player = fake.calls.first { it.first == "addPlayerListener" }.second[0] as PlayerListener

        assertEquals(View.GONE, status.visibility)
        assertEquals(View.GONE, adBar.visibility)
        // The stand-alone layout was set to GONE and must turn visible as soon as controls show.
        view.uiContext.controlsVisible.value = true
        assertEquals(View.VISIBLE, standAlone.visibility)

        // an ad starts: the bar shows and follows the ad's position
        fake.values["ad"] = Fake().of<com.naver.prismplayer.videoadvertise.Ad>()
        // With an ad value in place, an ad event starts the ad. Hiding the controls and going
        // through BUFFERING back to PLAYING must leave the bar shown.
        player.onAdEvent(Fake().of<AdEvent>())
        view.uiContext.controlsVisible.value = false
        player.onStateChanged(PlayerState.BUFFERING)
        player.onStateChanged(PlayerState.PLAYING)
        assertEquals(View.VISIBLE, adBar.visibility)
        // The bar's progress and max are in milliseconds, taken from the fake's seekPosition and
        // duration.
        assertEquals(12_000, adBar.progress)
        assertEquals(30_000, adBar.max)

        player.onStateChanged(PlayerState.FINISHED)
        assertEquals(View.VISIBLE, status.visibility)
        assertEquals("Ended", status.text.toString())
        // On finish, the bar's progress resets to 0 while its max stays as it was.
        assertEquals(0, adBar.progress)
        view.unbindPlayer()
    }
}
