package com.navercorp.android.selective.livecommerceviewer.data.common.model

/**
 * 웹 페이지(채널 홈, 장바구니, 라운지 등) 열기 요청입니다.
 *
 * @property url 열 페이지 주소입니다.
 * @property isNeedLogin 로그인이 필요한 페이지인지 여부입니다.
 * @property delayMillis 열기 전에 기다릴 시간입니다.
 */
data class ChannelOpenRequest(
    val url: String,
    val isNeedLogin: Boolean = false,
    val delayMillis: Long = 0L
)
