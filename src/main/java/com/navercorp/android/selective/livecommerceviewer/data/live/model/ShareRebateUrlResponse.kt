package com.navercorp.android.selective.livecommerceviewer.data.live.model

/** The link a viewer shares to earn the share rebate. */
data class ShareRebateUrlResponse(
    val url: String?,
)
