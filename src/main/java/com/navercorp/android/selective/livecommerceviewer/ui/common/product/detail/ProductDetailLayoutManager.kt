/*
 * Lays the option sheet out as a vertical list that scrolls back to the top when rows are inserted
 * at the first position.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common.product.detail

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * The option sheet's list: its rows one under another. Rows that come in at its top (the option
 * groups, whose list is worked out after the rows under them) are shown, not left above the view.
 */
class ProductDetailLayoutManager(context: Context) : LinearLayoutManager(context) {
    override fun onItemsAdded(recyclerView: RecyclerView, positionStart: Int, itemCount: Int) {
        // Insertions at any other position leave the scroll position alone.
        if (positionStart == 0) scrollToPosition(0)
    }
}
