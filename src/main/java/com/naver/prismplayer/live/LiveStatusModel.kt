package com.naver.prismplayer.live

/** The status of a live broadcast at [time], with the status it left. */
data class LiveStatusModel(
    val liveId: String,
    val liveStatus: LiveStatus,
    val previousStatus: LiveStatus?,
    val time: Long,
    val message: String? = null
)
