/*
 * Tests GestureHandler's listener fan-out: every listener gets each raw MotionEvent through
 * onTouch, plus the gestures detected from the stream, such as down and scroll. Recorder logs each
 * call as a string. Adding the same listener twice is expected to deliver events once, and a
 * removed listener gets nothing more.
 */
package com.naver.prismplayer.ui.listener

import android.os.SystemClock
import android.view.MotionEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class GestureHandlerTest {
    class Recorder : GestureHandler.GestureListener {
        val events = mutableListOf<String>()
        override fun onTouch(event: MotionEvent) { events += "touch" }
        override fun onDown(event: MotionEvent): Boolean { events += "down"; return true }
        override fun onScroll(event1: MotionEvent?, event2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            events += "scroll"
            return true
        }
    }

    @Test
    fun everyListenerGetsTheRawEventsAndTheDetectedGesturesUntilRemoved() {
        val handler = GestureHandler(RuntimeEnvironment.getApplication())
        val a = Recorder()
        val b = Recorder()
        handler.addListener(a)
        handler.addListener(b)
        // Adding a again must not double its events, since its log is expected to equal b's.
        handler.addListener(a)
        val t = SystemClock.uptimeMillis()
        handler.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        // A 190 px move in x within 20 ms is detected as a scroll after the down.
        handler.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 200f, 10f, 0))

        // Each event first reaches onTouch, then the detected gesture.
        assertEquals(listOf("touch", "down", "touch", "scroll"), a.events)
        assertEquals(a.events, b.events)
        assertTrue(handler.removeListener(b))
        handler.onTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 200f, 10f, 0))
        // The up event adds only "touch" to a, giving 5 entries; b was removed, so it stays at 4.
        assertEquals(5, a.events.size)
        assertEquals(4, b.events.size)
    }
}
