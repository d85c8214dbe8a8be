/*
 * Polls the bound player every 200 ms while playback runs, copying its duration into max and its
 * seekPosition into progress. Play-state changes start and stop the polling, and unbinding stops
 * it before the context is dropped.
 */
package com.naver.prismplayer.ui.component.advertise

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar
import com.naver.prismplayer.ui.PanelListener
import com.naver.prismplayer.ui.UiContext
import com.naver.prismplayer.ui.listener.PlayerEventListener

/** A bar that follows the playing ad's position while it plays. */
open class AdProgressBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.progressBarStyleHorizontal
) : ProgressBar(context, attrs, defStyleAttr), PanelListener, PlayerEventListener {

    protected var uiContext: UiContext? = null

    /**
     * Reposts itself after every run, even when no player is bound, until stopProgressUpdate
     * removes it.
     */
    private val update = object : Runnable {
        override fun run() {
            uiContext?.player?.let { player ->
                max = player.duration.toInt()
                progress = player.seekPosition.toInt()
            }
            postDelayed(this, UPDATE_INTERVAL_MS)
        }
    }

    fun startProgressUpdate() {
        // Removing first keeps a single loop running when start is called twice; the first update
        // then happens at once rather than after a delay.
        removeCallbacks(update)
        update.run()
    }

    fun stopProgressUpdate() {
        removeCallbacks(update)
    }

    fun resetProgress() {
        progress = 0
        secondaryProgress = 0
    }

    override fun onPlayStateChanged(playing: Boolean) {
        if (playing) startProgressUpdate() else stopProgressUpdate()
    }

    override fun onOptionSelected(uiContext: UiContext) {
        this.uiContext = uiContext
    }

    override fun onOptionChanged(uiContext: UiContext) {
        stopProgressUpdate()
        this.uiContext = null
    }

    companion object {
        private const val UPDATE_INTERVAL_MS = 200L
    }
}
