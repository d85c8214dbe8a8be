/*
 * Each API is paired with the Korean text its log lines print.
 */
package com.navercorp.android.selective.livecommerceviewer.data.common.model.product.detail.response

/** The product purchase APIs, with the label their log lines carry. */
enum class ApiType(val label: String) {
    LOOKUP("조회"),
    GIFT("선물하기"),
    PURCHASE("구매"),
    CART("장바구니"),
    LOG_EYE("노출로그")
}
