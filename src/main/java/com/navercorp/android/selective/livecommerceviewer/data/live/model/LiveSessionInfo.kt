package com.navercorp.android.selective.livecommerceviewer.data.live.model

/** The live session a page shows: its id keys the player state cached for it. */
data class LiveSessionInfo(
    val sessionId: Long,
)
