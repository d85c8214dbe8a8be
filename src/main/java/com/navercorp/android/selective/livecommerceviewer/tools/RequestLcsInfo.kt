package com.navercorp.android.selective.livecommerceviewer.tools

data class RequestLcsInfo (
    val url: String,
    val referer: String?,
    val prevUrl: String,
    val lcsUrl: String,
    val reason: FailReason
) {
    /**
     * Custom string uses the name CalreDexViewerRequestLcsInfo rather than the class name.
     */
    override fun toString(): String =
        "CalreDexViewerRequestLcsInfo(url=$url, referer=$referer, prevUrl=$prevUrl, lcsUrl=$lcsUrl, reason=$reason)"
}
