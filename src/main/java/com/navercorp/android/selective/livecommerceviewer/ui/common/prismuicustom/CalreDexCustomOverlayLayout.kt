/*
 * Wraps the PiP overlay's show and hide behaviour for the full viewer pages. A page installs an
 * OverlayLayoutListener, and before each tap is passed on to the base class, the listener is asked
 * whether the controls may react. The showOverlay, hideOverlay and setShown methods map onto the
 * base class's showControls and hideControls.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common.prismuicustom

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerRequestInfo

/**
 * The player's overlay controls of a page (live, replay or short clip): the PiP overlay's
 * show/hide behaviour (a tap on the video shows or hides them, they hide 3 s after), asked through
 * its page's [OverlayLayoutListener] whether it may show.
 */
class CalreDexCustomOverlayLayout @JvmOverloads constructor(
    context: Context,
    attributes: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : CalreDexCustomPipOverlayLayout(context, attributes, defStyleAttr) {

    /** What each page's overlay controller answers; a page answers those it knows. */
    interface OverlayLayoutListener {
        /**
         * Every member has a default, so a page overrides only what it knows. The default is
         * enabled, unlocked, seek bar on, no fullscreen, chat inactive and live state on.
         */
        fun isEnabled(): Boolean = true
        fun isLocked(): Boolean = false
        fun isSeekBarEnabled(): Boolean = true
        fun isFullscreenEnabled(): Boolean = false
        fun isChatActive(): Boolean = false
        fun isLiveStateOn(): Boolean = true
        fun onOverlayAction() {}
        fun onShortClipRequested() {}
        fun onReplayClick() {}
        /**
         * The three request-info getters chain upward: requestInfo() calls getViewerRequestInfo(),
         * which calls getRequestInfo(). Overriding any one of them changes the answer of those
         * above it in the chain.
         */
        fun getRequestInfo(): CalreDexViewerRequestInfo? = null
        fun getViewerRequestInfo(): CalreDexViewerRequestInfo? = getRequestInfo()
        fun requestInfo(): CalreDexViewerRequestInfo? = getViewerRequestInfo()
    }

    /**
     * Until setListener is called this stays null, and taps reach the base overlay with no checks.
     */
    private var listener: OverlayLayoutListener? = null

    fun setListener(listener: OverlayLayoutListener) {
        this.listener = listener
    }

    fun showOverlay(animate: Boolean) = showControls(animate)

    fun hideOverlay(animate: Boolean) = hideControls(animate)

    /**
     * Shows or hides the controls at once, with no animation.
     */
    fun setShown(show: Boolean) = if (show) showControls(false) else hideControls(false)

    /** Whether a tap may show the controls. */
    fun setInteractive(interactive: Boolean) {
        // Uses the View's own enabled flag, which the base overlay's tap handling can consult.
        isEnabled = interactive
    }

    override fun onSingleTapConfirmed(event: MotionEvent): Boolean {
        val listener = listener
        // A disabled, locked or chat-active page swallows the tap: it returns false, tells the
        // listener nothing and never shows the controls.
        if (listener != null && (!listener.isEnabled() || listener.isLocked() || listener.isChatActive())) return false
        // The page hears of the tap before the base class toggles the controls.
        listener?.onOverlayAction()
        return super.onSingleTapConfirmed(event)
    }
}
