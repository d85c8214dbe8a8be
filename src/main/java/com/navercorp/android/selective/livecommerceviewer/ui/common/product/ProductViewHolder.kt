/*
 * Represents a row of the broadcast's own products as a RecyclerItem. Inflation binds the shared
 * external product layout, and binding is handed to a new ExternalProductItem built from the same
 * product and listener. The companion's DiffUtil callback compares whole items.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common.product

import android.view.View
import androidx.recyclerview.widget.DiffUtil
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerProductInfo
import com.navercorp.android.selective.livecommerceviewer.ui.common.recyclerview.ItemViewHolder
import com.navercorp.android.selective.livecommerceviewer.ui.common.recyclerview.RecyclerItem
import databinding.ExternalProductItemBinding
import resources.ChatStrings

/**
 * A row of the broadcast's own products (the list without external products), shown over the
 * product item layout the way [ExternalProductItem] shows it.
 */
data class ProductViewHolder(
    val productInfo: CalreDexViewerProductInfo?,
    private val eventListener: ProductUiEventListener? = null,
) : RecyclerItem<ExternalProductItemBinding>(ChatStrings.ViewType.EXTERNAL_PRODUCT) {

    /**
     * A new ExternalProductItem is built on every bind, so the two row types cannot drift apart in
     * binding or click handling.
     */
    override fun onBindItem(holder: ItemViewHolder, binding: ExternalProductItemBinding, position: Int) =
        ExternalProductItem(productInfo, eventListener).onBindItem(holder, binding, position)

    override fun inflateBinding(view: View, viewType: Int): ExternalProductItemBinding =
        ExternalProductItemBinding.bind(view)

    companion object {
        // Returns the same callback as itemCallback().
        fun create() = itemCallback()

        /** Rows match only when the items are equal, so a changed product comes in as a new row. */
        fun itemCallback() = object : DiffUtil.ItemCallback<RecyclerItem<*>>() {
            // As a data class, equality covers both productInfo and eventListener.
            override fun areItemsTheSame(oldItem: RecyclerItem<*>, newItem: RecyclerItem<*>): Boolean =
                oldItem == newItem

            override fun areContentsTheSame(oldItem: RecyclerItem<*>, newItem: RecyclerItem<*>): Boolean =
                oldItem == newItem
        }
    }
}
