/*
 * Shows player cue text as a subtitle and hides itself when that text is blank. When an option is
 * selected it stores the UiContext and starts watching it: a LOADING player state hides the view,
 * and a cast device connecting clears the text. Every text change goes through setCueText, which
 * sets both the text and the visibility. Deselecting the option hides the view and drops the
 * stored context.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common.prismuicustom

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.naver.prismplayer.player.PrismPlayerApi
import com.naver.prismplayer.player.PlayerListener
import com.naver.prismplayer.player.cast.CastEvent
import com.naver.prismplayer.player.cast.CastManager
import com.naver.prismplayer.ui.PanelListener
import com.naver.prismplayer.ui.UiContext
import com.naver.prismplayer.ui.listener.PlayerEventListener
import com.naver.prismplayer.ui.utils.dpToPx

class CalreDexCustomSubtitleTextview @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr), PanelListener,
    PlayerListener, PlayerEventListener {

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
    }

    private var uiContext: UiContext? = null

    private fun updateMaxWidth(orientation: Int) {
        val displayMetrics = resources.displayMetrics
        val width = if (orientation == Configuration.ORIENTATION_LANDSCAPE) 350f else 260f
        maxWidth = displayMetrics.dpToPx(width)
    }

    // 컨트롤러 표시 여부와 지연 시간에 따라 하단 margin 처리
    private fun updateBottomMargin(visible: Boolean) {
        val layoutParams = this.layoutParams
        val displayMetrics = resources.displayMetrics
        val dpToPx: Int = if (visible) {
            // 지연 값이 없으면 작은 margin 적용
            val isLatencyEnabled = (uiContext?.player?.timeShift ?: 0) > 0
            displayMetrics.dpToPx(if (isLatencyEnabled) 40f else 15f)
        } else {
            displayMetrics.dpToPx(15f)
        }

        when (layoutParams) {
            is LinearLayout.LayoutParams -> layoutParams.bottomMargin = dpToPx
            is RelativeLayout.LayoutParams -> layoutParams.bottomMargin = dpToPx
            is FrameLayout.LayoutParams -> layoutParams.bottomMargin = dpToPx
            is ConstraintLayout.LayoutParams -> layoutParams.bottomMargin = dpToPx
        }
        this.layoutParams = layoutParams
    }


    override fun onOptionSelected(uiContext: UiContext) {
        // The context is kept so it can be read later; onOptionChanged sets it back to null.
        this.uiContext = uiContext
        // 로딩 중일 경우 gone
        uiContext.playerState.observe { state ->
            if (state == PrismPlayerApi.PlayerState.LOADING) {
                // This observer only hides the view and never shows it again, so the subtitle
                // stays gone until setCueText receives non-blank text.
                visibility = View.GONE
            }
        }
        // When a cast device connects, the cue text is cleared, which also hides the view through
        // setCueText.
        uiContext.remoteEvent.observe { event ->
            if (event is CastEvent.DeviceConnected) {
                setCueText("")
            }
        }
        // Covers a device that is already present when the option is selected, so the subtitle is
        // cleared right away instead of waiting for an event.
        if (CastManager.hasDevice) {
            setCueText("")
        }
    }

    override fun onOptionChanged(uiContext: UiContext) {
        // Hides the subtitle and forgets the context, so a later onOptionSelected must supply it
        // again.
        visibility = View.GONE
        this.uiContext = null
    }

    override fun onCueText(text: String) {
        // Cues from the player go through the same path as the cast clearing, so one visibility
        // rule applies to both.
        setCueText(text)
    }

    fun setCueText(text: String) {
        setText(text)
        // isBlank counts whitespace-only text as empty: "" or "  " gives GONE, while "Hi" gives
        // VISIBLE.
        visibility = if (text.isBlank()) View.GONE else View.VISIBLE
    }

    override fun onControlsVisibilityChanged(visible: Boolean) {}
}
