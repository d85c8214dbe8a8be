/*
 * Extends the UI kit's ZoomLayout so a page can feed pinch gestures from its own
 * ScaleGestureDetector and be told of zoom changes. onOptionSelected observes the UI context's
 * zoom-reset state and relays each value to the OnZoomListener. resetZoom scales the video back
 * and writes false to that state, which the observer then relays.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common.prismuicustom

import android.content.Context
import android.util.AttributeSet
import android.view.ScaleGestureDetector
import com.naver.prismplayer.ui.UiContext
import com.naver.prismplayer.ui.render.ZoomLayout

/**
 * The page's pinch zoom of its video (the UI kit's zoom layout), driven by the page's own scale
 * detector, telling its listener when the video is zoomed or back to its size.
 */
class CalreDexCustomZoomLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : ZoomLayout(context, attrs, defStyle) {

    interface OnZoomListener {
        fun onZoomChanged(isZoom: Boolean)
    }

    private var listener: OnZoomListener? = null

    /** A looping video (a short clip) is zoomed like any other; kept for the page's players. */
    var isLoopPlaying = false
        private set

    fun setListener(listener: OnZoomListener) {
        this.listener = listener
    }

    fun setLoopPlaying(loopPlaying: Boolean) {
        isLoopPlaying = loopPlaying
    }

    /**
     * Forwards to the base class's two-argument scale handlers, using the detector's current scale
     * factor.
     */
    fun onScale(detector: ScaleGestureDetector) = onScale(detector, detector.scaleFactor)

    fun onScaleEnd(detector: ScaleGestureDetector) = onScaleEnd(detector, detector.scaleFactor)

    /** Puts the video back to its size. */
    fun resetZoom(isAnimation: Boolean) {
        // With no current video view nothing animates. A duration of 0 makes the reset snap
        // instead of animate.
        getCurrentVideoView()?.animate()?.scaleX(1f)?.scaleY(1f)?.setDuration(if (isAnimation) 300L else 0L)?.start()
        // The observer set in onOptionSelected relays this as onZoomChanged(false).
        uiContext?.zoomResetState?.value = false
    }

    override fun onOptionSelected(uiContext: UiContext) {
        super.onOptionSelected(uiContext)
        // The lambda reads the listener field on each change, so a listener set after binding is
        // still called.
        uiContext.zoomResetState.observe { listener?.onZoomChanged(it) }
    }
}
