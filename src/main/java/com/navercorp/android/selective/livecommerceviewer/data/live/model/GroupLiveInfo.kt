package com.navercorp.android.selective.livecommerceviewer.data.live.model

/** A broadcast group (group live): its title and link, whether it is on, and its next broadcast. */
data class GroupLiveInfo(
    val title: String?,
    val url: String?,
    val groupLiveEnabled: Boolean?,
    val nextBroadcastId: Long?,
)
