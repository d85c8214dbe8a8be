/*
 * Holds a product's per-order quantity limits and turns them into the option sheet's limit line.
 * isQuantityVisible and quantityText always agree: the text is empty exactly when the line is
 * hidden, because both treat a minimum of one or less as no minimum.
 */
package com.navercorp.android.selective.livecommerceviewer.data.common.model.product.detail.response

import com.navercorp.android.selective.livecommerceviewer.tools.extension.formatWithCommas
import com.navercorp.android.selective.livecommerceviewer.tools.utils.ResourceUtils
import res.R

/**
 * How many of a product one order may hold, from the product's detail.
 *
 * @property minQuantity the fewest one order takes (1 when absent)
 * @property maxQuantity the most one order takes (no limit when absent)
 */
data class PurchaseQuantityInfoResult(
    val minQuantity: Int? = null,
    val maxQuantity: Int? = null
)

/** The option sheet's purchase-quantity line. */
object PurchaseQuantityInfoUtils {

    /** Shown only when the order is limited: a minimum above one or any maximum. */
    fun isQuantityVisible(info: PurchaseQuantityInfoResult?): Boolean =
        info != null && ((info.minQuantity ?: 1) > 1 || info.maxQuantity != null)

    fun quantityText(info: PurchaseQuantityInfoResult?): String {
        // A minimum of one or less is dropped, since one is the default anyway.
        val min = info?.minQuantity?.takeIf { it > 1 }
        val max = info?.maxQuantity
        return when {
            // Both bounds go into one string, for example minimum 2 and maximum 10, each formatted
            // by formatWithCommas.
            min != null && max != null -> ResourceUtils.getString(
                R.string.purchase_quantity_min_max, min.toLong().formatWithCommas(), max.toLong().formatWithCommas()
            )
            min != null -> ResourceUtils.getString(R.string.purchase_quantity_min, min.toLong().formatWithCommas())
            max != null -> ResourceUtils.getString(R.string.purchase_quantity_max, max.toLong().formatWithCommas())
            else -> ""
        }
    }
}
