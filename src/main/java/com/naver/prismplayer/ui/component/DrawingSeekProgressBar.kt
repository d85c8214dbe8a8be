/*
 * Forwards every progress change of an ordinary seek bar, with its fromUser flag, as
 * onDrawingSeekProgress calls to the listeners of the UiContext bound at that moment. While no
 * context is bound, the changes are dropped.
 */
package com.naver.prismplayer.ui.component

import android.content.Context
import android.util.AttributeSet
import android.widget.SeekBar
import androidx.appcompat.widget.AppCompatSeekBar
import com.naver.prismplayer.ui.PanelListener
import com.naver.prismplayer.ui.UiContext

/** A seek bar whose every progress change is told to the UI event listeners. */
open class DrawingSeekProgressBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = androidx.appcompat.R.attr.seekBarStyle
) : AppCompatSeekBar(context, attrs, defStyleAttr), PanelListener {
    private var uiContext: UiContext? = null

    init {
        // The bar installs its own change listener here, so a caller that sets another one
        // replaces this forwarding.
        setOnSeekBarChangeListener(object : OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                uiContext?.notifyEventListeners {
                    onDrawingSeekProgress(this@DrawingSeekProgressBar, progress, fromUser)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
    }

    override fun onOptionSelected(uiContext: UiContext) {
        this.uiContext = uiContext
    }

    override fun onOptionChanged(uiContext: UiContext) {
        // Unbinding clears the context, so later changes reach no listener.
        this.uiContext = null
    }
}
