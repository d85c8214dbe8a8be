/*
 * Holds the rewards answer in private fields that are read through accessor functions.
 */
package rewards

import com.navercorp.android.selective.livecommerceviewer.data.shortclip.model.rewards.ShortClipRewardResult

/**
 * 숏클립 리워드 목록 (v1/shortclip/{id}/rewards) 응답입니다.
 *
 * @property rewardUrl 바로 열 리워드 페이지 주소입니다.
 * @property rewardResults 리워드 종류별 진행 상태입니다.
 */
data class ShortClipRewardResponse(
    private val rewardUrl: String?,
    private val rewardResults: List<ShortClipRewardResult>?
) {
    /**
     * Null when the answer carries no reward page address.
     */
    fun rewardUrl(): String? = rewardUrl

    fun rewardResults(): List<ShortClipRewardResult>? = rewardResults
}
