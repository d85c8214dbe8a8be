/*
 * Declares a listener for live-session updates in which every callback has an empty default body.
 * An implementer overrides only the events it handles, and any other event is silently ignored.
 * Several callbacks take nullable payloads, so overrides must accept null instead of assuming data
 * arrived.
 */
package com.navercorp.android.selective.livecommerceviewer.tools.socket

import app.live.session.Notice
import app.live.session.ProductDataItem
import app.live.session.RealTimeStatus
import app.live.session.CalreDexSessionIoBroadcastResult
import app.live.session.CalreDexViewerSessionIoNoticeResult
import chat.live.ChatListResponse
import chat.live.ReplyChat
import com.navercorp.android.selective.livecommerceviewer.data.common.model.OptionalInfo
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexSessionIoPromotionWinnerDataResult
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexVideoPlayBackResult
import com.navercorp.android.selective.livecommerceviewer.data.live.model.BroadcastInfo
import com.navercorp.android.selective.livecommerceviewer.data.live.model.LiveNoticeInfo
import com.navercorp.android.selective.livecommerceviewer.data.live.model.LiveGroupCount
import externalproduct.ExternalProductSessionIoResult

interface SocketEventListener {
    fun onTimeUpdated(time: Long) {}
    fun onSessionResult(result: LiveGroupCount) {}
    fun onViewerCountChanged(count: Long) {}
    /**
     * The payload is nullable, so an override must handle a null BroadcastInfo.
     */
    fun onStreamInfo(broadcastInfo: BroadcastInfo?) {}
    fun onLiveInfo(liveInfo: CalreDexSessionIoBroadcastResult) {}
    fun onRealTimeStatus(realTimeStatusResult: RealTimeStatus) {}
    fun onNotice(notice: Notice) {}
    fun onProductInfo(productInfo: List<ProductDataItem>) {}
    fun onPromotionResult(promotionResult: CalreDexSessionIoPromotionWinnerDataResult) {}
    /**
     * The chat notice and the fixed notice use the same nullable result type, so only the method
     * called tells which notice slot the data belongs to.
     */
    fun onUpdateSocketChatNotice(notice: CalreDexViewerSessionIoNoticeResult?) {}
    fun onResultReceived(result: LiveNoticeInfo) {}
    fun onExternalProductsSessionIo(
        externalProductsSessionIoInfo: ExternalProductSessionIoResult
    ) {
    }

    fun onUpdateSocketFixedNotice(notice: CalreDexViewerSessionIoNoticeResult?) {}
    /**
     * The maintenance, pop-up and single-use notices carry the same nullable id and message pair,
     * so either field can be absent.
     */
    fun onUpdateSocketMaintenanceLayerNotice(infoId: Long?, message: String?) {}
    fun onUpdateSocketPopUpLayerNotice(noticeId: Long?, message: String?) {}
    fun onUpdateSocketSingleUseLayerNotice(noticeId: Long?, message: String?) {}
    /**
     * Carries no payload; it only signals the event.
     */
    fun onClosed() {}
    fun onOptionalInfo(optionalInfo: OptionalInfo?) {}
    fun onUpdateSocketChatList(result: ChatListResponse?) {}

    /**
     * Despite its name, this takes a playback result; onStreamInfo is the callback that carries
     * BroadcastInfo.
     */
    fun onBroadcastInfo(playback: CalreDexVideoPlayBackResult?) {}
    fun onReplyChat(replyChat: ReplyChat) {}

}
