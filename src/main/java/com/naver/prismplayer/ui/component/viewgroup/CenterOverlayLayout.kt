package com.naver.prismplayer.ui.component.viewgroup

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import com.naver.prismplayer.ui.PanelListener
import com.naver.prismplayer.ui.UiContext

/** The overlay in a player's centre: bound to the player view's context while a player is bound. */
open class CenterOverlayLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), PanelListener {

    open fun bindUiContext(uiContext: UiContext) {}

    open fun unbindUiContext(uiContext: UiContext) {}

    override fun onOptionSelected(uiContext: UiContext) = bindUiContext(uiContext)

    override fun onOptionChanged(uiContext: UiContext) = unbindUiContext(uiContext)
}
