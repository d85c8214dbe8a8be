package com.navercorp.android.selective.livecommerceviewer.ui.common.recyclerview

import android.content.Context
import androidx.recyclerview.widget.LinearSmoothScroller

class CenterSmoothScroller(context: Context) : LinearSmoothScroller(context) {
    // Scrolls so that the center of the target view lines up with the center of the box.
    override fun calculateDtToFit(
        viewStart: Int,
        viewEnd: Int,
        boxStart: Int,
        boxEnd: Int,
        snapPreference: Int
    ): Int {
        // Example: box 0 to 100 and view 10 to 30 give middles 50 and 20, so the scroll delta is
        // 30.
        val boxMiddle = boxStart + (boxEnd - boxStart) / 2
        val viewMiddle = viewStart + (viewEnd - viewStart) / 2
        return boxMiddle - viewMiddle
    }
}
