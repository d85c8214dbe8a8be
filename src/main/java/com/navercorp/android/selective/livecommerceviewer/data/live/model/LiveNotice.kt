package com.navercorp.android.selective.livecommerceviewer.data.live.model

/** A notice the broadcast's manager posts in the chat (its type and text). */
data class LiveNotice(
    val liveId: Long,
    val type: String,
    val contents: String,
)
