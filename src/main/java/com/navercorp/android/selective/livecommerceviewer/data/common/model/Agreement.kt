package com.navercorp.android.selective.livecommerceviewer.data.common.model

/**
 * 웹에서 전달한 약관 동의 결과입니다.
 */
data class Agreement(
    val isAccepted: Boolean,
    val errorCode: String?,
    val errorMessage: String?,
    val needsRefresh: Boolean?
)
