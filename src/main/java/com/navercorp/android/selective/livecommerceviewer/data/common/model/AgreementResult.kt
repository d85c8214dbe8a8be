package com.navercorp.android.selective.livecommerceviewer.data.common.model

/**
 * 라이브 쇼핑 약관 정보 모델 클래스 입니다.
 *
 * @property type 약관 타입입니다.
 * @property accepted 약관 동의 여부입니다.
 * @property policyLinkUrl 약관 링크 주소입니다.
 */
data class AgreementResult(
    val accepted: Boolean?,
    val policyLinkUrl: String?,
    val type: String?
)
