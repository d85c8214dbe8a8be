/*
 * Shows the ad progress bar in the picture-in-picture player only while an ad stream is playing.
 * onOptionSelected stores the UiContext, fills the bar from the player when it is paused, then
 * binds progress and player state together. Each change to either one recomputes visibility and
 * starts or stops progress updates. onPlayStateChanged reads the same stored uiContext, so it
 * passes nothing on until onOptionSelected has run.
 */
package com.naver.prismplayer.ui.pip.component

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.naver.prismplayer.player.PrismPlayerApi as Player
import com.naver.prismplayer.ui.StreamType
import com.naver.prismplayer.ui.UiBindings
import com.naver.prismplayer.ui.UiContext
import com.naver.prismplayer.ui.component.advertise.AdProgressBar
import com.naver.prismplayer.utils.currentValue

class PipAdProgressBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AdProgressBar(context, attrs, defStyleAttr) {

    /**
     * Only PLAYING starts the updater. Any other state leaves it as it is; stopping is handled
     * separately for STOPPED and FINISHED in the binding below.
     */
    private fun dispatchState(state: Player.PlayerState) {
        if (state == Player.PlayerState.PLAYING) {
            startProgressUpdate()
        }
    }

    /**
     * Both sides go through toBigDecimal, so progress must equal exactly 1.0. A null uiContext or
     * progress makes the test false, and the call is dropped.
     */
    override fun onPlayStateChanged(visible: Boolean) {
        // Only forwarded while the player is shown at full size
        if (uiContext?.progress?.value?.toBigDecimal() == 1F.toBigDecimal()) {
            super.onPlayStateChanged(visible)
        }
    }

    override fun onOptionSelected(uiContext: UiContext) {
        this.uiContext = uiContext
        // When options arrive while paused, the bar is filled once from the player's duration,
        // live edge and seek position, each truncated to Int. dispatchState starts updates only
        // for PLAYING, so this fill is needed.
        if (uiContext.playerState.currentValue() == Player.PlayerState.PAUSED) {
            uiContext.player?.apply {
                max = duration.toInt()
                secondaryProgress = liveEdgePosition.toInt()
                progress = seekPosition.toInt()
            }
        }

        // The block reruns whenever progress or player state changes. A non-AD stream type hides
        // the bar and skips the rest, including the stop-and-reset below.
        UiBindings.bind(uiContext.progress, uiContext.playerState) { (progress, playerState) ->
            if (uiContext.streamType.value != StreamType.AD) {
                visibility = View.GONE
                return@bind
            }

            // E.g. progress 0.4 shows the bar and starts updates if PLAYING. Progress 1.0 shows it
            // only while controls are hidden; otherwise it is hidden and updates are not started.
            val visible = if (progress.toBigDecimal() >= 1F.toBigDecimal()) {
                if (!uiContext.controlsVisible.value) {
                    dispatchState(playerState)
                    true
                } else {
                    false
                }
            } else {
                dispatchState(playerState)
                true
            }

            visibility = if (visible) View.VISIBLE else View.GONE

            // STOPPED and FINISHED both stop updates and clear the bar, whether it is shown or
            // not.
            when (playerState) {
                Player.PlayerState.STOPPED -> {
                    stopProgressUpdate()
                    resetProgress()
                }
                Player.PlayerState.FINISHED -> {
                    stopProgressUpdate()
                    resetProgress()
                }
                else -> {
                    // no-op
                }
            }
        }
    }
}
