package com.navercorp.android.selective.livecommerceviewer.data.live.model.coupon

/** A coupon of the live that the viewer may download: its name, whether it is issued yet, and who may get it. */
data class Coupon(
    val name: String?,
    val issueStatus: CouponIssueStatus?,
    val targetType: CouponTargetType?
)
