/*
 * Feeds synthetic touch sequences into CalreDexViewerGestureDetectLayout and checks which ones
 * reach its GestureDetectHelper listener. A touch without movement is a single tap and a long,
 * fast move to the left is onSwipeLeft, while right, short and mostly vertical moves never call
 * it.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common

import android.os.SystemClock
import android.view.MotionEvent
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ViewerGestureTest {

    private val events = mutableListOf<String>()
    private val layout = CalreDexViewerGestureDetectLayout(RuntimeEnvironment.getApplication()).apply {
        setGestureListener(object : GestureDetectHelper.GestureListener {
            override fun onSingleTap() {
                events += "tap"
            }

            override fun onSwipeLeft(eventStart: MotionEvent, eventFinish: MotionEvent) {
                events += "left"
            }
        })
    }

    /**
     * Sends down, a move halfway, then up, all with the same down time and spread over durationMs
     * (50 ms by default), so any long drag becomes a fast fling.
     */
    private fun drag(fromX: Float, toX: Float, y: Float = 500f, durationMs: Long = 50) {
        val down = SystemClock.uptimeMillis()
        layout.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, y, 0))
        layout.dispatchTouchEvent(MotionEvent.obtain(down, down + durationMs / 2, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, 0))
        layout.dispatchTouchEvent(MotionEvent.obtain(down, down + durationMs, MotionEvent.ACTION_UP, toX, y, 0))
    }

    @Test
    fun tapAndLeftFlingReachTheListenerThroughTheLayout() {
        drag(500f, 500f)
        // Idling for a second lets any delayed tap callback fire before the next gesture starts.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        // 800 px to the left in 50 ms.
        drag(900f, 100f)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)

        assertEquals(listOf("tap", "left"), events)
    }

    @Test
    fun rightFlingAndShortOrVerticalMovesAreNoSwipe() {
        drag(100f, 900f)
        // Only 40 px to the left, too short for a swipe.
        drag(500f, 460f)
        val down = SystemClock.uptimeMillis()
        // Down at (500, 100) and up at (300, 900): 200 px left but 800 px down.
        layout.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 500f, 100f, 0))
        layout.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 300f, 900f, 0))
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)

        // Only left swipes are checked; taps from these moves are not asserted.
        assertEquals(emptyList<String>(), events.filter { it == "left" })
    }
}
