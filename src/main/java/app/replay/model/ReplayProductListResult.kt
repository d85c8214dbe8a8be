/*
 * Replay product list data: a creation time in milliseconds and two product lists, each possibly
 * null.
 */
package app.replay.model

import externalproduct.ExternalProductResult
import externalproduct.CalreDexProductResult

data class ReplayProductListResult(
    val createdAtMilli: Long?,
    val products: List<CalreDexProductResult>?,
    val externalProducts: List<ExternalProductResult>?
)
