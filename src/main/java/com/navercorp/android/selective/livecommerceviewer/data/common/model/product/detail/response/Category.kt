package com.navercorp.android.selective.livecommerceviewer.data.common.model.product.detail.response

/** Part of the product detail response that an order hands back to the server as it came. */
class Category
