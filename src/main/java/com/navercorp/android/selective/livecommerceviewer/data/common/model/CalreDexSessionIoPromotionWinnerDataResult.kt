package com.navercorp.android.selective.livecommerceviewer.data.common.model

/**
 * Every field is nullable, so a partial winner payload still parses.
 */
data class CalreDexSessionIoPromotionWinnerDataResult(
    val id: String?,
    val name: String?,
    val type:  PromotionWinnerType?,
    val reward: CalreDexSessionIoPromotionWinnerDataRewardResult?,
    val winningStatus: OptionChangeListeners?,
    val chatWinnerIdNos: List<String>?
)
