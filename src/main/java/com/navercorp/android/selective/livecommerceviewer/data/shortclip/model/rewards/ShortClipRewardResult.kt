/*
 * Keeps one reward's state in private nullable fields and exposes them only through methods. The
 * three flag methods collapse null into false, so callers get a plain Boolean. type, rewardUrl and
 * maxCount pass their nulls through.
 */
package com.navercorp.android.selective.livecommerceviewer.data.shortclip.model.rewards

import rewards.ShortClipRewardType

/**
 * 리워드 한 종류의 진행 상태입니다 (v1/shortclip/{id}/rewards 의 항목, 또는 리워드 요청의 응답).
 *
 * @property type 리워드 종류입니다.
 * @property rewardUrl 리워드를 받으러 갈 페이지 주소입니다. 받을 리워드가 없으면 null 입니다.
 * @property maxCount 리워드까지 채워야 할 횟수입니다.
 * @property finished 리워드 이벤트가 끝났는지 여부입니다.
 * @property completed 리워드 조건을 다 채웠는지 여부입니다.
 * @property rewarded 리워드가 이미 지급(시작)되었는지 여부입니다.
 */
data class ShortClipRewardResult(
    private val type: ShortClipRewardType?,
    private val rewardUrl: String?,
    private val maxCount: Int?,
    private val finished: Boolean?,
    private val completed: Boolean?,
    private val rewarded: Boolean?
) {
    fun type(): ShortClipRewardType? = type

    fun rewardUrl(): String? = rewardUrl

    fun maxCount(): Int? = maxCount

    /**
     * An absent flag reads as false here, as it does in isCompleted and isRewarded.
     */
    fun isFinished(): Boolean = finished == true

    fun isCompleted(): Boolean = completed == true

    fun isRewarded(): Boolean = rewarded == true
}
