/*
 * Coupon.targetType holds one of these, or null.
 */
package com.navercorp.android.selective.livecommerceviewer.data.live.model.coupon

/** Who may download a coupon: every viewer, or only members of the channel's lounge. */
enum class CouponTargetType {
    ALL,
    LOUNGE_MEMBER
}
