/*
 * Holds a winner's reward details: giveaway name, image URL and shipment input URL, each possibly
 * null.
 */
package com.navercorp.android.selective.livecommerceviewer.data.common.model

data class CalreDexSessionIoPromotionWinnerDataRewardResult(
    val giveawayName: String?,
    val giveawayImageUrl: String?,
    val shipmentInputUrl: String?
)
