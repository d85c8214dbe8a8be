package com.navercorp.android.selective.livecommerceviewer.data.live.model

/** A group live's notice from the session socket: the broadcast the group goes on with. */
data class LiveNoticeInfo(
    val nextBroadcastId: Long?,
)
