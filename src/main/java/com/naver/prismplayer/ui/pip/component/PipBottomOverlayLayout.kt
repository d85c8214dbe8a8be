/*
 * Hides the bottom overlay during ads in picture-in-picture and keeps the parent's own option
 * handling.
 */
package com.naver.prismplayer.ui.pip.component

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.naver.prismplayer.ui.StreamType
import com.naver.prismplayer.ui.UiContext
import com.naver.prismplayer.ui.component.viewgroup.BottomOverlayLayout

open class PipBottomOverlayLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BottomOverlayLayout(context, attrs, defStyleAttr) {
    override fun onOptionSelected(uiContext: UiContext) {
        super.onOptionSelected(uiContext)
        // Registered after super.onOptionSelected, so the parent's setup runs first. Each stream
        // type change is re-evaluated, so any non-AD type shows the overlay again.
        uiContext.streamType.observe {
            visibility = if (it == StreamType.AD) View.GONE else View.VISIBLE
        }
    }
}
