/*
 * Decides whether stock and price sit on OptionCombination rows or on each value.
 */
package com.navercorp.android.selective.livecommerceviewer.data.common.model.product.detail

/** How a product's options are sold: each combination of values with its own stock and price, or each value alone. */
enum class ProductType {
    COMBINATION,
    SIMPLE
}
