/*
 * Checks how a zoomed VideoView in a ZoomLayout pans and how a double tap resets it, with a Fake
 * player bound that is live, paused and active. The video is laid out 200 x 100, scaled 2x with
 * its pivot at 20, and zoomResetState is set. Touch events are then passed straight to onTouch.
 */
package com.naver.prismplayer.ui.render

import android.os.Looper
import android.view.MotionEvent
import com.naver.prismplayer.Fake
import com.naver.prismplayer.player.PrismPlayerApi
import com.naver.prismplayer.ui.PrismPlayerView
import com.naver.prismplayer.video.VideoView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ZoomLayoutTest {
    /**
     * Builds a single-pointer event at x and height 50 with a zero time; setLocation sets the same
     * point again.
     */
    private fun move(action: Int, x: Float) = MotionEvent.obtain(0, 0, action, x, 50f, 0).apply { setLocation(x, 50f) }

    @Test
    fun aZoomedLiveVideoPansWithinItsBoundsAndADoubleTapZoomsBackOut() {
        val context = RuntimeEnvironment.getApplication()
        val playerView = PrismPlayerView(context)
        val zoom = ZoomLayout(context)
        val video = VideoView(context)
        zoom.addView(video)
        playerView.addView(zoom)
        // Setting the player view as an activity's content attaches the whole tree to a window.
        org.robolectric.Robolectric.buildActivity(android.app.Activity::class.java).setup().get().setContentView(playerView)
        playerView.bindPlayer(Fake().apply {
            values["state"] = PrismPlayerApi.PlayerState.PAUSED
            // A paused player is active; no ad plays.
            values["isActive"] = true
            values["isLive"] = true
        }.of<PrismPlayerApi>())
        video.layout(0, 0, 200, 100)
        video.pivotX = 20f
        video.scaleX = 2f
        video.scaleY = 2f
        playerView.uiContext.zoomResetState.value = true

        // the first moves of a drag are dropped, then the pivot follows against the finger
        zoom.onTouch(move(MotionEvent.ACTION_DOWN, 100f))
        // The down at 100 and three 1 px moves (100, 101, 102) are not applied.
        repeat(3) { zoom.onTouch(move(MotionEvent.ACTION_MOVE, 100f + it)) }
        zoom.onTouch(move(MotionEvent.ACTION_MOVE, 150f))
        // The finger moves about 50 px to the right, which would take the pivot below 0, so it
        // stops at 0.
        assertEquals(0f, video.pivotX, 0f)
        zoom.onTouch(move(MotionEvent.ACTION_MOVE, 120f))
        // The finger moves 30 px back to the left (150 to 120), so the pivot rises by 30, from 0
        // to 30.
        assertEquals(30f, video.pivotX, 0f)

        // A double tap is consumed. After a second of looper time the scale is back at 1 and
        // zoomResetState is cleared.
        assertTrue(zoom.onDoubleTap(move(MotionEvent.ACTION_UP, 120f)))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(1f, video.scaleX, 0f)
        assertFalse(playerView.uiContext.zoomResetState.value)
    }
}
