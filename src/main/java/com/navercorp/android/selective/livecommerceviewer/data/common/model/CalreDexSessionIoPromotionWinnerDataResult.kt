/*
 * Holds one promotion winner result whose fields may all be null, each field also exposed
 * unchanged through a matching read-only property.
 */
package com.navercorp.android.selective.livecommerceviewer.data.common.model

data class CalreDexSessionIoPromotionWinnerDataResult(
    val id: String?,
    val name: String?,
    val type:  PromotionWinnerType?,
    val reward: CalreDexSessionIoPromotionWinnerDataRewardResult?,
    val winningStatus: WinningStatus?,
    val chatWinnerIdNos: List<String>?
) {
    val idValue get() = id
    val nameValue get() = name
    val winningStatusValue get() = winningStatus
    /**
     * Returns chatWinnerIdNos as is, so it is null when the list is absent.
     */
    val winnerIdNos get() = chatWinnerIdNos
    val rewardValue get() = reward
}
