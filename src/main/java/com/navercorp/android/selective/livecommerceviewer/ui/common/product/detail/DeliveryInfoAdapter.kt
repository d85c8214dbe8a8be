/*
 * Adapts a list of DeliveryInfo entries to DeliveryViewHolder rows, diffing them with
 * deliveryDiffCallback. The prepaid callback given here is handed to every holder this adapter
 * creates, so all rows report pay-type changes to the same action.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common.product.detail

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import databinding.DeliveryInfoBinding

class DeliveryInfoAdapter(
    private val onChangeDeliveryFeePayTypeIsPrepaidAction: ((Boolean) -> Unit)
) : ListAdapter<DeliveryInfo, DeliveryViewHolder>(DeliveryDiffUtil.deliveryDiffCallback) {

    override fun onBindViewHolder(
        holder: DeliveryViewHolder,
        position: Int
    ) {
        holder.bind(getItem(position))
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): DeliveryViewHolder {
        // The view is inflated without attaching it to parent; the RecyclerView attaches it.
        return DeliveryViewHolder(
            binding = DeliveryInfoBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            ),
            onChangeDeliveryFeePayTypeIsPrepaidAction = onChangeDeliveryFeePayTypeIsPrepaidAction
        )
    }
}
