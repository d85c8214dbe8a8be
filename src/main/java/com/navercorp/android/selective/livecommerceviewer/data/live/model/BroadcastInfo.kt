package com.navercorp.android.selective.livecommerceviewer.data.live.model

/**
 * The banner of a broadcast: its title, subtitle and image, the page it links to, and whether it
 * stands for a broadcast that is live.
 */
data class BroadcastInfo(
    val title: String?,
    val subtitle: String?,
    val imageUrl: String?,
    val linkUrl: String?,
    val live: Boolean?,
)

/** The page the banner opens, as the server gave it. */
fun BroadcastInfo.getDefaultBannerUrl(): String? = linkUrl

/** No banner is not live. */
fun BroadcastInfo?.isLive(): Boolean = this?.live == true
