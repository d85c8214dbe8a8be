package calredex.recommend

import com.navercorp.android.selective.livecommerceviewer.data.common.model.BroadcastState

/** One broadcast or clip the recommend popup offers: its image, text, viewer count and status badge. */
data class RecommendPopupResult(
    val viewerType: String?,
    val timestamp: Long?,
    val badgeText: String?,
    val badgeStatus: BroadcastState?,
    val imageUrl: String?,
    val viewerCount: Long?,
    val text: String?,
    val linkUrl: String?,
    val broadcastId: Long? = null,
    val videoId: String? = null,
)
