/*
 * Maps the panel callbacks onto the bindUiContext and unbindUiContext hooks and adds an onStart
 * call after every bind. None of the hooks does anything unless a subclass overrides it.
 */
package com.naver.prismplayer.ui.component.viewgroup

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import com.naver.prismplayer.ui.PanelListener
import com.naver.prismplayer.ui.UiContext
import com.naver.prismplayer.ui.listener.PlayerEventListener

/**
 * The overlay in a player's centre: bound to the player view's context while a player is bound,
 * started ([onStart]) right after, and told when the media finishes ([onFinished]).
 */
open class CenterOverlayLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), PanelListener, PlayerEventListener {

    open fun bindUiContext(uiContext: UiContext) {}

    open fun unbindUiContext(uiContext: UiContext) {}

    open fun onStart() {}

    override fun onOptionSelected(uiContext: UiContext) {
        // bindUiContext runs before onStart, so work begun in onStart can rely on the context
        // already being stored.
        bindUiContext(uiContext)
        onStart()
    }

    override fun onOptionChanged(uiContext: UiContext) = unbindUiContext(uiContext)
}
