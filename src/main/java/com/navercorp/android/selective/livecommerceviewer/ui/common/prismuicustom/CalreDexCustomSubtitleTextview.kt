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
import com.naver.prismplayer.player.f2_2
import com.naver.prismplayer.player.s0_2
import com.naver.prismplayer.ui.h_2
import com.naver.prismplayer.ui.l_2
import com.naver.prismplayer.ui.listener.f_2

/**
 * Subtitle view that stays hidden whenever its text is blank, and is hidden while loading, on cast
 * events and when detached.
 */
class CalreDexCustomSubtitleTextview @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr), h_2,
    s0_2, f_2 {

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
    }

    private var uiContext: l_2? = null

    private fun updateMaxWidth(orientation: Int) {
        val displayMetrics = resources.displayMetrics
        // Landscape allows a wider subtitle box, 350 dp against 260 dp in other orientations.
        val width = if (orientation == Configuration.ORIENTATION_LANDSCAPE) 350f else 260f
        maxWidth = com.naver.prismplayer.ui.utils.a_2.d(displayMetrics, width)
    }

    // 컨트롤러 표시 여부와 지연 시간에 따라 하단 margin 처리
    private fun updateBottomMargin(visible: Boolean) {
        val layoutParams = this.layoutParams
        val displayMetrics = resources.displayMetrics
        val dpToPx: Int = if (visible) {
            // 지연 값이 없으면 작은 margin 적용
            val isLatencyEnabled = (uiContext?.j()?.e() ?: 0) > 0
            com.naver.prismplayer.ui.utils.a_2.d(displayMetrics, if (isLatencyEnabled) 40f else 15f)
        } else {
            com.naver.prismplayer.ui.utils.a_2.d(displayMetrics, 15f)
        }

        // Only these four layout param types get the margin; any other parent type leaves it
        // unchanged.
        when (layoutParams) {
            is LinearLayout.LayoutParams -> layoutParams.bottomMargin = dpToPx
            is RelativeLayout.LayoutParams -> layoutParams.bottomMargin = dpToPx
            is FrameLayout.LayoutParams -> layoutParams.bottomMargin = dpToPx
            is ConstraintLayout.LayoutParams -> layoutParams.bottomMargin = dpToPx
        }
        // Reassigning the params triggers a layout pass, so the new margin takes effect.
        this.layoutParams = layoutParams
    }


    override fun c(uiContext: l_2) {
        this.uiContext = uiContext
        // 로딩 중일 경우 gone
        uiContext.y().j { state ->
            if (state == f2_2.d_2.LOADING) {
                visibility = View.GONE
            }
        }
        // A matching cast event clears the text, which also hides the view through setCueText.
        uiContext.k().j { event ->
            if (event is com.naver.prismplayer.player.cast.a_2.h_2) {
                setCueText("")
            }
        }
        // When already casting at attach time, the view starts cleared and hidden.
        if (com.naver.prismplayer.player.cast.b_2.j()) {
            setCueText("")
        }
    }

    /**
     * Detaching hides the view and drops the context so later margin updates use the default.
     */
    override fun d(uiContext: l_2) {
        visibility = View.GONE
        this.uiContext = null
    }

    override fun onCueText(text: String) {
        setCueText(text)
    }

    fun setCueText(text: String) {
        setText(text)
        // Blank text, including whitespace only, hides the view rather than showing an empty box.
        visibility = if (text.isBlank()) View.GONE else View.VISIBLE
    }

    override fun E0(visible: Boolean) {}
}
