/*
 * Adds spacing pixels below every item, the last one included, and leaves the top, left and right
 * offsets as passed in.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common.product.detail

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class SpacingItemDecoration(private val spacing: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State,
    ) {
        outRect.bottom = spacing
    }
}
