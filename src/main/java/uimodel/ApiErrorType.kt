/*
 * Pairs each product-detail error with its title and message string resources and whether the
 * retry button shows.
 */
package uimodel

import androidx.annotation.StringRes
import res.R

/**
 * Why the product detail could not be shown, with the texts of its error layout and whether it
 * offers a retry.
 */
enum class ApiErrorType(
    @StringRes val titleRes: Int,
    @StringRes val messageRes: Int,
    val retryVisible: Boolean
) {
    /**
     * A timeout uses the general timeout message and shows retry.
     */
    TIMEOUT(R.string.product_detail_error_timeout_title, R.string.shopping_live_error_timeout, true),
    /**
     * An unsupported product hides retry.
     */
    NOT_SUPPORT_PRODUCT(R.string.product_detail_error_not_support_title, R.string.product_detail_error_not_support_message, false)
}
