/*
 * A coupon's issue state; Coupon.issueStatus holds one of these, or null.
 */
package com.navercorp.android.selective.livecommerceviewer.data.live.model.coupon

enum class CouponIssueStatus {
    NOT_ISSUE,
    ISSUED
}
