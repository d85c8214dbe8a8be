package com.navercorp.android.selective.livecommerceviewer.data.live.model

/** The event banner of a live: its title, image and the page it opens. */
data class EventBanner(
    val title: String?,
    val imageUrl: String?,
    val linkUrl: String?,
)
