/*
 * Supplies the DiffUtil item callbacks that ListAdapter lists in this package use to match old and
 * new entries. Each callback pairs an identity key, checked by areItemsTheSame, with an
 * equals-based contents check. A row whose key matches but whose data differs is rebound in place
 * rather than removed and reinserted.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common.product.detail

import androidx.recyclerview.widget.DiffUtil
import app.zaltania.option.DisplayOptionGroupInfo
import app.zaltania.option.DisplayOptionItemInfo
import app.zaltania.option.ProductOptionCompleteInfo

object DeliveryDiffUtil {

    val productDiffCallback = object: DiffUtil.ItemCallback<DisplayOptionItemInfo>() {
        override fun areContentsTheSame(oldItem: DisplayOptionItemInfo, newItem: DisplayOptionItemInfo): Boolean {
            return oldItem == newItem
        }

        override fun areItemsTheSame(oldItem: DisplayOptionItemInfo, newItem: DisplayOptionItemInfo): Boolean {
            // Option items are matched by optionName, so two entries with the same name count as
            // the same row.
            return oldItem.optionName == newItem.optionName
        }
    }

    val optionDiffCallback = object: DiffUtil.ItemCallback<DisplayOptionGroupInfo>() {
        override fun areContentsTheSame(oldItem: DisplayOptionGroupInfo, newItem: DisplayOptionGroupInfo): Boolean {
            return oldItem == newItem
        }

        override fun areItemsTheSame(oldItem: DisplayOptionGroupInfo, newItem: DisplayOptionGroupInfo): Boolean {
            return oldItem.title == newItem.title
        }
    }

    val quantityDiffCallback = object: DiffUtil.ItemCallback<ProductOptionCompleteInfo>() {
        override fun areContentsTheSame(oldItem: ProductOptionCompleteInfo, newItem: ProductOptionCompleteInfo): Boolean {
            return oldItem == newItem
        }

        override fun areItemsTheSame(oldItem: ProductOptionCompleteInfo, newItem: ProductOptionCompleteInfo): Boolean {
            // optionId is a List<Long>, so == compares the ids element by element.
            return oldItem.optionId == newItem.optionId
        }
    }

    val deliveryDiffCallback = object: DiffUtil.ItemCallback<DeliveryInfo>() {
        override fun areContentsTheSame(oldItem: DeliveryInfo, newItem: DeliveryInfo): Boolean {
            return oldItem == newItem
        }

        override fun areItemsTheSame(oldItem: DeliveryInfo, newItem: DeliveryInfo): Boolean {
            // Any old and new delivery entries count as the same item. Replacing the delivery
            // entry therefore shows as a content change, and areContentsTheSame decides whether
            // the row is rebound.
            return true
        }
    }
}
