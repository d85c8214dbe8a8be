package com.navercorp.android.selective.livecommerceviewer.data.live.model

/** A broadcast group's viewer count, and the broadcast the group goes on with. */
data class LiveGroupCount(
    val viewerCount: Long?,
    val nextBroadcastId: Long?,
)
