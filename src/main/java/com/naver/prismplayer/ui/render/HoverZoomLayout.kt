/*
 * Lets a pinch gesture enlarge the playing video during live playback, then returns it to its
 * original place and scale. onScale starts a zoom on the first outward pinch: in borderless mode
 * it fades out the existing VideoView and adds a new VideoView for the same player to the activity
 * content view, over a dim layer; otherwise it scales the existing view in place. While zooming,
 * onTouch drags that view with two fingers, and restoreView runs from onScaleEnd, focus loss,
 * option changes and player or stream-type updates. restoreView animates back if needed, and then
 * finishZoom tears down the added views. The isZooming flag is shared state: every write is
 * mirrored to uiContext.zoomingState and toggles touch interception in all ancestors.
 */
package com.naver.prismplayer.ui.render

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import android.widget.FrameLayout
import com.naver.prismplayer.ui.LayerLogger
import com.naver.prismplayer.ui.PanelListener
import com.naver.prismplayer.ui.StreamType
import com.naver.prismplayer.ui.UiContext
import com.naver.prismplayer.ui.R
import com.naver.prismplayer.ui.extensions.fade
import com.naver.prismplayer.ui.extensions.findActivity
import com.naver.prismplayer.ui.extensions.getViewsByType
import com.naver.prismplayer.ui.listener.GestureHandler
import com.naver.prismplayer.utils.subscribe
import com.naver.prismplayer.video.VideoView
import kotlin.jvm.JvmOverloads
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

/**
 * 화면의 핀치줌 발생 시 동영상을 확대하여 표시하는 View.
 *
 * 라이브 재생 중에만 동작.  1.0 ~ [maxScaleFactor] 배율
 */
class HoverZoomLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), PanelListener, GestureHandler.GestureListener {

    /**
     * ANIMATE_DURATION_MS is the default restore and fade length, and MIN_SCALE_FACTOR and
     * maxScaleFactor bound the scale that is applied.
     */
    companion object {
        const val ANIMATE_DURATION_MS = 200L
        const val MIN_SCALE_FACTOR = 1.0f
        const val DEFAULT_MAX_SCALE_FACTOR = 3.0f
    }

    /**
     * Runs afterChange on every assignment, even when the value is unchanged, so each write
     * re-applies the interception state. It only writes zoomingState when it differs, which avoids
     * redundant notifications.
     */
    private class ZoomingProperty(
        private val initial: Boolean, initialValue: Boolean,
        private val layout: HoverZoomLayout
    ) : ObservableProperty<Boolean>(initialValue) {
        override fun afterChange(property: KProperty<*>, oldValue: Boolean, newValue: Boolean) {
            val isZooming = newValue
            layout.uiContext?.zoomingState?.apply {
                if (value != isZooming) value = isZooming
            }
            // Enable or Disable intercept touch event.
            layout.requestDisallowInterceptUpwards(layout.parent, isZooming)
        }
    }

    /**
     * Walks the ViewParent chain recursively until a parent returns null, so that no ancestor,
     * such as a scroller, steals the pinch while zooming.
     */
    private fun requestDisallowInterceptUpwards(parent: ViewParent, disallow: Boolean) {
        parent.requestDisallowInterceptTouchEvent(disallow)
        parent.parent?.let { requestDisallowInterceptUpwards(it, disallow) }
    }

    private var isZooming by ZoomingProperty(false, false, this)
    private var uiContext: UiContext? = null

    private var animator: AnimatorSet? = null
    /**
     * screenLocation and rect are reusable buffers that onScale fills when a zoom starts.
     */
    private val screenLocation = IntArray(2)
    private val rect = Rect()
    /**
     * initialLocation is the x and y the zoomed view returns to on restore.
     */
    private var initialLocation: Pair<Float, Float> = Pair(0f, 0f)
    private var contentView: ViewGroup? = null
    private var animateDuration: Long = ANIMATE_DURATION_MS
    /**
     * dx and dy hold the drag delta for one move event, and a NaN in lastX or lastY means there is
     * no previous pointer position yet.
     */
    private var dx = 0f
    private var dy = 0f
    private var lastX = Float.NaN
    private var lastY = Float.NaN
    private val dimmedView: View = View(context)
    /**
     * hoverVideoView is the view that is scaled and dragged: a new VideoView added to contentView
     * in borderless mode, or currentVideoView itself otherwise. A null value means no zoom is
     * active.
     */
    private var hoverVideoView: VideoView? = null
    private var currentVideoView: VideoView? = null

    var maxScaleFactor: Float = DEFAULT_MAX_SCALE_FACTOR
    var isBorderless: Boolean = true

    init {
        // Reads the layout attributes, falling back to the built-in defaults. The dim layer starts
        // fully transparent, so it shows nothing until a zoom raises its alpha.
        context.obtainStyledAttributes(attrs, R.styleable.HoverZoomLayout).apply {
            maxScaleFactor = getFloat(
                R.styleable.HoverZoomLayout_maxScaleFactor,
                DEFAULT_MAX_SCALE_FACTOR
            )
            isBorderless = getBoolean(R.styleable.HoverZoomLayout_borderless, true)
            dimmedView.setBackgroundColor(
                getColor(
                    R.styleable.HoverZoomLayout_dimColor,
                    Color.parseColor("#B3000000")
                )
            )
            dimmedView.alpha = 0f
            recycle()
        }
    }

    /**
     * In borderless mode, it stops the zoom VideoView, fades it out and removes it, then fades the
     * original view back in and re-attaches the player. onLoadingChanged(false) pairs with the
     * true sent when the zoom started. This must run before resetZoomViews, which clears isZooming
     * and hoverVideoView.
     */
    private fun finishZoom() {
        if (isZooming && isBorderless) {
            hoverVideoView?.stopRendering()
            // The copy leaves the content view once faded out.
            hoverVideoView?.let { copy -> copy.fade(View.GONE, animateDuration) { (copy.parent as? ViewGroup)?.removeView(copy) } }
            currentVideoView?.fade(View.VISIBLE, animateDuration)
            currentVideoView?.setPlayer(uiContext?.player)
            uiContext?.notifyEventListeners { onLoadingChanged(false) }
        }
        resetZoomViews()
    }

    /**
     * Setting isZooming to false also re-enables touch interception in the ancestors through
     * ZoomingProperty.
     */
    private fun resetZoomViews() {
        currentVideoView?.visibility = View.VISIBLE
        dimmedView.alpha = 0f
        isZooming = false
        animator = null
        hoverVideoView = null
    }

    private fun resetScrollDelta() {
        dx = 0f
        dy = 0f
        lastX = Float.NaN
        lastY = Float.NaN
    }

    /**
     * Only animates when animate is true, a zoom is active and animations are enabled. Every other
     * path snaps the view back and calls finishZoom at once.
     */
    private fun restoreView(animate: Boolean) {
        val vv = hoverVideoView ?: return

        if (animate && isZooming) {
            if (animateDuration > 0) {
                animator = AnimatorSet().setDuration(animateDuration).apply {
                    // One animator drives both scale axes from the current scale down to 1.0. The
                    // dim alpha follows scale minus one, so restoring from scale 2.0 fades the dim
                    // from 1.0 to 0.0.
                    val sx = ValueAnimator.ofFloat(vv.scaleY, 1.0f)
                    sx.addUpdateListener { animation ->
                        hoverVideoView?.scaleX = animation.animatedValue as Float
                        hoverVideoView?.scaleY = animation.animatedValue as Float
                        dimmedView.alpha = (animation.animatedValue as Float) - 1
                    }

                    val x = ValueAnimator.ofFloat(vv.x, initialLocation.first)
                    x.addUpdateListener { animation ->
                        hoverVideoView?.x = animation.animatedValue as Float
                    }

                    val y = ValueAnimator.ofFloat(vv.y, initialLocation.second)
                    y.addUpdateListener { animation ->
                        hoverVideoView?.y = animation.animatedValue as Float
                    }

                    this.playTogether(sx, x, y)
                    // Cancelling and ending both finish the zoom, so a restore cut short by a new
                    // pinch in onScale still removes the zoom view.
                    addListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationCancel(animation: Animator) {
                            finishZoom()
                        }

                        override fun onAnimationEnd(animation: Animator) {
                            finishZoom()
                        }
                    })
                    start()
                }
            } else {
                // finishZoom then resets the dim alpha to 0 through resetZoomViews.
                hoverVideoView?.scaleX = 1.0f
                hoverVideoView?.scaleY = 1.0f
                dimmedView.alpha = 1.0f
                hoverVideoView?.x = initialLocation.first
                hoverVideoView?.y = initialLocation.second

                finishZoom()
            }
        } else {
            vv.scaleX = 1.0f
            vv.scaleY = 1.0f
            vv.x = initialLocation.first
            vv.y = initialLocation.second
            finishZoom()
        }
    }

    /**
     * Only two-finger touches during an active live zoom move the view. Anything else clears the
     * drag state, so a later gesture does not jump.
     */
    override fun onTouch(event: MotionEvent) {
        if (!isZooming || event.pointerCount < 2
            || uiContext?.player?.isLive != true || hoverVideoView == null
        ) {
            resetScrollDelta()
            return
        }

        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                resetScrollDelta()
                lastX = event.rawX
                lastY = event.rawY
            }
            // The delta is measured against the previous raw screen position, applied, and then
            // zeroed. For example, if lastX is 100 and rawX is 110, the view's x grows by 10. The
            // first move after a NaN reset only records the position.
            MotionEvent.ACTION_MOVE -> {
                val rawX = event.rawX
                val rawY = event.rawY
                if (!lastX.isNaN() && !lastY.isNaN()) {
                    dx += rawX - lastX
                    dy += rawY - lastY
                }
                lastX = rawX
                lastY = rawY
                hoverVideoView!!.apply {
                    x += dx
                    y += dy
                }
                dx = 0f
                dy = 0f
            }
            MotionEvent.ACTION_UP -> {
                resetScrollDelta()
            }
        }
    }

    override fun onScale(detector: ScaleGestureDetector, scaleFactor: Float) {
        // Returns early unless LayerLogger.isEnabled is true and the player is live. It also
        // returns while a restore animation runs, an ad plays or the ad state is set, the control
        // listener state is true, or the subtitle state is false.
        if (!LayerLogger.isEnabled
            || animator?.isStarted == true // animator를 수행하는 동안에는 Zoom 처리 않함.
            || uiContext?.player?.isLive != true
            || uiContext?.player?.isPlayingAd() == true || uiContext?.controlListenerState?.value == true
            || uiContext?.subtitleState?.value == false || uiContext?.adState?.value == true
        ) {
            return
        }

        if (isZooming) {
            animator?.cancel()
            // The applied scale is clamped to the range from 1.0 to maxScaleFactor, but the dim
            // alpha uses the unclamped factor. For example, a factor of 1.5 gives a scale of 1.5
            // and an alpha of 0.5.
            val newScaleFactor = scaleFactor.coerceAtLeast(MIN_SCALE_FACTOR).coerceAtMost(maxScaleFactor)
            hoverVideoView?.scaleX = newScaleFactor
            hoverVideoView?.scaleY = newScaleFactor
            dimmedView.alpha = scaleFactor - MIN_SCALE_FACTOR
        } else if (detector.scaleFactor < 1 || currentVideoView == null || contentView == null) {
            return
        } else {
            isZooming = true
            currentVideoView?.renderView?.getLocationOnScreen(screenLocation)
            contentView?.getWindowVisibleDisplayFrame(rect)

            hoverVideoView = if (isBorderless) {
                // Converts the render view's screen position into content-view coordinates by
                // subtracting the visible frame origin, with y clamped at 0. For example, a screen
                // position of (0, 300) with a frame top of 80 gives (0, 220).
                initialLocation = Pair(
                    screenLocation[0].toFloat() - rect.left,
                    (screenLocation[1].toFloat() - rect.top).coerceAtLeast(0f)
                )
                if (dimmedView.parent == null) {
                    contentView?.addView(dimmedView, ViewGroup.LayoutParams(-1, -1))
                }
                currentVideoView?.stopRendering()
                currentVideoView?.fade(View.INVISIBLE, animateDuration)
                VideoView(context).apply {
                    setPlayer(uiContext?.player)
                    scaleMode = currentVideoView?.scaleMode ?: 0
                    rotationDegree =
                        currentVideoView?.rotationDegree ?: 0

                    val ratio = uiContext?.aspectRatio?.value ?: 0.5f
                    // With an aspect ratio of 1 or more, the copy keeps the original's gravity;
                    // otherwise, including the 0.5 fallback, it pins the video to the top.
                    renderViewGravity = if (ratio >= 1f) {
                        currentVideoView?.renderViewGravity ?: Gravity.CENTER
                    } else {
                        Gravity.TOP
                    }

                    x = initialLocation.first
                    y = initialLocation.second

                    // Sizing the copy to the original's current width and height, at the same
                    // position, makes the switch between the two views line up on screen.
                    val width = currentVideoView?.currentWidth ?: 0
                    val height = currentVideoView?.currentHeight ?: 0
                    contentView?.addView(this, FrameLayout.LayoutParams(width, height))
                }
            } else {
                // Outside borderless mode, the existing view is scaled in place, and its own x and
                // y are the restore target.
                initialLocation = Pair(currentVideoView!!.x, currentVideoView!!.y)
                currentVideoView
            }

            uiContext?.notifyEventListeners { onLoadingChanged(true) }
        }
    }

    override fun onOptionSelected(uiContext: UiContext) {
        this.uiContext = uiContext
        resetZoomViews()
        animateDuration = if (uiContext.animationEnabled) ANIMATE_DURATION_MS else 0L
        currentVideoView = getViewsByType(VideoView::class.java).firstOrNull()
        val activity: Activity? = findActivity()
        contentView = activity?.findViewById<ViewGroup>(android.R.id.content)

        // These subscriptions snap the view back without animation when live playback stops or an
        // ad stream begins in the middle of a zoom.
        uiContext.playerState.subscribe {
            // 라이브 재생이 아닌 경우 원래 화면으로 돌려 놓아야 한다.
            if (uiContext.player?.isLive != true && isZooming) {
                restoreView(false)
            }
        }

        uiContext.streamType.subscribe { streamType ->
            // Stream type이 광고로 전환된 경우 원래 화면으로 돌려 놓아야 한다.
            if (streamType == StreamType.AD && isZooming) {
                restoreView(false)
            }
        }
    }

    override fun onOptionChanged(uiContext: UiContext) {
        // Restores first, while uiContext and currentVideoView are still set, because finishZoom
        // needs them to re-attach the player.
        restoreView(false)
        this.uiContext = null
        currentVideoView = null
    }

    override fun onScaleEnd(detector: ScaleGestureDetector, scaleFactor: Float) {
        // Animates back only while still live; otherwise, the view snaps back at once.
        restoreView(uiContext?.player?.isLive == true)
    }

    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)

        if (!hasWindowFocus) { // 포커스를 잃은 경우 원래 화면으로 복원.
            restoreView(false)
        }
    }
}
