package com.navercorp.android.selective.livecommerceviewer.data.common.model.product.detail.response

/** The shopping options of a product on a broadcast (`v1/broadcasts/{broadcastId}/products/{productKey}/shopping`). */
class ProductOptionSelectResponse
