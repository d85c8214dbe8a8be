package com.navercorp.android.selective.livecommerceviewer.data.common.model

import com.navercorp.android.selective.livecommerceviewer.tools.extension.isNotNullOrBlank

/**
 * 서비스 사용자의 정보 모델 클래스입니다.
 *
 * @property accountType 계정 타입입니다.
 * @property id 아이디입니다.
 * @property userId 사용자 아이디입니다.
 * @property validNickName 유효한 사용자 이름입니다.
 * @property nickName 사용자 이름입니다.
 */
public data class UserResult(
    val accountType: String?,
    val id: String?,
    val userId: String?,
    val validNickName: String?,
    val nickName: String?
) {
    /**
     * 외부 계정이면서 id 와 userId 가 모두 비어 있지 않은지 확인합니다.
     */
    fun isExternalUserValid(): Boolean {
        // The account type must match the enum name EXTERNAL exactly, and blank ids count as
        // missing, so a whitespace-only id or userId makes the user invalid.
        return accountType == AccountType.EXTERNAL.name && id.isNotNullOrBlank && userId.isNotNullOrBlank
    }
}
