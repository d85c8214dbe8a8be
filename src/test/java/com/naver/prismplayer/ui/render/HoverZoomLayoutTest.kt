/*
 * Pinch-zooms a VideoView inside a HoverZoomLayout under an activity's content view, with a Fake
 * player bound that is live, paused and active. onScale is called directly. A scale of 2 must
 * start zooming and add a second VideoView under the content view, and a scale of 5 must leave
 * that copy at 3. onScaleEnd plus a second of looper time must end zooming, remove the copy and
 * report loading true and then false to the view's listeners.
 */
package com.naver.prismplayer.ui.render

import android.app.Activity
import android.os.Looper
import android.view.ScaleGestureDetector
import android.view.ViewGroup
import com.naver.prismplayer.Fake
import com.naver.prismplayer.player.PrismPlayerApi
import com.naver.prismplayer.ui.PrismPlayerView
import com.naver.prismplayer.ui.extensions.getViewsByType
import com.naver.prismplayer.ui.listener.PlayerEventListener
import com.naver.prismplayer.video.VideoView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class HoverZoomLayoutTest {
    @Test
    fun aPinchOnLiveVideoLiftsACopyOverTheScreenWithinTheMaxScaleAndPutsItBack() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val playerView = PrismPlayerView(activity)
        val hover = HoverZoomLayout(activity)
        val video = VideoView(activity)
        hover.addView(video)
        playerView.addView(hover)
        // The copy is looked for under android.R.id.content, so the player view has to be that
        // content.
        activity.setContentView(playerView)
        val loading = mutableListOf<Boolean>()
        playerView.addEventListener(object : PlayerEventListener {
            override fun onLoadingChanged(isLoading: Boolean) { loading += isLoading }
        })
        playerView.bindPlayer(Fake().apply {
            values["state"] = PrismPlayerApi.PlayerState.PAUSED
            // A paused player is active; no ad plays.
            values["isActive"] = true
            values["isLive"] = true
        }.of<PrismPlayerApi>())
        val content = activity.findViewById<ViewGroup>(android.R.id.content)!!
        // The detector is only passed through to onScale; its simple listener does nothing.
        val detector = ScaleGestureDetector(activity, ScaleGestureDetector.SimpleOnScaleGestureListener())

        hover.onScale(detector, 2f)
        assertTrue(playerView.uiContext.zoomingState.value)
        // The identity check leaves out the original VideoView, so only the lifted copy is
        // counted.
        val copies = content.getViewsByType(VideoView::class.java).filter { it !== video }
        assertEquals(1, copies.size)
        hover.onScale(detector, 5f)
        // A requested scale of 5 is capped at 3.
        assertEquals(3f, copies.single().scaleX, 0f)

        hover.onScaleEnd(detector, 3f)
        // One second of looper time lets the put-back finish before the state is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertFalse(playerView.uiContext.zoomingState.value)
        assertEquals(listOf(true, false), loading)
        // The copy is gone from the screen.
        assertEquals(listOf(video), content.getViewsByType(VideoView::class.java))
    }
}
