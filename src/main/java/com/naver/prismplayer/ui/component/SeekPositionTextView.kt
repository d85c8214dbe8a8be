/*
 * Turns two kinds of seek-bar callbacks into overridable hooks that carry an isInitial flag. The
 * flag is true only for the first change after each bind that the user did not make, and any
 * change clears it. Subclasses override bind, unbind and the two hooks.
 */
package com.naver.prismplayer.ui.component

import android.content.Context
import android.util.AttributeSet
import android.widget.SeekBar
import androidx.appcompat.widget.AppCompatTextView
import com.naver.prismplayer.ui.PanelListener
import com.naver.prismplayer.ui.UiContext
import com.naver.prismplayer.ui.listener.PlayerEventListener

/**
 * The position a seek bar is dragged to, as text: the player view's seek bars tell it each
 * progress change (the first one after binding as initial, unless the user made it: a drag shows
 * from its first move).
 */
open class SeekPositionTextView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr), PanelListener, PlayerEventListener {

    /**
     * Shared by both callback kinds, so the first change from either bar uses it up.
     */
    private var initial = true

    open fun bind(uiContext: UiContext) {
        // Binding again re-arms the flag, so the next programmatic change counts as initial again.
        initial = true
    }

    open fun unbind(uiContext: UiContext) {}

    open fun onSeekProgressChanged(seekBar: SeekBar, position: Int, fromUser: Boolean, isInitial: Boolean) {}

    open fun onDrawingSeekProgressChanged(drawingSeekBar: DrawingSeekProgressBar, position: Int, isInitial: Boolean) {}

    override fun onOptionSelected(item: UiContext) = bind(item)

    override fun onOptionChanged(option: UiContext) = unbind(option)

    override fun onSeekBarProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean, dragEnded: Boolean) {
        // Example: right after bind, a programmatic update reports isInitial true and the one
        // after it reports false; if the first change comes from the user, it reports false and
        // still clears the flag.
        onSeekProgressChanged(seekBar, progress, fromUser, initial && !fromUser)
        initial = false
    }

    override fun onDrawingSeekProgress(drawingSeekBar: DrawingSeekProgressBar, progress: Int, fromUser: Boolean) {
        onDrawingSeekProgressChanged(drawingSeekBar, progress, initial && !fromUser)
        initial = false
    }
}
