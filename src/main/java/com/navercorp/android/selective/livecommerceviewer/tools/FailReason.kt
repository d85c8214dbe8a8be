/*
 * LcsRequestHelper passes PAGE_SELECTED to makeLcsRequestInfo for every polling request.
 */
package com.navercorp.android.selective.livecommerceviewer.tools

/**
 * Why an LCS request is sent again; logged by name with the request.
 */
enum class FailReason {
    PAGE_SELECTED,
    FROM_PIP_TO_FULL_VIEWER,
    FROM_BG_TO_FG,
}
