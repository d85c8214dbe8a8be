/*
 * A layout shown only while the live stream is stopped or has ended. Its visibility is driven
 * solely by the liveStatus observer set up when options are selected.
 */
package com.naver.prismplayer.ui.pip.component

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.naver.prismplayer.live.LiveStatus
import com.naver.prismplayer.ui.PanelListener
import com.naver.prismplayer.ui.UiContext

open class PipLiveStatusLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), PanelListener {

    override fun onOptionSelected(uiContext: UiContext) {
        uiContext.apply {
            liveStatus.observe {
                // Any other live status hides the layout again, including a status that follows
                // STOPPED.
                when (it.liveStatus) {
                    LiveStatus.STOPPED, LiveStatus.ENDED -> visibility = View.VISIBLE
                    else -> visibility = View.GONE
                }
            }
        }
    }

    /**
     * Option changes are ignored; the observer from onOptionSelected remains the only thing that
     * sets visibility.
     */
    override fun onOptionChanged(uiContext: UiContext) {
        // no-op
    }
}
