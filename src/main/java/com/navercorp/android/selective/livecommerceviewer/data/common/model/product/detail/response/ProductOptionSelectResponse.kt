package com.navercorp.android.selective.livecommerceviewer.data.common.model.product.detail.response

import com.navercorp.android.selective.livecommerceviewer.data.common.model.product.detail.ChannelType
import com.navercorp.android.selective.livecommerceviewer.data.common.model.product.detail.DeliveryMethodType

/**
 * The shopping options of a product on a broadcast (`v1/broadcasts/{broadcastId}/products/{productKey}/shopping`):
 * the product's sale ([id] is its channel product number, [price] its sale price) and its [productDetail].
 */
data class ProductOptionSelectResponse(
    val id: Long? = null,
    val productKey: String? = null,
    val productName: String? = null,
    val price: Int? = null,
    val productDetail: ProductDetailResponse? = null,
    val merchantNo: String? = null,
    val naverPaySellerNo: Long? = null,
    val channelNo: Long? = null,
    val channelType: ChannelType? = null,
    val naSiteId: String? = null,
    val deliveryMethodType: DeliveryMethodType? = null,
    val category: Category? = null,
    val benefitsView: BenefitsView? = null,
    val benefitsPolicy: BenefitsPolicy? = null,
    val mobileBenefitsPolicy: MobileBenefitsPolicy? = null,
    val extraData: ExtraData? = null,
    val extras: String? = null,
)
