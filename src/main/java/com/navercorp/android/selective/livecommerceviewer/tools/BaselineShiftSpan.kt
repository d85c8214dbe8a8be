/*
 * A text span that moves glyphs up or down by a fixed amount. It adds that amount to the paint's
 * baselineShift for both measuring and drawing, so layout and rendering agree.
 */
package com.navercorp.android.selective.livecommerceviewer.tools

import android.text.TextPaint
import android.text.style.MetricAffectingSpan

class BaselineShiftSpan(private val baselineShift: Int) : MetricAffectingSpan() {
    override fun updateMeasureState(tp: TextPaint) {
        tp.baselineShift += baselineShift
    }

    override fun updateDrawState(ds: TextPaint?) {
        if (ds == null) {
            return
        }
        ds.baselineShift += baselineShift
    }
}
