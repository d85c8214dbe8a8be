/*
 * Extends the position text view so that it hides itself whenever the time-machine flag is off. It
 * keeps the UiContext from onOptionSelected and checks isTimeMachine both on every time update and
 * on every liveStatus change.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common.prismuicustom

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.naver.prismplayer.ui.UiContext
import com.naver.prismplayer.ui.component.TimeMachinePositionTextView

class CalreDexCustomTimeMachinePositionTextView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : TimeMachinePositionTextView(context, attrs, defStyleAttr) {

    private var uiContext: UiContext? = null
    override fun onTimeChanged(currentPosition: Long, duration: Long) {
        super.onTimeChanged(currentPosition, duration)
        // A null context or a null flag counts as false, so before onOptionSelected every time
        // update hides the view.
        if (!(uiContext?.isTimeMachine?.value ?: false)) {
            visibility = View.GONE
        }
    }

    override fun onOptionSelected(uiContext: UiContext) {
        super.onOptionSelected(uiContext)
        this.uiContext = uiContext

        // 타임머신 미사용 시 gone
        uiContext.liveStatus.observe {
            // The flag is read again on each live status change, rather than taken once when the
            // option is selected.
            if (!uiContext.isTimeMachine.value) {
                visibility = View.GONE
            }
        }
    }
}
