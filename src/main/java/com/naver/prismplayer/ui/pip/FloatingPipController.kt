package com.naver.prismplayer.ui.pip

import android.animation.TimeInterpolator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.PixelFormat
import android.graphics.Point
import android.graphics.Rect
import android.os.Build
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.WindowManager
import androidx.core.animation.doOnEnd
import com.naver.prismplayer.ui.extensions.resize
import kotlin.math.abs
import kotlin.math.hypot

/**
 * The in-app picture-in-picture: [view] floats in a window of its own over the app's screens.
 * It enters from the entrance rect to [getInitialBounds], can be dragged, rests in the nearest
 * of [cornerWindows] when let go, and is dismissed when dragged out of the container. Subclasses
 * give the sizes and hear the layout, entrance, action and dismissal events.
 */
open class FloatingPipController(private val context: Context, private val view: View) {

    /** One step of the window's entrance: the animation in (IN) or out (OUT) starts or finishes. */
    data class EntranceInfo(val phase: Phase, val direction: Direction) {
        enum class Phase { START, FINISH }
        enum class Direction { IN, OUT }
    }

    private val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private val bounds = Rect()
    private var entranceRect: Rect? = null
    private var aspectRatio = 16f / 9f
    private var attached = false
    private var animator: ValueAnimator? = null

    // region - what subclasses give
    open fun getEntranceAnimation(): Pair<Long, TimeInterpolator>? = null

    open fun getPadding(): Rect = Rect()

    open fun computeMaxSize(ratio: Float, outPoint: Point) {
        outPoint.x = getContainerWidth() / 2
        outPoint.y = (outPoint.x / ratio).toInt()
    }

    open fun computeMinSize(ratio: Float, outPoint: Point) {
        outPoint.x = getContainerWidth() / 4
        outPoint.y = (outPoint.x / ratio).toInt()
    }

    open fun getInitialBounds(): Rect {
        val size = getTargetSize()
        return Rect(getContainerRect()).resize(size.x, size.y, 1f, 1f)
    }

    open fun cornerWindows(): MutableList<Rect> {
        val size = getTargetSize()
        return mutableListOf(0f to 0f, 0f to 1f, 1f to 0f, 1f to 1f)
            .map { (h, v) -> Rect(getContainerRect()).resize(size.x, size.y, h, v) }
            .toMutableList()
    }

    open fun isResizable(): Boolean = true

    open fun isFlingEnabled(): Boolean = true

    /** The smallest scale of the window against its target size. */
    open fun getScaleLimit(): Float = 1f
    // endregion

    // region - what subclasses hear
    open fun onLayoutChanged(x: Int, y: Int, width: Int, height: Int, scale: Float) {}

    open fun onEntranceChanged(entranceInfo: EntranceInfo) {}

    open fun onDismissed(byUser: Boolean) {}

    /**
     * A gesture on the window ended: [rotation] is 1 when the window was moved and 0 for a tap,
     * [position] the index of the corner window it rests in.
     */
    open fun onAction(rotation: Int, position: Int) {}
    // endregion

    fun getContext(): Context = context

    fun getContainerWidth(): Int = context.resources.displayMetrics.widthPixels

    fun getContainerHeight(): Int = context.resources.displayMetrics.heightPixels

    /** The screen less the padding the subclass keeps free. */
    fun getContainerRect(): Rect {
        val padding = getPadding()
        return Rect(padding.left, padding.top, getContainerWidth() - padding.right, getContainerHeight() - padding.bottom)
    }

    fun getVideoRatio(): Float = aspectRatio

    /** The size the window takes at scale 1: the largest for the ratio, at least the smallest. */
    fun getTargetSize(): Point {
        val max = Point().also { computeMaxSize(aspectRatio, it) }
        val min = Point().also { computeMinSize(aspectRatio, it) }
        return Point(maxOf(max.x, min.x), maxOf(max.y, min.y))
    }

    fun setEntranceRect(rect: Rect) {
        entranceRect = Rect(rect)
    }

    /** Sets the video's width-to-height ratio; the first call opens the window. */
    fun setAspectRatio(ratio: Float) {
        if (ratio <= 0f) return
        aspectRatio = ratio
        if (!attached) {
            attach()
        } else {
            val size = getTargetSize()
            layout(Rect(bounds.left, bounds.top, bounds.left + size.x, bounds.top + size.y))
        }
    }

    /** Closes the window: it goes back to the entrance rect, then leaves the screen. */
    fun close() {
        if (!attached) return
        onEntranceChanged(EntranceInfo(EntranceInfo.Phase.START, EntranceInfo.Direction.OUT))
        animate(Rect(bounds), entranceRect ?: Rect(bounds).resize(0, 0, 0.5f, 0.5f)) {
            detach()
            onEntranceChanged(EntranceInfo(EntranceInfo.Phase.FINISH, EntranceInfo.Direction.OUT))
        }
    }

    /** Takes the window off the screen at once. */
    fun detach() {
        animator?.cancel()
        animator = null
        if (attached) {
            attached = false
            view.setOnTouchListener(null)
            windowManager.removeViewImmediate(view)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun attach() {
        val target = getInitialBounds()
        val start = entranceRect ?: target
        @Suppress("DEPRECATION")
        val type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        } else {
            WindowManager.LayoutParams.TYPE_PHONE
        }
        val params = WindowManager.LayoutParams(
            start.width(), start.height(), start.left, start.top, type,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            PixelFormat.TRANSLUCENT,
        ).apply { gravity = Gravity.TOP or Gravity.START }
        windowManager.addView(view, params)
        attached = true
        bounds.set(start)
        view.setOnTouchListener(DragListener())
        onEntranceChanged(EntranceInfo(EntranceInfo.Phase.START, EntranceInfo.Direction.IN))
        animate(start, target) {
            onEntranceChanged(EntranceInfo(EntranceInfo.Phase.FINISH, EntranceInfo.Direction.IN))
        }
    }

    private fun animate(from: Rect, to: Rect, onEnd: () -> Unit) {
        animator?.cancel()
        val spec = getEntranceAnimation()
        if (spec == null || from == to) {
            layout(to)
            onEnd()
            return
        }
        animator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = spec.first
            interpolator = spec.second
            addUpdateListener {
                val f = it.animatedFraction
                layout(
                    Rect(
                        (from.left + (to.left - from.left) * f).toInt(),
                        (from.top + (to.top - from.top) * f).toInt(),
                        (from.right + (to.right - from.right) * f).toInt(),
                        (from.bottom + (to.bottom - from.bottom) * f).toInt(),
                    ),
                )
            }
            // Ends once, when the animation ends or is cancelled (a touch, a new animation, a
            // detach), whatever fractions its interpolator gives on the way.
            doOnEnd {
                animator = null
                onEnd()
            }
            start()
        }
    }

    private fun layout(rect: Rect) {
        if (!attached) return
        bounds.set(rect)
        val params = view.layoutParams as WindowManager.LayoutParams
        params.x = rect.left
        params.y = rect.top
        params.width = rect.width()
        params.height = rect.height()
        windowManager.updateViewLayout(view, params)
        val target = getTargetSize().x
        onLayoutChanged(rect.left, rect.top, rect.width(), rect.height(), if (target > 0) rect.width().toFloat() / target else 1f)
    }

    /** The corner window nearest to the window's centre. */
    private fun nearestCorner(): Int {
        val corners = cornerWindows()
        return corners.indices.minByOrNull { i ->
            val corner = corners[i]
            hypot((corner.centerX() - bounds.centerX()).toDouble(), (corner.centerY() - bounds.centerY()).toDouble())
        } ?: 0
    }

    private inner class DragListener : View.OnTouchListener {
        private var downX = 0f
        private var downY = 0f
        private val downBounds = Rect()
        private var dragging = false

        override fun onTouch(v: View, event: MotionEvent): Boolean {
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    animator?.cancel()
                    downX = event.rawX
                    downY = event.rawY
                    downBounds.set(bounds)
                    dragging = false
                }
                MotionEvent.ACTION_MOVE -> {
                    val dx = event.rawX - downX
                    val dy = event.rawY - downY
                    if (!dragging && (abs(dx) > touchSlop || abs(dy) > touchSlop)) dragging = true
                    if (dragging) layout(Rect(downBounds).apply { offset(dx.toInt(), dy.toInt()) })
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    if (!getContainerRect().contains(bounds.centerX(), bounds.centerY())) {
                        detach()
                        onDismissed(true)
                        return true
                    }
                    val corner = nearestCorner()
                    if (dragging) {
                        val size = getTargetSize()
                        val rest = Rect(cornerWindows()[corner]).let { Rect(it.left, it.top, it.left + size.x, it.top + size.y) }
                        val inside = getContainerRect()
                        rest.offset(
                            minOf(0, inside.right - rest.right) + maxOf(0, inside.left - rest.left),
                            minOf(0, inside.bottom - rest.bottom) + maxOf(0, inside.top - rest.top),
                        )
                        animate(Rect(bounds), rest) {}
                    }
                    onAction(if (dragging) 1 else 0, corner)
                }
            }
            return true
        }
    }
}
