package com.navercorp.android.selective.livecommerceviewer.data.common.model.contents

/** A click on a recommended item, sent to the collector's `log/recommend`. */
data class RecommendLogRequest(
    val actionType: String?,
    val clickedAtType: String?,
    val videoId: String?,
    val contentType: String?,
    val contentId: String?,
    val productId: String? = null,
    val contentsId: String? = null,
)
