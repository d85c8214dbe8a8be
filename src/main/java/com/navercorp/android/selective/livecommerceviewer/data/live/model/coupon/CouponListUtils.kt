/*
 * Validates a coupon list before it is requested: a null or empty list fails, and so does a list
 * with any null or blank name.
 */
package com.navercorp.android.selective.livecommerceviewer.data.live.model.coupon

object CouponListUtils {
    /**
     * A coupon list can be requested only when it holds coupons and each has a name: the
     * download request names every coupon.
     */
    fun hasValid(coupons: List<Coupon>?): Boolean =
        !coupons.isNullOrEmpty() && coupons.none { it.name.isNullOrBlank() }
}
