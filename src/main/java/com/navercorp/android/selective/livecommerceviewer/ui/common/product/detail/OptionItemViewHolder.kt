/*
 * Common base for both quantity row holders, so OptionItemAdapter can bind either kind through one
 * bind signature that carries the option-id list and quantity callbacks.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common.product.detail

import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import app.zaltania.option.ProductOptionCompleteInfo

abstract class OptionItemViewHolder(binding: ViewBinding) :
    RecyclerView.ViewHolder(binding.root) {
    abstract fun bind(
        data: ProductOptionCompleteInfo,
        onGroupSelected: ((List<Long>) -> Unit)? = null,
        onQuantityChanged: ((List<Long>, Int) -> Unit)? = null,
    )
}
