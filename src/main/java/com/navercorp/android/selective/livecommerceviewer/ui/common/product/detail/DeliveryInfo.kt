/*
 * Pairs the purchase quantity result and the delivery result shown in one delivery row. Either may
 * be null, and its data-class equals drives the delivery contents check.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common.product.detail

import com.navercorp.android.selective.livecommerceviewer.data.common.model.product.detail.response.ProductDeliveryInfoResult
import com.navercorp.android.selective.livecommerceviewer.data.common.model.product.detail.response.PurchaseQuantityInfoResult

data class DeliveryInfo(
    val purchaseQuantityInfoResult: PurchaseQuantityInfoResult?,
    val productDeliveryInfoResult: ProductDeliveryInfoResult?
)
