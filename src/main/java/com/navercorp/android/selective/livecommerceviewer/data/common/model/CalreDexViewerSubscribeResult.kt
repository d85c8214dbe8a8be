package com.navercorp.android.selective.livecommerceviewer.data.common.model

import com.google.gson.annotations.SerializedName as JsonKey

/**
 * 구독 결과
 */
data class CalreDexViewerSubscribeResult(
    @JsonKey("value")
    val isSubscribe: Boolean?
)
