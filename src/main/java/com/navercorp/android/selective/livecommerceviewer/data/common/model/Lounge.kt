package com.navercorp.android.selective.livecommerceviewer.data.common.model

/**
 * 라운지 API (v1/broadcast/{id}/lounge, v1/shortclip/{id}/lounge) 응답입니다.
 *
 * @property token 라운지 배너에 보이고 참여 요청에 쓰이는 라운지 토큰입니다.
 * @property homeId the lounge home's address, opened from the banner's home button
 * @property joinId the address that joins the lounge
 * @property isJoinable whether the user may join; unknown counts as joinable
 */
data class Lounge(
    val token: String?,
    val homeId: String? = null,
    val joinId: String? = null,
    val isJoinable: Boolean? = null
)
