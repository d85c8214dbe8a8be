/*
 * Shows the chosen option entries with quantity controls and picks one of two row layouts per
 * item. getItemViewType sorts each item into PromotionWinnerType.SIMPLE or NORMAL, and
 * onCreateViewHolder maps that ordinal to QuantityViewHolder or QuantityViewHolder2.
 * onBindViewHolder then binds either kind through the shared OptionItemViewHolder.bind with both
 * callbacks.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common.product.detail

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import app.zaltania.option.ProductOptionCompleteInfo
import com.navercorp.android.selective.livecommerceviewer.data.common.model.product.detail.ItemType
import databinding.ItemQuantityBinding
import databinding.QuantityBinding

class OptionItemAdapter(

    private val onGroupSelected: ((List<Long>) -> Unit)? = null,
    private val onQuantityChanged: ((List<Long>, Int) -> Unit)? = null,

    ) : ListAdapter<ProductOptionCompleteInfo, OptionItemViewHolder>(
    DeliveryDiffUtil.quantityDiffCallback,
) {

    override fun onBindViewHolder(holder: OptionItemViewHolder, position: Int) {
        holder.bind(
            data = getItem(position),
            onGroupSelected = onGroupSelected,
            onQuantityChanged = onQuantityChanged,
        )
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OptionItemViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        // Any view type other than the SIMPLE ordinal, NORMAL included, gets QuantityViewHolder2
        // with QuantityBinding.
        return if (viewType == PromotionWinnerType.SIMPLE.ordinal) {
            QuantityViewHolder(
                ItemQuantityBinding.inflate(
                    layoutInflater,
                    parent,
                    false
                )
            )
        } else {
            QuantityViewHolder2(
                QuantityBinding.inflate(
                    layoutInflater,
                    parent,
                    false
                )
            )
        }
    }

    override fun getItemViewType(position: Int): Int {
        val data = getItem(position)
        // SIMPLE is chosen only when supplements are unsupported and itemType is SINGLE. For
        // example, a SINGLE item with isSupportSupplements true still yields NORMAL.
        return if (!data.isSupportSupplements && data.itemType == ItemType.SINGLE)
            PromotionWinnerType.SIMPLE.ordinal
        else
            PromotionWinnerType.NORMAL.ordinal
    }

}
