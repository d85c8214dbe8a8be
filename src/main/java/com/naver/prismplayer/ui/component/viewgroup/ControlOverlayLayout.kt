/*
 * Shows or hides this overlay container from the player state and finish behavior of the selected
 * UiContext. onOptionSelected stores the context and observes both values, so each change re-runs
 * updateVisibility. onCompleted and onEventStarted set visibility directly, and onOptionChanged
 * drops the stored context.
 */
package com.naver.prismplayer.ui.component.viewgroup

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.naver.prismplayer.player.PrismPlayerApi.PlayerState
import com.naver.prismplayer.ui.FinishBehavior
import com.naver.prismplayer.ui.PanelListener
import com.naver.prismplayer.ui.UiContext
import com.naver.prismplayer.ui.listener.PlayerEventListener as UiEventListener

open class ControlOverlayLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), PanelListener, UiEventListener {
    private var uiContext: UiContext? = null

    private fun updateVisibility() {
        // When no context is stored (onOptionChanged sets it to null), observer callbacks return
        // here and leave visibility as it is.
        val uiContext = uiContext ?: return
        // States not listed, such as BUFFERING, STOPPED or ERROR, fall to the empty branch and
        // keep the current visibility.
        when (uiContext.playerState.value) {
            PlayerState.LOADING -> visibility = View.VISIBLE
            PlayerState.INITIAL_BUFFERING,
            PlayerState.PLAYING,
            PlayerState.PAUSED -> {
                visibility = View.VISIBLE
            }
            PlayerState.FINISHED -> {
                // After playback finishes, the overlay stays only for the replay view; NEXT_VIDEO
                // hides it.
                visibility = when (uiContext.finishBehavior.value) {
                    FinishBehavior.REPLAY_VIEW -> View.VISIBLE
                    FinishBehavior.NEXT_VIDEO -> View.GONE
                }
            }
            else -> {}
        }
    }

    override fun onCompleted() {
        visibility = View.VISIBLE
    }

    override fun onEventStarted() {
        visibility = View.GONE
    }

    override fun onOptionSelected(uiContext: UiContext) {
        this.uiContext = uiContext
        // Both observers call updateVisibility, which reads both values, so a change to either one
        // re-evaluates the whole rule.
        uiContext.playerState.observe { updateVisibility() }
        uiContext.finishBehavior.observe { updateVisibility() }
    }

    override fun onOptionChanged(uiContext: UiContext) {
        this.uiContext = null
    }
}
