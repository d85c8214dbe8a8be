/*
 * Nullable paging parameters, each defaulting to zero or an empty string.
 */
package com.navercorp.android.selective.livecommerceviewer.data.common.model

class QueryParams(
    val lastSeenTime: Long? = 0,
    val pageSize: Int? = 0,
    val pageToken: String? = "",
    val offset: Int? = 0
)
