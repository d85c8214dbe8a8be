/*
 * Fans touch input out to registered GestureListeners: onTouchEvent first hands each raw
 * MotionEvent to every listener's onTouch, then feeds it to a scale detector and a gesture
 * detector. ScaleDispatcher and GestureDispatcher turn those detectors' callbacks into calls on
 * every listener, and ScaleDispatcher keeps a running scale for the current pinch. Both detectors
 * are built lazily on the first touch, and all three paths share one copy-on-write listener set.
 */
package com.naver.prismplayer.ui.listener

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import androidx.core.view.GestureDetectorCompat
import java.util.concurrent.CopyOnWriteArraySet

class GestureHandler(private val context: Context) {
    /**
     * Built on first use, so neither detector exists until onTouchEvent runs.
     */
    private val scaleGestureDetector by lazy { ScaleGestureDetector(context, ScaleDispatcher()) }

    private val gestureDetector by lazy { GestureDetectorCompat(context, GestureDispatcher()) }

    /**
     * Copy-on-write: each dispatch iterates a snapshot, so a listener added or removed inside a
     * callback does not affect the loop in progress.
     */
    private var listeners: CopyOnWriteArraySet<GestureListener> = CopyOnWriteArraySet()

    fun addListener(listener: GestureListener) {
        if (listener in listeners) {
            return
        }
        listeners.add(listener)
    }

    fun onTouchEvent(event: MotionEvent): Boolean {
        listeners.forEach {
            it.onTouch(event)
        }
        // Both detectors are evaluated into vals before the ||, so the gesture detector sees every
        // event even when the scale detector reports it handled.
        val handleScaleGesture = scaleGestureDetector.onTouchEvent(event)
        val handleTouch = gestureDetector.onTouchEvent(event)
        return handleScaleGesture || handleTouch
    }

    fun removeListener(listener: GestureListener): Boolean {
        return listeners.remove(listener)
    }

    private inner class ScaleDispatcher : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        /**
         * Product of the scale factors since the pinch began; factors 1.1 then 1.2 give 1.32.
         */
        private var scale = 1f

        /**
         * Returning true marks the event handled, so the next scaleFactor is relative to this one,
         * which is why it is multiplied into scale.
         */
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            return detector?.let {
                scale *= it.scaleFactor
                listeners.forEach { listener ->
                    listener.onScale(it, scale)
                }
                true
            } ?: false
        }

        /**
         * Listeners get the final product, then scale resets to 1 for the next pinch.
         */
        override fun onScaleEnd(detector: ScaleGestureDetector) {
            detector?.let {
                listeners.forEach { listener ->
                    listener.onScaleEnd(it, scale)
                }
                scale = 1f
            }
        }
    }

    /**
     * Listener return values are ignored; each method returns the SimpleOnGestureListener default
     * from super.
     */
    private inner class GestureDispatcher : GestureDetector.SimpleOnGestureListener() {
        override fun onDoubleTap(e: MotionEvent): Boolean {
            return e?.let {
                listeners.forEach { listener ->
                    listener.onDoubleTap(it)
                }
                super.onDoubleTap(it)
            } ?: false
        }

        override fun onDown(e: MotionEvent): Boolean {
            return e?.let {
                listeners.forEach { listener ->
                    listener.onDown(it)
                }
                super.onDown(it)
            } ?: false
        }

        override fun onFling(
            e1: MotionEvent?,
            e2: MotionEvent,
            velocityX: Float,
            velocityY: Float
        ): Boolean {
            // If the first event is null, no listener is called and false is returned.
            return e1?.let { event1 ->
                e2?.let { event2 ->
                    listeners.forEach { listener ->
                        listener.onFling(event1, event2, velocityX, velocityY)
                    }
                    super.onFling(event1, event2, velocityX, velocityY)
                }
            } ?: false
        }

        override fun onScroll(
            e1: MotionEvent?,
            e2: MotionEvent,
            distanceX: Float,
            distanceY: Float
        ): Boolean {
            return e1?.let { event1 ->
                e2?.let { event2 ->
                    listeners.forEach { listener ->
                        listener.onScroll(event1, event2, distanceX, distanceY)
                    }
                    super.onScroll(event1, event2, distanceX, distanceY)
                }
            } ?: false
        }

        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            return e?.let {
                listeners.forEach { listener ->
                    listener.onSingleTapConfirmed(it)
                }
                super.onSingleTapConfirmed(it)
            } ?: false
        }
    }

    /**
     * Every callback defaults to a no-op or false; GestureDispatcher forwards only down, scroll,
     * fling, single-tap-confirmed and double-tap, so the other detector callbacks here are not
     * called by GestureHandler.
     */
    interface GestureListener : GestureDetector.OnGestureListener,
        GestureDetector.OnDoubleTapListener {
        fun onTouch(event: MotionEvent) = Unit

        fun onScale(detector: ScaleGestureDetector, scale: Float) = Unit

        fun onScaleEnd(detector: ScaleGestureDetector, scale: Float) = Unit

        override fun onSingleTapConfirmed(event: MotionEvent): Boolean = false

        override fun onDown(event: MotionEvent): Boolean = false

        override fun onShowPress(event: MotionEvent) = Unit

        override fun onSingleTapUp(event: MotionEvent): Boolean = false

        override fun onLongPress(event: MotionEvent) = Unit

        override fun onScroll(
            event1: MotionEvent?,
            event2: MotionEvent,
            distanceX: Float,
            distanceY: Float
        ): Boolean = false

        override fun onFling(
            event1: MotionEvent?,
            event2: MotionEvent,
            velocityX: Float,
            velocityY: Float
        ): Boolean = false

        override fun onDoubleTap(event: MotionEvent): Boolean = false

        override fun onDoubleTapEvent(event: MotionEvent): Boolean = false
    }
}
