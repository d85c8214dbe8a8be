/*
 * Turns raw touch events into two callbacks: a confirmed single tap and a fast leftward fling. The
 * owner passes every MotionEvent to onTouchEvent, and the wrapped GestureDetector decides which
 * callback, if any, to call.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import kotlin.math.abs

/**
 * 터치 이벤트에서 단일 탭과 왼쪽 스와이프를 감지해 [GestureListener]로 전달
 */
class GestureDetectHelper(
    context: Context,
    private val listener: GestureListener,
) {

    interface GestureListener {
        /**
         * The empty default bodies let a listener implement only the gesture it needs.
         */
        fun onSingleTap() {}

        fun onSwipeLeft(eventStart: MotionEvent, eventFinish: MotionEvent) {}
    }

    private val detector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        // Returning true on down makes the detector keep following the gesture, so it can report
        // taps and flings for it.
        override fun onDown(e: MotionEvent): Boolean = true

        // A tap is confirmed only once the double-tap timeout passes with no second tap, so it is
        // reported after a short delay, and a double tap never counts.
        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            listener.onSingleTap()
            return true
        }

        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            // The detector can pass a null first event; the fling is then ignored.
            val start = e1 ?: return false
            val dx = e2.x - start.x
            val dy = e2.y - start.y
            // A left swipe must be more horizontal than vertical, move left by more than 100 px
            // and have a horizontal speed of at least 100 px/s. dx = -150, dy = 40, velocityX =
            // -800 passes; dx = -80 fails on distance.
            if (abs(dx) <= abs(dy) || dx > -SWIPE_MIN_DISTANCE_PX || abs(velocityX) < SWIPE_MIN_VELOCITY) {
                return false
            }
            listener.onSwipeLeft(start, e2)
            return true
        }
    })

    fun onTouchEvent(event: MotionEvent): Boolean = detector.onTouchEvent(event)

    companion object {
        // These are raw pixels, not dp, so on a denser screen the same swipe covers a shorter
        // physical distance.
        private const val SWIPE_MIN_DISTANCE_PX = 100f
        private const val SWIPE_MIN_VELOCITY = 100f
    }
}
