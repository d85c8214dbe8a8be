package com.navercorp.android.selective.livecommerceviewer.data.live.model

/**
 * A user's report of a broadcast: the reason picked in the report dialog and the text written
 * for it, sent as the report request's JSON body.
 */
data class LiveReport(
    val reportType: String,
    val reportReason: String? = ""
)
