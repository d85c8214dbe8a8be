/*
 * Describes what the option sheet can sell for one product, as nested response models. options
 * lists the groups. Depending on a group's ProductType, stock and price sit either on
 * OptionCombination rows, matched through optionNames with one name per group, or on each
 * ProductOptionValue. Supplements, quantity limits and delivery terms sit alongside. Every field
 * is nullable and defaults to null, so any part of the response may be absent.
 */
package com.navercorp.android.selective.livecommerceviewer.data.common.model.product.detail.response

import com.navercorp.android.selective.livecommerceviewer.data.common.model.product.detail.ProductType

/**
 * What the option sheet offers of a product.
 *
 * @property status the product's sale on the broadcast (`ONSALE` sells; anything else doesn't)
 * @property optionSupportYn the product is bought as it is, without options
 * @property options the option groups, in their order
 * @property optionCombinations for [ProductType.COMBINATION] options: each combination of values
 * @property supplements products sold along with it
 * @property quantityInfo how many one order may hold
 * @property deliveryInfo its delivery terms
 * @property cartYn whether it may be put in the cart
 * @property acceptExchangeYn whether it is bought along with its supplements (a single item then
 * shows its full row)
 */
data class ProductDetailResponse(
    val status: String? = null,
    val optionSupportYn: Boolean? = null,
    val options: List<ProductOption>? = null,
    val optionCombinations: List<OptionCombination>? = null,
    val supplements: List<SupplementOption>? = null,
    val quantityInfo: PurchaseQuantityInfoResult? = null,
    val deliveryInfo: ProductDeliveryInfoResult? = null,
    val cartYn: Boolean? = null,
    val acceptExchangeYn: Boolean? = null,
)

/** An option group: its name and values, all of one [optionType]. */
data class ProductOption(
    val optionType: ProductType? = null,
    val name: String? = null,
    val values: List<ProductOptionValue>? = null,
)

/** A value of a [ProductType.SIMPLE] option group (a combination's value has only its [name]). */
data class ProductOptionValue(
    val id: Long? = null,
    val name: String? = null,
    val stockQuantity: Int? = null,
    val todayDispatch: Boolean? = null,
)

/** A combination of option values ([optionNames], one per group), its stock and what it adds to the price. */
data class OptionCombination(
    val id: Long? = null,
    val optionNames: List<String>? = null,
    val stockQuantity: Int? = null,
    val additionalPrice: Int? = null,
    val todayDispatch: Boolean? = null,
)

/** A product sold along with this one, in its group. */
data class SupplementOption(
    val id: Long? = null,
    val groupName: String? = null,
    val name: String? = null,
    val stockQuantity: Int? = null,
    val additionalPrice: Long? = null,
)

/** Which end of the allowed quantities a refused quantity passed. */
enum class RangeBound {
    /**
     * MIN is below the lower limit of quantityInfo, MAX above the upper one.
     */
    MIN,
    MAX
}
