/*
 * Watches global layout passes on the window's decor view from the moment of construction until
 * stop() is called. Each pass compares the visible frame height with the height from the previous
 * pass and reports keyboard shown or hidden through keyboardListener.
 */
package com.navercorp.android.selective.livecommerceviewer.tools

import android.graphics.Rect
import android.view.ViewTreeObserver
import android.view.Window

/**
 * 키보드 표출을 감지하는 클래스입니다.
 */
class KeyboardVisibilityDetector(
    private var lastVisibleHeight: Int,
    private val window: Window,
    private val keyboardListener: ((Boolean) -> Unit)? = null,
) {
    private val visibleFrame = Rect()
    private val layoutListener = ViewTreeObserver.OnGlobalLayoutListener { onGlobalLayout() }

    init {
        window.decorView.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
    }

    private fun onGlobalLayout() {
        window.decorView.getWindowVisibleDisplayFrame(visibleFrame)
        val visibleHeight = visibleFrame.height()
        // A stored height of 0 skips the comparison, so only the new height is recorded. A change
        // of 150 px or less reports nothing. For example, 2000 to 1200 is a drop of 800 and
        // reports true.
        if (lastVisibleHeight != 0) {
            if (lastVisibleHeight > visibleHeight + KEYBOARD_THRESHOLD_PX) {
                val totalHeight = window.decorView.height
                val keyboardHeight = totalHeight - visibleFrame.bottom
                keyboardListener?.invoke(true)
            } else if (lastVisibleHeight + KEYBOARD_THRESHOLD_PX < visibleHeight) {
                keyboardListener?.invoke(false)
            }
        }
        lastVisibleHeight = visibleHeight
    }

    fun stop() {
        window.decorView.viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
    }

    companion object {
        private const val KEYBOARD_THRESHOLD_PX = 150
    }
}
