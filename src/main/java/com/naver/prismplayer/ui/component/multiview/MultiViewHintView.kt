/*
 * Shows a multi-view hint for GRID layouts, fading it in and then out again 3000 ms later. For
 * LIST it clears the text and stays transparent.
 */
package com.naver.prismplayer.ui.component.multiview

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.naver.prismplayer.ui.R
import com.naver.prismplayer.ui.extensions.fade
import com.naver.prismplayer.ui.listener.PlayerEventListener

open class MultiViewHintView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr), PlayerEventListener {
    override fun onMultiViewTypeChanged(type: MultiViewContainer.LayoutType) {
        val text = when (type) {
            MultiViewContainer.LayoutType.GRID -> context.getString(
                R.string.multi_view_grid_hint
            )
            MultiViewContainer.LayoutType.LIST -> ""
        }

        this.text = text
        // Resetting alpha first makes each change start the fade from invisible, and keeps empty
        // text hidden.
        alpha = 0f

        if (this.text.isNotEmpty()) {
            fade(1f)
            postDelayed({ fade(0f) }, 3000)
        }
    }

}
