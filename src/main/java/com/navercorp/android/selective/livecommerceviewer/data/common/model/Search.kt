package com.navercorp.android.selective.livecommerceviewer.data.common.model

import com.google.gson.annotations.SerializedName

/**
 * 검색 카드 이미지 정보 모델 클래스 입니다.
 *
 * @property cardBig 큰 카드 이미지 정보입니다.
 * @property profileImage 프로필 이미지 정보입니다.
 */
data class Search(
    @SerializedName("CARD_BIG")
    var cardBig: ImageSource = ImageSource("ff800_800_q70", "ff550_550_q70"),
    @SerializedName("PROFILE_IMAGE_BIG")
    var profileImage: ImageSource = ImageSource("f280_280_q80", "f180_180_q80")
)
