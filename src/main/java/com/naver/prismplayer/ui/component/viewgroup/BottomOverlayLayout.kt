/*
 * Holds the UiContext between onOptionSelected and onOptionChanged so that subclasses can read it
 * through uiContext. It is null whenever no context is bound.
 */
package com.naver.prismplayer.ui.component.viewgroup

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import com.naver.prismplayer.ui.PanelListener
import com.naver.prismplayer.ui.UiContext

/** The player's bottom controls row; it keeps the context it is given. */
open class BottomOverlayLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), PanelListener {

    protected var uiContext: UiContext? = null

    override fun onOptionSelected(uiContext: UiContext) {
        this.uiContext = uiContext
    }

    override fun onOptionChanged(uiContext: UiContext) {
        // Unbinding drops the reference, so subclass code has to handle a null context.
        this.uiContext = null
    }
}
