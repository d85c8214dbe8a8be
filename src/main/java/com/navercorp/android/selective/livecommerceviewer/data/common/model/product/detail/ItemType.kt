/*
 * Five kinds of order row, from a plain product to a branch row with no quantity.
 */
package com.navercorp.android.selective.livecommerceviewer.data.common.model.product.detail

/**
 * How an ordered item is built: a plain product, a combination of options, a priced option, a
 * supplement, or a branch row that carries no quantity or price.
 */
enum class ItemType {
    SINGLE,
    OPTIONAL,
    PRICING_OPTIONAL,
    SUPPLEMENTED,
    BRANCH
}
