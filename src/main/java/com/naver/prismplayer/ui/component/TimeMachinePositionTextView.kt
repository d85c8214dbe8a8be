/*
 * On each time update, shows how far playback trails the end of the media. The text is always
 * refreshed, while visibility follows the bound player's timeShift, or the computed gap when no
 * player is bound.
 */
package com.naver.prismplayer.ui.component

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.naver.prismplayer.ui.PanelListener
import com.naver.prismplayer.ui.UiContext
import com.naver.prismplayer.ui.listener.PlayerEventListener
import com.naver.prismplayer.ui.utils.TimeFormatter

/**
 * How far a time-machine live plays behind its live edge ("-mm:ss"); shown while it is behind,
 * hidden at the edge.
 */
open class TimeMachinePositionTextView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr), PanelListener, PlayerEventListener {

    private val formatter = TimeFormatter()

    private var uiContext: UiContext? = null

    override fun onTimeChanged(position: Long, duration: Long) {
        // Example: a duration of 600000 and a position of 540000 give a gap of 60000, shown after
        // a minus sign; a position past the duration is clamped to zero.
        val behind = (duration - position).coerceAtLeast(0L)
        text = "-" + formatter.formatElapsedTime(behind)
        // With a player bound, its timeShift alone decides visibility; with none, a zero gap hides
        // the view.
        visibility = if ((uiContext?.player?.timeShift ?: behind) > 0L) View.VISIBLE else View.GONE
    }

    override fun onOptionSelected(uiContext: UiContext) {
        this.uiContext = uiContext
    }

    override fun onOptionChanged(uiContext: UiContext) {
        this.uiContext = null
    }
}
