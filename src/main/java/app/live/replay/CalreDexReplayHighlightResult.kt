package app.live.replay

import com.navercorp.android.selective.livecommerceviewer.tools.extension.nullIfNegative

data class CalreDexReplayHighlightResult(
    val broadcastId: Long?,
    val exposed: Boolean?,
    val id: Long?,
    val indexTime: String?,
    val indexTimeSec: Long?,
    val message: String,
    val productKey: String,
    val thumbnailImage: String?,
    val updatedBy: String?,
    val imageSourceType: ImageSourceType?
) {
    /** True when this entry belongs to [key], is exposed and has a non-negative index time. */
    fun isAvailableFor(key: String?): Boolean = this.productKey == key && key != null &&
            this.exposed == true && this.indexTimeSec.nullIfNegative() != null
}
