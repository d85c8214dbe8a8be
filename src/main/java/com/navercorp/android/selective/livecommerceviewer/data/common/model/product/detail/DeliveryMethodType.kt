/*
 * The two fixed ways an order reaches the buyer.
 */
package com.navercorp.android.selective.livecommerceviewer.data.common.model.product.detail

/** How an order is delivered; its values come from the product detail response. */
enum class DeliveryMethodType {
    DELIVERY,
    VISIT_RECEIPT
}
