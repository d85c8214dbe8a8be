package com.navercorp.android.selective.livecommerceviewer.data.common.model

/**
 * 썸네일 서버 이미지 크기 파라미터 한 쌍 (큰 화면용, 작은 화면용) 입니다.
 */
data class ImageSource(
    val large: String,
    val small: String
)
