package com.navercorp.android.selective.livecommerceviewer.data.common.model

/**
 * 라운지 API (v1/broadcast/{id}/lounge, v1/shortclip/{id}/lounge) 응답입니다.
 *
 * @property token 라운지 배너에 보이고 참여 요청에 쓰이는 라운지 토큰입니다.
 */
data class Lounge(
    val token: String?
)
