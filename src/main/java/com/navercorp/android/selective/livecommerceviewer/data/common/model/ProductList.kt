/*
 * Merges one product into a promotion response, matching by productNo, and returns the resulting
 * state through withProducts.
 */
package com.navercorp.android.selective.livecommerceviewer.data.common.model

fun upsertProduct(
    state: PromotionResponse?,
    product: OptionalInfo?,
): PromotionResponse? {
    // A null product leaves the state as it is, even when the state is also null.
    if (product == null) return state

    if (state == null) return PromotionResponse(
        promotions = listOf(product)
    )

    val currentProducts = state.promotions ?: return state.withProducts(listOf(product))

    // Only products with a known product number can match an existing entry
    val existingIndex =
        currentProducts.indexOfFirst { it?.productNo != null && it?.productNo == product.productNo }

    val newProducts = if (existingIndex != -1) {
        val isPinned = product.isPinned ?: false

        // A pinned product that matches is taken out of the list and not put back.
        if (isPinned) {
            currentProducts.filter { it?.productNo != product.productNo }
        } else {
            currentProducts.map {
                if (it?.productNo == product.productNo) product else it
            }
        }
    } else {
        // No match, so the product is added to copied elements; the set drops equal duplicates and
        // keeps insertion order.
        currentProducts.map { it?.copy() }.toMutableSet()
            .apply { add(product) }.toList()
    }

    return state.withProducts(newProducts)
}

/**
 * False for a null receiver or any status other than PROGRESS.
 */
fun OptionalInfo?.isInProgress() = this?.status == ProductStatus.PROGRESS
