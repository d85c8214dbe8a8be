package com.navercorp.android.selective.livecommerceviewer.data.common.model.product.detail.response

/** The answer to a purchase or cart request of a product on a broadcast: the page that goes on with it. */
data class ProductOrderResponse(val url: String?)
