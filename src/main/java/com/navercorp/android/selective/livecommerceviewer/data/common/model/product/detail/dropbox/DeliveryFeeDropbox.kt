/*
 * Builds the pay-type popup for the delivery fee. show() lays out a prepaid row and then a collect
 * row, marks the row matching deliveryFeePrepaid as selected, and reports each tap together with
 * the popup.
 */
package com.navercorp.android.selective.livecommerceviewer.data.common.model.product.detail.dropbox

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.navercorp.android.selective.livecommerceviewer.data.common.model.product.detail.response.ProductDeliveryInfoResult
import com.navercorp.android.selective.livecommerceviewer.data.common.model.product.detail.response.ProductDeliveryInfoUtils

/**
 * The drop-down under the delivery fee where the buyer picks paying it now or on delivery; the
 * current choice shows selected.
 */
class DeliveryFeeDropbox(
    private val deliveryFeePrepaid: Boolean,
    private val deliveryInfo: ProductDeliveryInfoResult?,
    private val onDeliveryFeePayTypeChanged: (window: PopupWindow?, isPrepaid: Boolean) -> Unit
) {
    fun show(anchor: View): PopupWindow {
        val list = LinearLayout(anchor.context).apply { orientation = LinearLayout.VERTICAL }
        val window = PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        // Prepaid comes first and collect second, and this order is the row order on screen.
        listOf(true, false).forEach { isPrepaid ->
            list.addView(TextView(anchor.context).apply {
                text = ProductDeliveryInfoUtils.deliveryFeeDropboxText(deliveryInfo, isPrepaid)
                // Exactly one row is selected, since deliveryFeePrepaid matches one of the two
                // values.
                isSelected = isPrepaid == deliveryFeePrepaid
                // The window is passed rather than dismissed here, so closing it after a pick is
                // the callback's job.
                setOnClickListener { onDeliveryFeePayTypeChanged(window, isPrepaid) }
            })
        }
        window.showAsDropDown(anchor)
        return window
    }
}
