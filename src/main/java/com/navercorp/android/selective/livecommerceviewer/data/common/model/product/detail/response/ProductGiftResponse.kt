package com.navercorp.android.selective.livecommerceviewer.data.common.model.product.detail.response

/** The answer to a gift request of a product on a broadcast. */
class ProductGiftResponse
