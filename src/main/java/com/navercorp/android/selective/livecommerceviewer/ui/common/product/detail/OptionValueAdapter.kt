/*
 * Lists one group's option values as OptionValueViewHolder rows, diffed by
 * DeliveryDiffUtil.productDiffCallback. OptionGroupViewHolder builds a new instance on every bind
 * and submits the group's items to it.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common.product.detail

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import app.zaltania.option.DisplayOptionItemInfo
import databinding.OptionValueBinding

class OptionValueAdapter(

    private val onItemClick: ((DisplayOptionItemInfo) -> Unit)? = null,

) : ListAdapter<DisplayOptionItemInfo, OptionValueViewHolder>(
    DeliveryDiffUtil.productDiffCallback
) {

    /**
     * Every holder gets the same onItemClick, which may be null; the holder decides which item is
     * reported.
     */
    override fun onBindViewHolder(holder: OptionValueViewHolder, position: Int) {
        val curr = getItem(position)
        holder.bind(
            data = curr,
            onItemClick = onItemClick,
        )
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = OptionValueViewHolder(
        OptionValueBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
    )
}
