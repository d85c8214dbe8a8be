/*
 * Wraps the shopping-live viewer's server calls so callers need not touch the API holder directly.
 * All methods but sendLcs look up ShoppingLiveViewerApiHolder.instance (liveApi, or authApi for
 * agreements) at call time, forward their arguments and return the response unchanged. Reports,
 * chats, notices and likes are serialised to a JSON string and sent as an application/json body.
 * No method catches errors, so failures from the suspend calls reach the caller. The Rx methods
 * return streams with IO-to-main threading already applied.
 */
package live.viewer.repository

import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkConfigsManager
import com.navercorp.android.selective.livecommerceviewer.data.common.api.lcs.CalreDexLcsRetrofit
import com.navercorp.android.selective.livecommerceviewer.data.common.model.AgreementResult
import com.navercorp.android.selective.livecommerceviewer.data.common.model.AlarmSettingResult
import com.navercorp.android.selective.livecommerceviewer.data.common.model.Lounge
import com.navercorp.android.selective.livecommerceviewer.data.common.model.PromotionResponse
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexVideoPlayBackResult
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerReportCreate
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerSubscribeResult
import com.navercorp.android.selective.livecommerceviewer.data.live.model.EventBanner
import com.navercorp.android.selective.livecommerceviewer.data.live.model.GroupLiveInfo
import com.navercorp.android.selective.livecommerceviewer.data.live.model.LiveGroupCount
import com.navercorp.android.selective.livecommerceviewer.data.live.model.LiveNotice
import com.navercorp.android.selective.livecommerceviewer.data.live.model.LiveReport
import com.navercorp.android.selective.livecommerceviewer.data.live.model.ShareRebateUrlResponse
import com.navercorp.android.selective.livecommerceviewer.tools.extension.applyIoToMainCompletable
import com.navercorp.android.selective.livecommerceviewer.tools.extension.applyIoToMainSingle
import com.navercorp.android.selective.livecommerceviewer.tools.extension.toJsonObject
import chat.live.ChatListResponse
import chat.live.LiveChatResult
import chat.live.CalreDexViewerChatCreate
import fenviria.viewer.liveinfo.LiveInfoResult
import shopping.live.result.LiveRequestParams
import shopping.live.result.CalreDexExtraResult
import calredex.recommend.ReplayRecommendPopup
import app.live.session.LiveSessionIoResult
import like.LikeRequest
import like.LikeResponse
import api.ShoppingLiveViewerApiHolder
import io.reactivex.Completable
import io.reactivex.Single
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Holds no fields; every call reads ShoppingLiveViewerApiHolder.instance afresh instead of caching
 * it.
 */
class LiveViewerRepository {
    suspend fun updateNoneNaverAuthTypeAgreement(agreements: Array<String>) {
        // Goes to authApi rather than liveApi and passes the agreement codes straight through.
        ShoppingLiveViewerApiHolder.instance.authApi.requestNoneNaverAuthTypeAgreementUpdate(agreements)
    }

    suspend fun subscribeNotifications(isOn: Boolean): AlarmSettingResult? {
        // The service id is read from ShoppingLiveViewerSdkConfigsManager on each call, so it
        // reflects the configuration at that moment rather than when the repository was created.
        return ShoppingLiveViewerApiHolder.instance.liveApi.requestNotificationsSubscribeOn(isOn, ShoppingLiveViewerSdkConfigsManager.viewerServiceId)
    }

    suspend fun getPromotions(liveId: Long): PromotionResponse? {
        return ShoppingLiveViewerApiHolder.instance.liveApi.requestPromotions(liveId)
    }

    suspend fun sendPageView(
        liveId: Long,
        pageName: String,
        isLiveArea: Boolean,
        liveYn: String,
        pageId: String,
        serviceId: String,
        adId: String,
        isFirstViewInSession: Boolean,
    ) {
        // Eight values are forwarded by position; the two Booleans and the adjacent Strings share
        // types, so a swapped order would still compile.
        ShoppingLiveViewerApiHolder.instance.liveApi.requestPv(
            liveId,
            pageName,
            isLiveArea,
            liveYn,
            pageId,
            serviceId,
            adId,
            isFirstViewInSession,
        )
    }

    suspend fun sendReport(liveId: Long, report: LiveReport) {
        // The report becomes a JSON object, then a string, then a body typed application/json;
        // sendChatReport, createChat, createLiveNotice and sendLike build their bodies the same
        // way.
        ShoppingLiveViewerApiHolder.instance.liveApi.requestReport(
            liveId,
            report.toJsonObject().toString().toRequestBody("application/json".toMediaType()),
        )
    }

    /**
     * Rx variant of the playback request. applyIoToMainSingle sets its threading, so subscribers
     * need not add their own schedulers.
     */
    fun getPlaybackRx(liveId: Long): Single<CalreDexVideoPlayBackResult> {
        return ShoppingLiveViewerApiHolder.instance.liveApi.requestRxPlayback(liveId)
            .applyIoToMainSingle()
    }

    suspend fun getShareUrl(liveId: Long): ShareRebateUrlResponse? {
        return ShoppingLiveViewerApiHolder.instance.liveApi.requestShareUrl(liveId)
    }

    /**
     * Looks up playback by a String video id instead of a live id, yet returns the same result
     * type as getLivePlayback and getPlaybackRx.
     */
    suspend fun getVideoHlsUrl(videoId: String): CalreDexVideoPlayBackResult? {
        return ShoppingLiveViewerApiHolder.instance.liveApi.requestVideoHlsUrl(videoId)
    }

    suspend fun markWatched(liveId: Long) {
        ShoppingLiveViewerApiHolder.instance.liveApi.requestWatched(liveId)
    }

    suspend fun getAgreementAccepted(): List<AgreementResult>? {
        return ShoppingLiveViewerApiHolder.instance.liveApi.requestAgreementIsAccepted()
    }

    suspend fun unsubscribe(liveId: Long, memberId: Long?, noneMemberId: Long?) {
        // Both member ids are nullable and are forwarded as given; this method does not require
        // either one to be set.
        ShoppingLiveViewerApiHolder.instance.liveApi.requestSubscribeOff(liveId, memberId, noneMemberId)
    }

    suspend fun subscribe(
        liveId: Long,
        memberId: Long?,
        noneMemberId: Long?,
        notification: Boolean,
        couponIssued: Boolean,
    ) {
        // Uses the same identity pair as unsubscribe, plus two flags forwarded in the order
        // notification, then couponIssued.
        ShoppingLiveViewerApiHolder.instance.liveApi.requestSubscribeOn(
            liveId,
            memberId,
            noneMemberId,
            notification,
            couponIssued,
        )
    }

    suspend fun sendChatReport(liveId: Long, chatId: Long) {
        // Only the chat id goes into the JSON body; the live id is passed as a separate argument.
        ShoppingLiveViewerApiHolder.instance.liveApi.requestChatReport(
            liveId,
            CalreDexViewerReportCreate(chatId).toJsonObject().toString()
                .toRequestBody("application/json".toMediaType())
        )
    }

    fun observeSessionIo(liveId: Long, statUniqueId: String): Single<LiveSessionIoResult> {
        // Threading is set by applyIoToMainSingle, as in getPlaybackRx.
        return ShoppingLiveViewerApiHolder.instance.liveApi.requestSessionIo(liveId, statUniqueId)
            .applyIoToMainSingle()
    }

    fun observeSessionConnected(liveId: Long, statUniqueId: String): Completable {
        // Carries no result, only completion or an error, delivered on the threads set by
        // applyIoToMainCompletable.
        return ShoppingLiveViewerApiHolder.instance.liveApi.requestSessionConnected(liveId, statUniqueId)
            .applyIoToMainCompletable()
    }

    suspend fun createChat(liveId: Long, comment: String, statUniqueId: String, commentType: String): LiveChatResult? {
        // statUniqueId is passed ahead of the body, although it follows comment in this method's
        // parameters; comment and commentType go through toRequest before serialisation.
        return ShoppingLiveViewerApiHolder.instance.liveApi.requestCreateChat(
            liveId,
            statUniqueId,
            CalreDexViewerChatCreate(comment, commentType).toRequest().toJsonObject().toString()
                .toRequestBody("application/json".toMediaType())
        )
    }

    suspend fun createLiveNotice(notice: LiveNotice) {
        // No separate live id is passed here, unlike deleteLiveNotice; everything travels in the
        // notice body.
        ShoppingLiveViewerApiHolder.instance.liveApi.requestCreateLiveNotice(
            notice.toJsonObject().toString().toRequestBody("application/json".toMediaType())
        )
    }

    suspend fun deleteLiveNotice(liveId: Long, noticeId: Long) {
        ShoppingLiveViewerApiHolder.instance.liveApi.requestDeleteLiveNotice(liveId, noticeId)
    }

    /**
     * isFirst defaults to false, so only callers that need true have to pass it.
     */
    suspend fun sendDt(
        liveId: Long,
        key: Int,
        option: String,
        billingId: String,
        statUniqueId: String,
        isFirst: Boolean = false,
    ) {
        // requestDt takes isFirst before statUniqueId, the reverse of this method's parameter
        // order; keep both orders in step.
        ShoppingLiveViewerApiHolder.instance.liveApi.requestDt(
            liveId,
            key,
            option,
            billingId,
            isFirst,
            statUniqueId
        )
    }

    suspend fun getEventBanner(liveId: Long): EventBanner? {
        return ShoppingLiveViewerApiHolder.instance.liveApi.requestEventBanner(liveId)
    }

    suspend fun hasReport(liveId: Long): Boolean? {
        // Returns Boolean?, so callers must treat null separately from false.
        return ShoppingLiveViewerApiHolder.instance.liveApi.requestExistReport(liveId)
    }

    suspend fun getGroupLiveCount(broadcastGroupId: Long): LiveGroupCount? {
        return ShoppingLiveViewerApiHolder.instance.liveApi.requestGroupLiveCount(broadcastGroupId)
    }

    suspend fun getGroupLiveInfo(broadcastGroupId: Long, liveId: Long): GroupLiveInfo? {
        return ShoppingLiveViewerApiHolder.instance.liveApi.requestGroupLiveInfo(broadcastGroupId, liveId)
    }

    suspend fun isSubscribed(liveId: Long): CalreDexViewerSubscribeResult? {
        return ShoppingLiveViewerApiHolder.instance.liveApi.requestIsSubscribe(liveId)
    }

    /**
     * Keyed by channel id, not live id, as is issueMembersCoupons.
     */
    suspend fun issueSubscribeCoupons(channelId: Long) {
        ShoppingLiveViewerApiHolder.instance.liveApi.requestIssueSubscribeCoupons(channelId)
    }

    suspend fun sendLcs(body: String) {
        // Calls CalreDexLcsRetrofit.createApi() on every invocation instead of using the holder,
        // and sends the body string as given without JSON conversion.
        CalreDexLcsRetrofit.createApi().requestLcs(body)
    }

    suspend fun sendLike(liveId: Long, likeCount: Int, likeType: String): LikeResponse? {
        return ShoppingLiveViewerApiHolder.instance.liveApi.requestLike(
            liveId,
            LikeRequest(likeCount, likeType).toJsonObject().toString()
                .toRequestBody("application/json".toMediaType())
        )
    }

    suspend fun getLiveDetail(liveId: Long, lastMessageNO: Long): ChatListResponse? {
        return ShoppingLiveViewerApiHolder.instance.liveApi.requestLiveDetail(liveId, lastMessageNO)
    }

    suspend fun getLiveExtras(liveId: Long, params: LiveRequestParams): CalreDexExtraResult? {
        // Every field of params is forwarded as a separate positional argument; any change must
        // match requestLiveExtras exactly, and swapped fields of the same type would not be caught
        // by the compiler.
        return ShoppingLiveViewerApiHolder.instance.liveApi.requestLiveExtras(
            liveId,
            params.coupons,
            params.couponConfig,
            params.eventSupplied,
            params.extraAuthority,
            params.extraCount,
            params.hasBridge,
            params.recentNotice,
            params.rewardConfig,
            params.shareRebatePolicy,
            params.benefits,
            params.liveSubscribeInfo,
            params.replyCommentCount,
            params.polling,
            params.extraPollingInterval,
            params.commentPollingInterval,
            params.groupLivePollingIntervalInMillis,
            params.groupLiveCountPollingIntervalInMillis,
        )
    }

    suspend fun getLiveInfo(liveId: Long, chatId: String): LiveInfoResult? {
        return ShoppingLiveViewerApiHolder.instance.liveApi.requestLiveInfo(liveId, chatId)
    }

    suspend fun getLivePlayback(liveId: Long): CalreDexVideoPlayBackResult? {
        return ShoppingLiveViewerApiHolder.instance.liveApi.requestLivePlayback(liveId)
    }

    suspend fun getLiveRecommendPopup(liveId: Long): ReplayRecommendPopup? {
        return ShoppingLiveViewerApiHolder.instance.liveApi.requestLiveRecommendPopup(liveId)
    }

    suspend fun getLounge(liveId: Long): Lounge? {
        return ShoppingLiveViewerApiHolder.instance.liveApi.requestLounge(liveId)
    }

    /**
     * The coupon names are forwarded as is; empty or duplicate names are not filtered here.
     */
    suspend fun issueMembersCoupons(channelId: Long, couponsList: List<String>) {
        ShoppingLiveViewerApiHolder.instance.liveApi.requestMembersCoupons(channelId, couponsList)
    }
}
