package com.navercorp.android.selective.livecommerceviewer.data.common.model.product.detail.response

/** The answer to a purchase or cart request of a product on a broadcast. */
class ProductOrderResponse
