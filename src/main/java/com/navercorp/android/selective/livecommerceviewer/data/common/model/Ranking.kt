package com.navercorp.android.selective.livecommerceviewer.data.common.model

import com.google.gson.annotations.SerializedName

/**
 * 랭킹 카드 이미지 정보 모델 클래스 입니다.
 *
 * @property card 카드 이미지 정보입니다.
 */
data class Ranking(
    @SerializedName("CARD")
    var card: ImageSource = ImageSource("w600_q70", "w400_q70")
)
