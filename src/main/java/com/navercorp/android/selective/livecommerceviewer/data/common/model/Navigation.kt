package com.navercorp.android.selective.livecommerceviewer.data.common.model

/**
 * 웹에서 전달한 화면 전환 정보입니다.
 */
data class Navigation(
    val link: String?
)
