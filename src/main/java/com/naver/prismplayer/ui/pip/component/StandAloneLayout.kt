/*
 * Fades a group of stand-alone controls in and out with the controls-visible flag, but keeps them
 * from fading in once playback has finished. A second observer on player state shows them again
 * for non-live content whenever controls are already meant to be visible.
 */
package com.naver.prismplayer.ui.pip.component

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.naver.prismplayer.player.PrismPlayerApi as Player
import com.naver.prismplayer.ui.PanelListener
import com.naver.prismplayer.ui.UiContext
import com.naver.prismplayer.ui.extensions.fadeVisibility

class StandAloneLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), PanelListener {
    override fun onOptionSelected(uiContext: UiContext) {
        uiContext.controlsVisible.observe {
            when {
                // The layout is shown only when controls are visible and playback is not FINISHED.
                // When controls are visible on a FINISHED item, the next branch hides it.
                it == true && uiContext.playerState.value != Player.PlayerState.FINISHED -> {
                    // The fade-in animates only if the view is not already visible, so a repeated
                    // true update applies with duration 0.
                    fadeVisibility(view = this, visibility = View.VISIBLE, duration = if (uiContext.animationEnabled && visibility != View.VISIBLE) {
                        uiContext.animationDuration
                    } else 0)
                }
                // Hiding happens only from VISIBLE; a GONE or INVISIBLE view falls through to
                // no-op.
                visibility == View.VISIBLE -> {
                    fadeVisibility(view = this, visibility = View.GONE, duration = if (uiContext.animationEnabled) {
                        uiContext.animationDuration
                    } else 0)
                }
                else -> {
                    // no-op
                }
            }
        }

        // This sets VISIBLE directly, with no fade and no FINISHED check, so a FINISHED update on
        // a non-live item with controls visible shows the layout. A null player skips it.
        uiContext.playerState.observe {
            if (uiContext.player?.isLive == false &&
                uiContext.controlsVisible.value == true
            ) {
                visibility = View.VISIBLE
            }
        }
    }

    override fun onOptionChanged(uiContext: UiContext) {
        // no-op
    }
}
