/*
 * Sorts touch events into tap, drag and pinch and forwards them to GestureListener. onTouchEvent4
 * feeds events to a lazily created ScaleGestureDetector until a drag starts. A second pointer
 * marks the gesture as RESIZE, which suppresses the tap on release. Raw-coordinate movement is
 * summed from ACTION_DOWN; when the squared distance passes the threshold, the mode becomes MOVE.
 * From then on, each move reports the delta since the previous report, and release calls
 * onScrollEnd. Mode and accumulators are reset on down and up.
 */
package com.naver.prismplayer.ui.utils

import android.content.Context
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.ViewConfiguration

class TouchGestureDetector(
    context: Context,
    private val gestureListener: GestureListener
) {
    private enum class GestureMode {
        MOVE, // single touch with moving
        RESIZE, // multi touch
        NONE; // nothing
    }

    interface GestureListener : ScaleGestureDetector.OnScaleGestureListener {
        fun onDown(event: MotionEvent) {}
        fun onSingleTapConfirmed(event: MotionEvent) {}
        fun onScroll(event: MotionEvent, distanceX: Int, distanceY: Int) {}
        fun onScrollEnd(event: MotionEvent) {}
    }

    /**
     * onScaleBegin returns false, so the scale detector never enters a scale until a subclass
     * overrides it; other callbacks keep their empty defaults.
     */
    open class GestureListenerAdapter : GestureListener {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            return false
        }

        override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
            return false
        }

        override fun onScaleEnd(detector: ScaleGestureDetector) {
        }
    }

    private val scaleGestureDetector: ScaleGestureDetector by lazy {
        ScaleGestureDetector(context, gestureListener)
    }

    // touch threshold
    private val touchSlopSquared: Int = ViewConfiguration.get(context).let {
        // Squared so it can be compared with a squared distance without sqrt. With a slop of 8 px
        // this is 128, so a drag needs more than about 11.3 px.
        it.scaledTouchSlop * it.scaledTouchSlop * 2
    }

    private var gestureMode: GestureMode = GestureMode.NONE
    private var lastX = Float.NaN
    private var lastY = Float.NaN

    private var totalDx = 0f
    private var totalDy = 0f

    fun onTouchEvent4(ev: MotionEvent): Boolean {

        fun reset() {
            totalDx = 0f
            totalDy = 0f
            lastX = Float.NaN
            lastY = Float.NaN
        }

        // Once a drag is in MOVE, the scale detector gets no events, so a second finger cannot
        // start a pinch mid-drag.
        if (gestureMode != GestureMode.MOVE) {
            if (ev.pointerCount > 1) {
                gestureMode = GestureMode.RESIZE
            }

            // While a scale is in progress, the event stops here, before the per-action handling,
            // so drag totals and taps are not updated.
            if (scaleGestureDetector.onTouchEvent(ev)
                && scaleGestureDetector.isInProgress
            ) {
                return false
            }
        }

        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                gestureMode = GestureMode.NONE
                reset()
                lastX = ev.rawX
                lastY = ev.rawY
                gestureListener.onDown(ev)
            }
            MotionEvent.ACTION_UP -> {
                reset()
                // Ending a drag returns true and skips the tap callback.
                if (gestureMode == GestureMode.MOVE) {
                    gestureListener.onScrollEnd(ev)
                    gestureMode = GestureMode.NONE
                    return true
                }

                // A tap is reported only for NONE, that is, no drag and no second pointer.
                if (gestureMode != GestureMode.RESIZE) {
                    gestureListener.onSingleTapConfirmed(ev)
                }
                gestureMode = GestureMode.NONE
            }
            MotionEvent.ACTION_MOVE -> {
                val x = ev.rawX
                val y = ev.rawY
                // The NaN guard skips accumulation when no previous position is known, as after
                // the reset on ACTION_UP.
                if (!lastX.isNaN() && !lastY.isNaN()) {
                    totalDx += (x - lastX)
                    totalDy += (y - lastY)
                }
                lastX = x
                lastY = y

                if (gestureMode == GestureMode.NONE && (totalDx * totalDx + totalDy * totalDy).toInt() > touchSlopSquared) {
                    gestureMode = GestureMode.MOVE
                }
                if (gestureMode == GestureMode.MOVE) {
                    // Totals are cleared after each report, so each onScroll carries only new
                    // movement. The Int conversion drops fractions: a total of 3.7 reports 3, and
                    // the 0.7 is lost.
                    gestureListener.onScroll(ev, totalDx.toInt(), totalDy.toInt())
                    totalDx = 0f
                    totalDy = 0f
                }
            }
        }

        // Every path except the end of a drag returns false.
        return false
    }

}
