package com.navercorp.android.selective.livecommerceviewer.data.live.model

/**
 * The group-live banner's state: shown only once the group's title and link, its viewer count and
 * the next broadcast in the group are all known.
 */
data class AndCondition(
    val title: String,
    val url: String,
    val viewerCount: Long,
    val nextBroadcastId: Long,
    val likeCount: Long? = null,
)
