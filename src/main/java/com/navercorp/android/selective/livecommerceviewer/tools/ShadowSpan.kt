/*
 * A character span that puts a shadow on the TextPaint each time its text is drawn. It changes no
 * text metrics, so applying it never moves the layout.
 */
package com.navercorp.android.selective.livecommerceviewer.tools

import android.text.TextPaint
import android.text.style.CharacterStyle
import androidx.annotation.ColorInt

/**
 * Draws the spanned text with a shadow layer of the given blur radius, offset and colour.
 */
class ShadowSpan(
    private val radius: Float,
    private val dx: Float,
    private val dy: Float,
    @ColorInt private val color: Int,
) : CharacterStyle() {
    override fun updateDrawState(tp: TextPaint) {
        // A radius of 0 clears the shadow layer instead of drawing one.
        tp.setShadowLayer(radius, dx, dy, color)
    }
}
