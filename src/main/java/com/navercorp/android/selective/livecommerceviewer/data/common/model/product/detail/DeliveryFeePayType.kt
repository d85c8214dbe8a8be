/*
 * ProductDeliveryInfoUtils shows the dropdown only when both values are listed.
 */
package com.navercorp.android.selective.livecommerceviewer.data.common.model.product.detail

/** Who pays the delivery fee: paid with the order, or collected on delivery. */
enum class DeliveryFeePayType {
    PREPAID,
    COLLECT
}
