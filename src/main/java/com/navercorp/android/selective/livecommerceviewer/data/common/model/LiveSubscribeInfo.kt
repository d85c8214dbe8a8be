package com.navercorp.android.selective.livecommerceviewer.data.common.model

/** Whether the viewer's user subscribes to the broadcast's channel. */
data class LiveSubscribeInfo(
    val subscribed: Boolean?,
)
