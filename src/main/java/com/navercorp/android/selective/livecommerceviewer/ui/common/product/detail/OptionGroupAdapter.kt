/*
 * Feeds a list of option groups into OptionGroupViewHolder rows, diffed by
 * DeliveryDiffUtil.optionDiffCallback. The two optional callbacks are stored once and handed
 * unchanged to each holder on every bind: value clicks go to onOptionValueClick, and row clicks go
 * to onSelectedIndexChanged.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common.product.detail

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import app.zaltania.option.DisplayOptionGroupInfo
import app.zaltania.option.DisplayOptionItemInfo
import databinding.OptionGroupBinding

/**
 * onSelectedIndexChanged receives each group's regOrder on click, not the adapter position.
 */
class OptionGroupAdapter(

    private val onOptionValueClick: ((DisplayOptionItemInfo) -> Unit)? = null,

    private val onSelectedIndexChanged: ((Int) -> Unit)? = null,

    ) : ListAdapter<DisplayOptionGroupInfo, OptionGroupViewHolder>(
    DeliveryDiffUtil.optionDiffCallback
) {
    /**
     * Passes the callbacks on every bind, so a recycled holder gets this adapter's callbacks
     * together with its new group.
     */
    override fun onBindViewHolder(holder: OptionGroupViewHolder, position: Int) {
        holder.bind(
            optionGroupInfo = getItem(position),
            onOptionValueClick = onOptionValueClick,
            onGroupClick = onSelectedIndexChanged,
        )
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = OptionGroupViewHolder(
        OptionGroupBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
    )
}
