/*
 * Turns product detail responses into what the option sheet shows: the delivery rows and the
 * out-of-stock flag.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common.product.detail

import com.navercorp.android.selective.livecommerceviewer.data.common.model.product.detail.response.ProductDetailResponse
import com.navercorp.android.selective.livecommerceviewer.data.common.model.product.detail.response.ProductOptionSelectResponse
import com.navercorp.android.selective.livecommerceviewer.data.common.model.product.detail.response.isPurchasable

/** The option sheet's delivery row: the product's quantity limits and delivery terms (none before it is loaded). */
class ProductOptionListMapper : (ProductDetailResponse?) -> List<DeliveryInfo> {
    /**
     * A null response yields an empty list; a loaded one yields exactly one delivery row.
     */
    override fun invoke(response: ProductDetailResponse?): List<DeliveryInfo> =
        response?.let { listOf(DeliveryInfo(it.quantityInfo, it.deliveryInfo)) }.orEmpty()
}

/** Whether the loaded product can't be ordered (not on sale, or sold out): the sheet says it is out of stock. */
class ProductEnabledMapper : (ProductOptionSelectResponse) -> Boolean {
    /**
     * The result is inverted, so true means the product cannot be bought.
     */
    override fun invoke(response: ProductOptionSelectResponse): Boolean = !response.isPurchasable()
}
