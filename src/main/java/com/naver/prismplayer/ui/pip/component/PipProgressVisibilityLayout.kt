/*
 * A frame layout whose children appear only when the picture-in-picture progress value reaches 1,
 * and disappear below it.
 */
package com.naver.prismplayer.ui.pip.component

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.naver.prismplayer.ui.PanelListener
import com.naver.prismplayer.ui.UiContext

@Deprecated(message = "Deprecated 2.11" , replaceWith = ReplaceWith(expression = "ReactiveVisibilityLayout"))
open class PipProgressVisibilityLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0

) : FrameLayout(context, attrs, defStyleAttr), PanelListener {

    override fun onOptionSelected(uiContext: UiContext) {
        uiContext.progress.observe {
            visibility = when {
                // The threshold is inclusive: 1.0 shows the layout, while 0.99 hides it. This is a
                // plain Float compare, not the BigDecimal check used in PipAdProgressBar.
                it >= 1F -> View.VISIBLE
                else -> View.GONE
            }
        }
    }

    /**
     * Option changes leave the progress observer as it is.
     */
    override fun onOptionChanged(uiContext: UiContext) {
        // no-op
    }
}
