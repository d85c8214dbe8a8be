/*
 * Lets the user pinch-zoom and drag the first VideoView found in this layout during live playback,
 * and returns it to normal scale on demand. Pinch steps arrive in onScale, which multiplies a
 * running zoomFactor into the view's scaleX/scaleY and sets uiContext.zoomResetState to true.
 * While that state is true, single-finger moves in onTouch shift the view's pivot to pan. scaleEnd
 * brings the view back to scale 1, either animated or at once. It runs on a double tap, a pinch
 * ending below 1, playback leaving live, or a scale mode change. onOptionSelected must run first,
 * since it binds the UiContext, the VideoView and an optional ZoomMiniMapView that is synced after
 * every scale or pivot change.
 */
package com.naver.prismplayer.ui.render

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.TimeInterpolator
import android.animation.ValueAnimator
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.animation.OvershootInterpolator
import android.widget.FrameLayout
import com.naver.prismplayer.ui.PanelListener
import com.naver.prismplayer.ui.R
import com.naver.prismplayer.ui.UiContext
import com.naver.prismplayer.ui.extensions.getViewsByType
import com.naver.prismplayer.ui.listener.GestureHandler
import com.naver.prismplayer.video.VideoView

/**
 * Provides viewport with GestureHandler to update zoomed [VideoView] with preserving the aspect ratio.
 */
@Suppress("UNUSED_PARAMETER")
open class ZoomLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle), PanelListener, GestureHandler.GestureListener {
    protected var uiContext: UiContext? = null
        private set

    private var videoView: VideoView? = null
    /**
     * Float.MAX_VALUE means no upper zoom limit; onScale checks the limit only when this has been
     * changed, for example by the maxZoomFactor attribute.
     */
    protected var maxZoomFactor = Float.MAX_VALUE
        private set
    /**
     * Running product of every pinch step's scale factor; 1 means unzoomed, and it may drop below
     * 1 during a pinch until onScaleEnd bounces it back.
     */
    private var zoomFactor = 1f
    /**
     * Set when a pinch ends so that the next drag move after it updates no pivot; that move clears
     * it again.
     */
    private var pinching = false

    /**
     * Last scale mode seen, compared against uiContext.scaleMode emissions to detect a real
     * change.
     */
    private var scaleMode: Int? = null
    private var moveSkipCount = 0
    private var zoomListener: ZoomMiniMapView? = null
    private var zoomEnabled = false

    init {
        // videoView is still null here, so scaleMode stays null until onOptionSelected.
        scaleMode = videoView?.scaleMode
        zoomEnabled = true
        context.obtainStyledAttributes(attrs, R.styleable.ZoomLayout).run {
            maxZoomFactor = getFloat(R.styleable.ZoomLayout_maxZoomFactor, maxZoomFactor)
            zoomEnabled = getBoolean(R.styleable.ZoomLayout_zoomEnabled, zoomEnabled)
            recycle()
        }
    }

    protected fun getCurrentVideoView(): VideoView? {
        return videoView
    }

    /**
     * When the UiContext disallows animation, the duration is forced to 0 before any animator is
     * built. zoomFactor is reset to 1 only in onAnimationEnd, so it keeps the old value while the
     * animation runs.
     */
    private fun scaleEnd(fromGesture: Boolean, overShoot: Boolean = false) {
        videoView?.apply view@{
            // The zoomed state is cleared before the canPinchZoom check; when pinch zoom is not
            // allowed the scale is put back at once without animation.
            uiContext?.zoomResetState?.value = false
            uiContext?.apply {
                if (!canAnimateScale)
                    scaleAnimateDurationMs = 0
            }
            if (!canPinchZoom) {
                zoomFactor = 1f
                scaleX = 1f
                scaleY = 1f
                zoomListener?.syncWith(this@view)
                return
            }
            if (canSmoothPinchZoom) {
                ValueAnimator.ofFloat(zoomFactor, 1.0f).apply {
                    duration = scaleAnimateDurationMs
                    addUpdateListener {
                        scaleX = it.animatedValue as Float
                        scaleY = it.animatedValue as Float
                        this@ZoomLayout.requestLayout()
                        zoomListener?.syncWith(this@view)
                    }
                    // Used for the bounce after a pinch below 1, so the view slightly overshoots 1
                    // before settling.
                    if (overShoot) {
                        (OvershootInterpolator() as TimeInterpolator).also {
                            interpolator = it
                        }
                    }
                    addListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            super.onAnimationEnd(animation)
                            zoomFactor = 1f
                        }
                    })
                    start()
                }
            } else {
                zoomFactor = 1f
                scaleX = 1f
                scaleY = 1f
                zoomListener?.syncWith(this@view)
            }

        }

    }

    /**
     * Drag distance since the last handled move; it is zeroed after every move, so it only ever
     * holds one step's delta.
     */
    private var pCurrentX = 0f
    private var pCurrentY = 0f
    /**
     * NaN marks that no ACTION_DOWN has been recorded since the last ACTION_UP, which blocks pivot
     * updates from a stale position.
     */
    private var lastMoveRawX = Float.NaN
    private var lastMoveRawY = Float.NaN

    override fun onTouch(event: MotionEvent) {

        // Panning is only possible while zoomed (zoomResetState true), with one pointer, during
        // live playback.
        if (!zoomEnabled || !canPinchZoom) {
            return
        }

        if (uiContext?.zoomResetState?.value == false) return
        if (event.pointerCount != 1) return
        if (uiContext?.player?.isLive != true) return

        videoView?.apply {
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    pCurrentX = 0f
                    pCurrentY = 0f
                    lastMoveRawX = event.rawX
                    lastMoveRawY = event.rawY
                }
                MotionEvent.ACTION_MOVE -> {
                    // The first MOVE_THRESHOLD moves are dropped, so small jitter after touching
                    // down does not pan. The counter is cleared only on ACTION_UP.
                    if (moveSkipCount < MOVE_THRESHOLD) {
                        moveSkipCount++
                        return
                    }
                    val rawX = event.rawX
                    val rawY = event.rawY
                    val dx = rawX.minus(lastMoveRawX)
                    val dy = rawY.minus(lastMoveRawY)
                    pCurrentX += dx
                    pCurrentY += dy

                    if (!lastMoveRawX.isNaN() && !lastMoveRawY.isNaN()) {
                        if (!pinching) { // avoid conflict with scale-gesture
                            // The pivot moves opposite to the finger and is clamped to the view
                            // bounds. For example, with pivotX 500 and a drag 20px right, pivotX
                            // becomes 480; near 0 it stops at 0.
                            pivotX = (pivotX - pCurrentX).coerceAtLeast(0f)
                                .coerceAtMost(width.toFloat())
                            pivotY = (pivotY - pCurrentY).coerceAtLeast(0f)
                                .coerceAtMost(height.toFloat())
                            zoomListener?.syncWith(this)
                        }
                    }
                    pinching = false
                    lastMoveRawX = rawX
                    lastMoveRawY = rawY
                    pCurrentX = 0f
                    pCurrentY = 0f
                }
                MotionEvent.ACTION_UP -> {
                    pCurrentX = 0f
                    pCurrentY = 0f
                    lastMoveRawX = Float.NaN
                    lastMoveRawY = Float.NaN
                    moveSkipCount = 0
                }
                else -> {
                }
            }
        }
    }

    /**
     * All conditions must hold: a bound view, no ad, live playback, and pinch, pinch-gesture and
     * scale-lock states all false. Pinching also needs smoothPinchState or API level 24 or higher.
     */
    protected open val canPinchZoom: Boolean
        get() {
            uiContext?.run {
                if (videoView != null &&
                    player?.isPlayingAd() == false &&
                    pinchState?.value == false &&
                    player?.isLive == true &&
                    pinchGestureState?.value == false &&
                    scaleLockState?.value == false &&
                    (smoothPinchState?.value == true || Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                ) {
                    return true
                }
            }
            return false
        }

    /**
     * Animated reset additionally needs smoothPinchState or API level 28 or higher. On API levels
     * 24 to 27 without smoothPinchState, pinching works but the reset jumps to 1 at once.
     */
    protected open val canSmoothPinchZoom: Boolean
        get() = canPinchZoom &&
                (uiContext?.smoothPinchState?.value == true || Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)

    override fun onScale(detector: ScaleGestureDetector, scale: Float) {
        if (!canPinchZoom) {
            return
        }

        // A step that would pass the limit is ignored, not clamped. With a limit of 3, zoomFactor
        // 2.8 and a step of 1.1, the product 3.08 exceeds 3, so the zoom stays at 2.8.
        if (maxZoomFactor != Float.MAX_VALUE) {
            if (zoomFactor * detector.scaleFactor > maxZoomFactor) {
                return
            }
        }

        videoView?.apply {
            zoomFactor = zoomFactor.times(detector.scaleFactor)
            // The pivot follows the pinch focus only on the first step of a zoom session;
            // afterwards only dragging moves it.
            if (uiContext?.zoomResetState?.value == false) {
                pivotX = detector.focusX
                pivotY = detector.focusY
            }
            scaleX = zoomFactor
            scaleY = zoomFactor
            if (uiContext?.zoomResetState?.value == false)
                uiContext?.zoomResetState?.value = true
            zoomListener?.syncWith(this)
        }
    }

    override fun onOptionSelected(uiContext: UiContext) {
        this.uiContext = uiContext
        // Looks up the zoom target and minimap with getViewsByType, taking the first match or
        // null.
        this.videoView = getViewsByType(VideoView::class.java).firstOrNull()
        this.zoomListener = getViewsByType(ZoomMiniMapView::class.java).firstOrNull()
        scaleMode = videoView?.scaleMode
        // Leaving live playback while zoomed resets the zoom, since panning and pinching require
        // live.
        uiContext.playerState.observe {
            if (uiContext.player?.isLive != true && uiContext.zoomResetState.value) {
                this.scaleEnd(false)
            }
        }
        uiContext.scaleMode.observe {
            // Resets on the first emission only if scaleMode is still null, otherwise only when
            // the mode actually differs from the last one seen.
            if (scaleMode == null || scaleMode != it) {
                scaleMode = it
                this.scaleEnd(true)
            }
        }
    }

    override fun onOptionChanged(uiContext: UiContext) {
        // With uiContext and videoView null, canPinchZoom is false, so touch and scale handling do
        // nothing until onOptionSelected runs again.
        this.uiContext = null
        this.videoView = null
    }

    companion object {
        /**
         * Number of ACTION_MOVE events ignored at the start of each drag before panning begins.
         */
        private const val MOVE_THRESHOLD = 3
    }

    override fun onScaleEnd(detector: ScaleGestureDetector, scale: Float) {
        pinching = true
        // bounce back zoomFactor if it is smaller than 1.0f
        if (zoomFactor < 1.0f) {
            this.scaleEnd(true, true)
        }
    }

    override fun onDoubleTap(event: MotionEvent): Boolean {
        uiContext?.run {
            // While zoomed, a double tap is consumed and the reset is posted to run after the
            // current event is handled.
            if (zoomResetState.value) {
                post {
                    scaleEnd(true)
                }
                return true
            }
        }
        return super.onDoubleTap(event)
    }

    /**
     * This and the following overrides pass straight through to GestureHandler.GestureListener's
     * default behavior.
     */
    override fun onDoubleTapEvent(event: MotionEvent): Boolean {
        return super.onDoubleTapEvent(event)
    }

    override fun onDown(event: MotionEvent): Boolean {
        return super.onDown(event)
    }

    override fun onFling(event1: MotionEvent?, event2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
        return super.onFling(event1, event2, velocityX, velocityY)
    }

    override fun onLongPress(event: MotionEvent) {
        return super.onLongPress(event)
    }

    override fun onScroll(event1: MotionEvent?, event2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
        return super.onScroll(event1, event2, distanceX, distanceY)
    }

    override fun onShowPress(event: MotionEvent) {
        return super.onShowPress(event)
    }

    override fun onSingleTapConfirmed(event: MotionEvent): Boolean {
        return super.onSingleTapConfirmed(event)
    }

    override fun onSingleTapUp(event: MotionEvent): Boolean {
        return super.onSingleTapUp(event)
    }
}
