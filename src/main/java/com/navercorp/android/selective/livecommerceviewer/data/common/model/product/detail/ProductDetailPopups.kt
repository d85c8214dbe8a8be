/*
 * Holds the option sheet's info popups. PriceInfoPopup builds a focusable popup with the price
 * note and drops it under the anchor.
 */
package com.navercorp.android.selective.livecommerceviewer.data.common.model.product.detail

import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import com.navercorp.android.selective.livecommerceviewer.tools.utils.ResourceUtils
import res.R

/** The option sheet's notes that open over it. */
object ProductDetailPopups {

    /** What the total price holds, under the total. */
    object PriceInfoPopup {
        fun show(anchor: View): PopupWindow {
            val text = TextView(anchor.context).apply { text = ResourceUtils.getString(R.string.product_price_info) }
            // The returned window lets the caller dismiss it.
            return PopupWindow(text, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
                .apply { showAsDropDown(anchor) }
        }
    }
}
