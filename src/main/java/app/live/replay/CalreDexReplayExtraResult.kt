/*
 * Holds extra replay data with every field nullable, and derives three values so callers need not
 * unwrap the notice or the subscription info.
 */
package app.live.replay

import app.replay.model.ReplayProductResult
import app.state.ReplayNoticeList
import com.navercorp.android.selective.livecommerceviewer.data.common.model.LiveSubscribeInfo

data class CalreDexReplayExtraResult(
    val broadcastId: Long?,
    val eventSupplied: Boolean?,
    val likeTotalCount: Long?,
    val liveSubscribeInfo: LiveSubscribeInfo?,
    val productIndices: List<CalreDexReplayHighlightResult>?,
    val replayIndices: List<CalreDexReplayHighlightResult>?,
    val replayNotices: ReplayNoticeList?,
    val replayProducts: ReplayProductResult?,
    val untilEndLikeCount: Long?,
    val untilEndViewerCount: Long?,
    val viewerTotalCount: Long?,
    val maintenanceNotice: CalreDexReplayMaintenanceNotice?
) {
    val maintenanceNoticeMessage: String?
        get() = maintenanceNotice?.message

    /**
     * True even when the notice exists but its message is null.
     */
    val hasMaintenanceNotice: Boolean
        get() = maintenanceNotice != null

    /**
     * False when liveSubscribeInfo is null and when subscribed is null or false.
     */
    val isLiveSubscribed: Boolean
        get() = this.liveSubscribeInfo?.subscribed == true
}
