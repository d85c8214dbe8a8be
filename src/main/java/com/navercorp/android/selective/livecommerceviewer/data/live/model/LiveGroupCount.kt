package com.navercorp.android.selective.livecommerceviewer.data.live.model

/** A broadcast group's viewer and like counts, and the broadcast the group goes on with. */
data class LiveGroupCount(
    val viewerCount: Long?,
    val nextBroadcastId: Long?,
    val likeCount: Long? = null,
)
