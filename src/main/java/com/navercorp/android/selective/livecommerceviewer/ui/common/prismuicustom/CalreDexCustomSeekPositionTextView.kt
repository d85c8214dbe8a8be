/*
 * Shows a player's seek position as elapsed time, or as remaining time with a minus sign when both
 * remaining-time flags are on, for both regular and drawing seek bar changes. bind stores the
 * UiContext that updatePosition reads, so no text is shown before bind. A separate id-to-view map
 * remembers child lookups until clearViews.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common.prismuicustom

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import com.naver.prismplayer.ui.UiContext
import com.naver.prismplayer.ui.component.DrawingSeekProgressBar
import com.naver.prismplayer.ui.component.SeekPositionTextView
import com.naver.prismplayer.ui.utils.TimeFormatter
import java.util.Locale
import kotlin.math.ceil

class CalreDexCustomSeekPositionTextView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : SeekPositionTextView(context, attrs, defStyleAttr) {

    private val mediaTimeFormatter = TimeFormatter()

    private var uiContext: UiContext? = null

    private val viewCache = mutableMapOf<Int, View>()

    private fun setTextIfChanged(view: TextView, text: String) {
        if (view.ellipsize == null) {
            val width = ceil(view.paint.measureText(text)).toInt()
            // An ellipsized view keeps its own width; otherwise the width is set to the measured
            // text width only when it differs, since setting layoutParams requests a new layout.
            if (width > 0 && view.layoutParams.width != width) {
                view.layoutParams = view.layoutParams.apply { this.width = width }
            }
        }
        if (view.text != text) {
            view.text = text
        }
    }

    override fun bind(uiContext: UiContext) {
        super.bind(uiContext)
        this.uiContext = uiContext
    }

    override fun onSeekProgressChanged(seekBar: SeekBar, position: Int, fromUser: Boolean, isInitial: Boolean) {
        updatePosition(position, isInitial)
    }

    override fun onDrawingSeekProgressChanged(drawingSeekBar: DrawingSeekProgressBar, position: Int, isInitial: Boolean) {
        updatePosition(position, isInitial)
    }

    private fun updatePosition(progress: Int, isInitial: Boolean) {
        if (!isEnabled) {
            return
        }
        // Updates are dropped until bind has supplied a context.
        val uiContext = uiContext ?: return

        var position = progress.toLong()
        val duration = uiContext.player?.duration ?: 0L
        val showRemaining = uiContext.remainingTimeEnabled.value && uiContext.remainingTimeSupported.value
        //남은 시간 표시
        if (showRemaining) {
            // For example, duration 60000, endPosition 50000 and progress 20000 give 30000
            // remaining; a progress past the end clamps to 0.
            position = (duration.coerceAtMost(uiContext.endPosition) - position).coerceAtLeast(0L)
        }

        // The initial callback leaves visibility as it is; any later change makes the view
        // visible.
        if (isInitial.not()) {
            visibility = View.VISIBLE
        }
        val text = if (showRemaining) {
            String.format(Locale.US, "-%s", mediaTimeFormatter.formatElapsedTime(position))
        } else {
            mediaTimeFormatter.formatElapsedTime(position)
        }
        setTextIfChanged(this, text)
    }

    //캐시된 뷰 관리
    fun findCachedView(id: Int): View? {
        return viewCache[id] ?: findViewById<View>(id)?.also { viewCache[id] = it }
    }

    //뷰 캐시를 비우기 위해 사용
    fun clearViews() {
        viewCache.clear()
    }
}
