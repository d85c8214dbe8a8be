/*
 * Writes a Rect into FrameLayout params, with its left and top becoming margins and its width()
 * and height() the size, so Rect(10, 20, 110, 80) yields margins 10 and 20 and a size of 100 by
 * 60.
 */
package com.naver.prismplayer.ui.component.multiview

import android.graphics.Rect
import android.widget.FrameLayout

internal class LayoutParamsRectApplier(private val rect: Rect) : (FrameLayout.LayoutParams) -> Unit {
    override fun invoke(it: FrameLayout.LayoutParams) {
        it.leftMargin = rect.left
        it.topMargin = rect.top
        it.width = rect.width()
        it.height = rect.height()
    }
}
