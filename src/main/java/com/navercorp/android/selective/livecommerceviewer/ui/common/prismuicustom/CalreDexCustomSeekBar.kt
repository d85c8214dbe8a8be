/*
 * Ties an AppCompat seek bar to the player bound by the UI kit. Player progress (onProgress) moves
 * the bar unless a drag is in progress. A drag marks dragging, relays each user move to the UI
 * listeners, and on release seeks the player and reports the end. The dragging flag is shared
 * between the touch callbacks and onProgress so that player updates don't pull the thumb away from
 * the finger.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common.prismuicustom

import android.content.Context
import android.util.AttributeSet
import android.widget.SeekBar
import androidx.appcompat.widget.AppCompatSeekBar
import com.naver.prismplayer.player.PlayerListener
import com.naver.prismplayer.ui.PanelListener
import com.naver.prismplayer.ui.UiContext

/**
 * The overlay's seek bar: it follows the bound player's position over its duration (a live's
 * time-machine window, the player's own, since a live's progress tells none), seeks the player
 * where a drag ends, and tells the player view's UI listeners (position text, thumbnail preview) of
 * each move and of the drag's end.
 */
class CalreDexCustomSeekBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = androidx.appcompat.R.attr.seekBarStyle
) : AppCompatSeekBar(context, attrs, defStyleAttr), PanelListener, PlayerListener {

    private var uiContext: UiContext? = null
    private var dragging = false

    init {
        setOnSeekBarChangeListener(object : OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Progress set by onProgress arrives with fromUser false, so only drags are
                // relayed.
                if (fromUser) notifyProgress(progress, fromUser = true, dragEnded = false)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                // While true, onProgress returns early, leaving the thumb where the finger is.
                dragging = true
                uiContext?.notifyEventListeners { onEventStarted() }
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                dragging = false
                // The bar's units are milliseconds, because max and progress come from the
                // player's positions, so the progress at release is passed straight to seekTo.
                uiContext?.player?.seekTo(progress.toLong())
                notifyProgress(progress, fromUser = true, dragEnded = true)
                uiContext?.notifyEventListeners { onCompleted() }
            }
        })
    }

    private fun notifyProgress(progress: Int, fromUser: Boolean, dragEnded: Boolean) {
        uiContext?.notifyEventListeners { onSeekBarProgressChanged(this@CalreDexCustomSeekBar, progress, fromUser, dragEnded) }
    }

    override fun onProgress(position: Long, duration: Long, bufferedPosition: Long) {
        if (dragging) return
        // A live's progress has no duration: its bar spans what its player may seek (the time machine).
        val live = uiContext?.player?.takeIf { duration < 0 && it.isLive }
        // For a live, the player's own duration, position and buffer are used. For example,
        // progress reports −1 while the player's seekable window is 3,600,000 ms, so max becomes
        // 3,600,000.
        val length = live?.duration ?: duration
        // A length of zero or less keeps the previous max.
        if (length > 0) max = length.toInt()
        progress = (live?.currentPosition ?: position).toInt()
        secondaryProgress = (live?.bufferedPosition ?: bufferedPosition).toInt()
    }

    /** Back to the start, for a playback that starts again. */
    fun reset() {
        progress = 0
        secondaryProgress = 0
    }

    fun resetProgress() = reset()

    override fun onOptionSelected(item: UiContext) {
        uiContext = item
    }

    override fun onOptionChanged(option: UiContext) {
        uiContext = null
        // Clears dragging too, so a drag cut off by unbinding doesn't block later progress
        // updates.
        dragging = false
    }
}
