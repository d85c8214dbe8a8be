/*
 * Process-wide tracker that works out soft keyboard visibility and height from window insets. It
 * posts a KeyboardVisibility event on the EventBus when either one changes. Callers feed it insets
 * through checkKeyboardVisibility, and readers query isKeyboardVisible and keyboardHeight.
 */
package com.navercorp.android.selective.livecommerceviewer.tools

import androidx.core.view.WindowInsetsCompat
import eventbus.EventBus
import logging.DebugLogger

object KeyboardHelper {
    private const val LOG_TAG = "CalreDexViewerKeyboardHelper"

    private var keyboardVisible: Boolean = false

    /**
     * Holds the last height seen while the keyboard was visible; hiding the keyboard does not
     * reset it to zero.
     */
    var keyboardHeight: Int = 0
        private set

    fun checkKeyboardVisibility(windowInsets: WindowInsetsCompat) {

        val imeInsets = windowInsets.getInsets(WindowInsetsCompat.Type.ime())
        val navigationBarsInsets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
        val isVisible = windowInsets.isVisible(WindowInsetsCompat.Type.ime())
        // The IME inset includes the system bars, so subtract them to get the keyboard's own height
        val keyboardHeight = windowInsets.getInsets(WindowInsetsCompat.Type.ime()).bottom -
                windowInsets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom

        DebugLogger.debug(
            LOG_TAG,
            "checkKeyboardVisibility > " +
                "isVisible:$isVisible > " +
                "keyboardHeight:$keyboardHeight > " +
                "first:${imeInsets.bottom} > " +
                "second:${navigationBarsInsets.bottom}"
        )

        // Fires when visibility flips, or when the height changes while the keyboard is shown. For
        // example, ime bottom 900 minus bars 120 gives 780, which differs from a stored 700.
        // Height changes while hidden post nothing.
        if (keyboardVisible != isVisible || (isVisible && this.keyboardHeight != keyboardHeight)) {
            this.keyboardVisible = isVisible
            if (isVisible) {
                this.keyboardHeight = keyboardHeight
            }
            notifyKeyboardVisibilityChanged(isVisible)
        }
    }

    val isKeyboardVisible: Boolean
        get() = keyboardVisible

    private fun notifyKeyboardVisibilityChanged(visible: Boolean) {
        EventBus.post(KeyboardVisibility(visible))
    }

    data class KeyboardVisibility (
        val isVisible: Boolean
    )
}
