package com.navercorp.android.selective.livecommerceviewer.data.live.model.coupon

/** A row of the live's coupon list: one coupon the viewer may download. */
data class CouponItem(val coupon: Coupon)
