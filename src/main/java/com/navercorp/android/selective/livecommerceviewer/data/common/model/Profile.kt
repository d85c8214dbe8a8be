package com.navercorp.android.selective.livecommerceviewer.data.common.model

import com.google.gson.annotations.SerializedName

/**
 * 프로필 이미지 정보 모델 클래스 입니다.
 *
 * @property profileImageBig 큰 프로필 이미지 정보입니다.
 */
data class Profile(
    @SerializedName("PROFILE_IMAGE_BIG")
    var profileImageBig: ImageSource = ImageSource("f180_180_q80", "f140_140_q80")
)
