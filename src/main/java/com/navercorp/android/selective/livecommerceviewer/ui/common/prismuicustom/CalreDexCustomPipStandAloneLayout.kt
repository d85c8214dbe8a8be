/*
 * Container for the PiP controls whose visibility follows the controlsVisible flag, fading in and
 * out with the UiContext animation settings. A second observer on player state shows it again for
 * non-live playback while controls should be visible.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common.prismuicustom

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.naver.prismplayer.ui.PanelListener
import com.naver.prismplayer.ui.UiContext
import com.naver.prismplayer.ui.extensions.fadeVisibility

class CalreDexCustomPipStandAloneLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr),
    PanelListener {

    override fun onOptionSelected(uiContext: UiContext) {
        uiContext.controlsVisible.observe {
            when {
                // The fade-in uses the animation duration only when the layout is not already
                // visible; otherwise 0.
                it -> fadeVisibility(
                    this,
                    View.VISIBLE,
                    if (uiContext.animationEnabled && visibility != View.VISIBLE) uiContext.animationDuration else 0L
                )

                // Hides only when currently visible, so repeated false values start no new fade.
                visibility == View.VISIBLE -> fadeVisibility(
                    this,
                    View.GONE,
                    if (uiContext.animationEnabled) uiContext.animationDuration else 0L
                )
            }
        }

        uiContext.playerState.observe {
            val player = uiContext.player ?: return@observe

            // Sets visibility directly with no fade; live streams are left to the controlsVisible
            // observer alone.
            if (player.isLive.not() && uiContext.controlsVisible.value) {
                visibility = View.VISIBLE
            }
        }
    }

    /**
     * Empty: this class holds no state to reset.
     */
    override fun onOptionChanged(uiContext: UiContext) {}
}
