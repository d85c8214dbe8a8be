package com.navercorp.android.selective.livecommerceviewer.data.common.model

// LIVE 약관 정보 리스트
data class CalreDexViewerAgreementLocalInfo(
    val items: List<AgreementResult>?,  // 약관 아이템
    val writeTime: Long,
)
