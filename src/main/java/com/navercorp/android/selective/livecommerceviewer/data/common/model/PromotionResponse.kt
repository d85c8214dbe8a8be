/*
 * Holds the promotion list. withProducts swaps in a new list, and hasChanged compares lists by
 * value with the previous response; a null previous differs unless promotions is also null.
 */
package com.navercorp.android.selective.livecommerceviewer.data.common.model

/** The broadcast's promotions (`v1/promotions`), kept up to date by the socket's promotion updates. */
data class PromotionResponse(
    val promotions: List<OptionalInfo?>?,
    val userWinner: Boolean? = null,
) {
    /** The viewer has won one of the promotions. */
    fun isUserWinner(): Boolean = userWinner == true

    /**
     * Copies with the new list, keeping userWinner.
     */
    fun withProducts(promotions: List<OptionalInfo?>) = copy(promotions = promotions)

    /** True when the promotions differ from [previous]'s. */
    fun hasChanged(previous: PromotionResponse?): Boolean = promotions != previous?.promotions
}

/** One promotion, as `v1/promotions` and the socket send it. */
data class OptionalInfo(
    val productNo: Long?,
    val isPinned: Boolean?,
    val status: ProductStatus?,
    val keywords: List<String>? = null,
)

enum class ProductStatus {
    /**
     * PROGRESS is the only status defined.
     */
    PROGRESS,
}
