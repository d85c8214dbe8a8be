/*
 * Renders one delivery row. bind copies the quantity and delivery results into fields, sets which
 * views show, fills their text and wires the fee dropbox. Tapping the dropbox value opens a
 * DeliveryFeeDropbox seeded with the current pay type. The chosen option comes back through
 * onClickDeliveryFeeDropbox, which stores the choice, refreshes the label, forwards it to the
 * adapter's action and dismisses the popup. deliveryFeePrepaid is the one piece of state that
 * outlives a bind call.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common.product.detail

import android.widget.PopupWindow
import androidx.recyclerview.widget.RecyclerView
import com.navercorp.android.selective.livecommerceviewer.data.common.model.product.detail.dropbox.DeliveryFeeDropbox
import com.navercorp.android.selective.livecommerceviewer.data.common.model.product.detail.response.ProductDeliveryInfoResult
import com.navercorp.android.selective.livecommerceviewer.data.common.model.product.detail.response.ProductDeliveryInfoUtils
import com.navercorp.android.selective.livecommerceviewer.data.common.model.product.detail.response.PurchaseQuantityInfoResult
import com.navercorp.android.selective.livecommerceviewer.data.common.model.product.detail.response.PurchaseQuantityInfoUtils
import com.navercorp.android.selective.livecommerceviewer.tools.extension.setClickListener
import com.navercorp.android.selective.livecommerceviewer.tools.extension.setVisible
import logging.Logger
import databinding.DeliveryInfoBinding

class DeliveryViewHolder(
    private val binding: DeliveryInfoBinding,
    private val onChangeDeliveryFeePayTypeIsPrepaidAction: ((Boolean) -> Unit)
) : RecyclerView.ViewHolder(binding.root) {

    private var quantityInfo: PurchaseQuantityInfoResult? = null
    private var deliveryInfo: ProductDeliveryInfoResult? = null
    /**
     * Holds the chosen pay type and starts as prepaid. bind never resets it, so a recycled holder
     * keeps the last choice made on it.
     */
    private var deliveryFeePrepaid: Boolean = true

    fun bind(item: DeliveryInfo) {
        // Missing results are only logged. Binding still goes on and passes the nulls to the
        // helpers below.
        if (item.purchaseQuantityInfoResult == null || item.productDeliveryInfoResult == null) {
            Logger.warn(TAG, "CalreDexViewerProductDetailDeliveryViewHolder > bind" +
                " > purchaseQuantityInfoResult = ${item.purchaseQuantityInfoResult}" +
                ", productDeliveryInfoResult = ${item.productDeliveryInfoResult}"
            )
        }
        quantityInfo = item.purchaseQuantityInfoResult
        deliveryInfo = item.productDeliveryInfoResult

        // Visibility is set first, then the text, then the listener. All three read the fields
        // assigned just above.
        updateVisibility(binding)
        bindDeliveryInfo(binding)
        setDropboxClickListener(binding)

        // quantityInfo is cleared once the views are filled. deliveryInfo stays set, because the
        // dropbox and its callback read it later.
        quantityInfo = null
    }

    private fun bindDeliveryInfo(binding: DeliveryInfoBinding) {
        with(binding) {
            tvPurchaseQuantity.text = PurchaseQuantityInfoUtils.quantityText(quantityInfo)
            tvDeliveryFeeValue.text = ProductDeliveryInfoUtils.deliveryFeeText(deliveryInfo)
            // The dropbox label depends on both the delivery result and the stored pay type, so a
            // rebind shows the last choice.
            tvDeliveryFeeDropboxValue.text = ProductDeliveryInfoUtils.deliveryFeeDropboxText(
                deliveryInfo,
                deliveryFeePrepaid
            )
            tvDeliveryFeeDesc.text = ProductDeliveryInfoUtils.deliveryFeeDescText(deliveryInfo)
            tvRegionalDeliveryAreaFeeDesc.text = ProductDeliveryInfoUtils.regionalDeliveryAreaFeeDescText(deliveryInfo)
            tvDifferentialDeliveryFeeByArea.text = deliveryInfo?.differentialFeeText
        }
    }

    private fun updateVisibility(binding: DeliveryInfoBinding) {
        with(binding) {
            groupPurchaseQuantity.setVisible(PurchaseQuantityInfoUtils.isQuantityVisible(quantityInfo))

            // The fee label shows whenever a delivery result exists. Each value and group below is
            // decided by its own helper check.
            tvDeliveryFee.setVisible(deliveryInfo != null)
            tvDeliveryFeeValue.setVisible(ProductDeliveryInfoUtils.isDeliveryFeeVisible(deliveryInfo))
            tvDeliveryFeeDropboxValue.setVisible(ProductDeliveryInfoUtils.isDeliveryFeeDropboxVisible(deliveryInfo))
            groupDeliveryFeeCondition.setVisible(ProductDeliveryInfoUtils.isDeliveryFeeConditionVisible(deliveryInfo))
            tvRegionalDeliveryAreaFeeDesc.setVisible(ProductDeliveryInfoUtils.isRegionalDeliveryAreaFeeDescVisible(deliveryInfo))
            tvDifferentialDeliveryFeeByArea.setVisible(ProductDeliveryInfoUtils.isDifferentialDeliveryFeeByAreaVisible(deliveryInfo))
            tvRegionalDeliveryAreaFee.setVisible(ProductDeliveryInfoUtils.isRegionalDeliveryAreaFeeVisible(deliveryInfo))
            groupInstallationFee.setVisible(ProductDeliveryInfoUtils.isInstallationFeeVisible(deliveryInfo))
        }
    }

    private fun setDropboxClickListener(binding: DeliveryInfoBinding) {
        binding.tvDeliveryFeeDropboxValue.setClickListener {
            showDeliveryFeeDropbox()
        }
    }

    private fun showDeliveryFeeDropbox() {
        // The dropbox receives deliveryInfo and the pay type as they are at tap time, and it
        // receives this holder's method as its result callback.
        DeliveryFeeDropbox(
            deliveryFeePrepaid = deliveryFeePrepaid,
            deliveryInfo = deliveryInfo,
            onDeliveryFeePayTypeChanged = ::onClickDeliveryFeeDropbox
        ).show(binding.tvDeliveryFeeDropboxValue)
    }

    private fun onClickDeliveryFeeDropbox(
        window: PopupWindow?,
        isPrepaid: Boolean
    ) {
        // The label is updated straight away instead of waiting for a rebind, and then the
        // adapter's action is notified. dismiss is skipped when no window is given.
        deliveryFeePrepaid = isPrepaid
        binding.tvDeliveryFeeDropboxValue.text = ProductDeliveryInfoUtils.deliveryFeeDropboxText(deliveryInfo, isPrepaid)
        onChangeDeliveryFeePayTypeIsPrepaidAction.invoke(isPrepaid)
        window?.dismiss()
    }

    companion object {
        /**
         * Exposes the private log tag to code outside this class.
         */
        val tag: String get() = TAG

        private val TAG: String = DeliveryViewHolder::class.java.simpleName
    }
}
