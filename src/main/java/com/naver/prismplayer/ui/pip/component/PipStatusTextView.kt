/*
 * Two observers share this view's visibility and text. The player state observer can both show and
 * hide the view, while the live status observer can only show it, so whichever fires last decides.
 */
package com.naver.prismplayer.ui.pip.component

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.naver.prismplayer.live.LiveStatus
import com.naver.prismplayer.player.PrismPlayerApi as Player
import com.naver.prismplayer.ui.PanelListener
import com.naver.prismplayer.ui.UiContext
import com.naver.prismplayer.ui.R

/**
 * 플레이어 상태 및 라이브 상태에 따라 파이프에서 상태 메시지를 보여 주는 텍스트뷰입니다.
 */
open class PipStatusTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0

) : AppCompatTextView(context, attrs, defStyleAttr), PanelListener {

    override fun onOptionSelected(uiContext: UiContext) {
        uiContext.apply {
            // Any state other than FINISHED hides the text, even if the live status is STOPPED or
            // ENDED. E.g. a PLAYING update after a live end clears the message until liveStatus
            // fires again.
            playerState.observe {
                when (it) {
                    Player.PlayerState.FINISHED -> {
                        visibility = View.VISIBLE
                        setText(R.string.ended)
                    }

                    else -> visibility = View.GONE
                }
            }

            // Other live statuses leave visibility untouched; hiding is left to the playerState
            // observer.
            liveStatus.observe {
                when (it.liveStatus) {
                    LiveStatus.STOPPED, LiveStatus.ENDED -> {
                        visibility = View.VISIBLE
                        setText(R.string.ended)
                    }
                    else -> {
                        // no-op
                    }
                }
            }
        }

    }

    /**
     * Option changes are ignored; both observers from onOptionSelected stay in place.
     */
    override fun onOptionChanged(uiContext: UiContext) {
        // no-op
    }
}
