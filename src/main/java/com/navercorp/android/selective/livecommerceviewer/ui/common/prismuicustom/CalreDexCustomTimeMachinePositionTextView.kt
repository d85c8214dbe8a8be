package com.navercorp.android.selective.livecommerceviewer.ui.common.prismuicustom

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.naver.prismplayer.ui.l_2
import com.naver.prismplayer.ui.component.TimeMachinePositionTextView

class CalreDexCustomTimeMachinePositionTextView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : TimeMachinePositionTextView(context, attrs, defStyleAttr) {

    private var uiContext: l_2? = null
    override fun T(currentPosition: Long, duration: Long) {
        super.T(currentPosition, duration)
        // A null context counts as time machine disabled, so each position update keeps the view
        // hidden.
        if (!(uiContext?.X()?.e() ?: false)) {
            visibility = View.GONE
        }
    }

    override fun c(uiContext: l_2) {
        super.c(uiContext)
        this.uiContext = uiContext

        // 타임머신 미사용 시 gone
        uiContext.L().j {
            // Only ever hides the view here; making it visible again is left to the base class.
            if (!uiContext.X().e()) {
                visibility = View.GONE
            }
        }
    }
}
