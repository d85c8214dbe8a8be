/*
 * Maps a double tap on the video to a 10-second seek on the player bound through the UI kit's
 * panel callbacks. The player is bound by onOptionSelected and dropped by onOptionChanged, and
 * setReplay decides whether taps seek at all. Each handled tap first notifies the UI listeners and
 * then moves the player.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common.prismuicustom

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.naver.prismplayer.ui.PanelListener
import com.naver.prismplayer.ui.UiContext
import com.naver.prismplayer.ui.component.DoubleTapAction
import com.naver.prismplayer.ui.listener.GestureHandler

/**
 * A double tap on a replay's video seeks it 10 s back (left half) or forward (right half), told
 * to the player view's UI listeners as a double-tap action; a live's video is not seeked.
 */
class CalreDexCustomDoubleTapView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr), PanelListener, GestureHandler.GestureListener {

    private var uiContext: UiContext? = null
    private var isReplay = false

    fun setReplay(replay: Boolean) {
        isReplay = replay
    }

    override fun onDoubleTap(event: MotionEvent): Boolean {
        // With no bound player, or on a live, the tap is returned unhandled (false), so other
        // gesture handlers may take it.
        val player = uiContext?.player ?: return false
        if (!isReplay) return false
        // Halves are split on the parent's width when the parent is a View, otherwise on this
        // view's own width. For example, with a parent 1080 px wide, a tap at x = 600 is past 540
        // and counts as forward.
        val forward = event.x > (parent as? View ?: this).width / 2f
        val action = if (forward) DoubleTapAction.FAST_FORWARD else DoubleTapAction.REWIND
        uiContext?.notifyEventListeners { onDoubleTapAction(action, event.x) }
        // Seeking back near the start clamps to zero: at 4000 ms, 4000 − 10000 = −6000 becomes 0.
        player.seekTo((player.currentPosition + if (forward) SEEK_STEP_MS else -SEEK_STEP_MS).coerceAtLeast(0L))
        return true
    }

    override fun onOptionSelected(item: UiContext) {
        uiContext = item
    }

    override fun onOptionChanged(option: UiContext) {
        uiContext = null
    }

    companion object {
        private const val SEEK_STEP_MS = 10_000L
    }
}
