/*
 * Wraps the viewer's remote calls as suspend functions that each forward their arguments to a
 * network interface and return its result. Nearly every call goes through the main API from
 * CalreDexViewerApiHolder. sendLcs builds a fresh interface from CalreDexLcsRetrofit on each call,
 * and the agreement update uses the holder's agreement API. The class keeps no state and catches
 * nothing, so any failure from the network layer reaches the caller. Calls that post an object
 * turn it into JSON text and send it as an application/json request body.
 */
package app.viewer.network

import like.LikeRequest
import like.LikeResponse
import app.live.replay.CalreDexReplayExtraResult
import app.replay.model.ReplayProductResult
import app.state.FaqList
import app.state.ReplayChatList
import app.state.ReplayNoticeList
import app.state.ReplyList
import app.state.SubtitleInfo
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkConfigsManager
import com.navercorp.android.selective.livecommerceviewer.data.common.api.CalreDexViewerApiHolder
import com.navercorp.android.selective.livecommerceviewer.data.common.api.lcs.CalreDexLcsRetrofit
import com.navercorp.android.selective.livecommerceviewer.data.common.model.AgreementResult
import com.navercorp.android.selective.livecommerceviewer.data.common.model.AlarmSettingResult
import com.navercorp.android.selective.livecommerceviewer.data.common.model.Lounge
import com.navercorp.android.selective.livecommerceviewer.data.common.model.PromotionResponse
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexVideoPlayBackResult
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerReportCreate
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerSubscribeResult
import com.navercorp.android.selective.livecommerceviewer.data.live.model.LiveReport
import com.navercorp.android.selective.livecommerceviewer.tools.extension.toJsonObject
import fenviria.viewer.liveinfo.LiveInfoResult
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import calredex.recommend.ReplayRecommendPopup

internal class ViewerRemoteDataSource {
    /**
     * Returns the playback result for the given vid exactly as the API gives it.
     */
    suspend fun getVideoHlsUrl(vid: String): CalreDexVideoPlayBackResult {
        return CalreDexViewerApiHolder.getMainApi().requestVideoHlsUrl(vid)
    }

    suspend fun markWatched(broadcastId: Long) {
        CalreDexViewerApiHolder.getMainApi().requestWatched(broadcastId)
    }

    suspend fun cancelSubscription(
        broadcastId: Long,
        broadcastGroupId: Long?,
        schedulingId: Long?
    ) {
        CalreDexViewerApiHolder.getMainApi().requestSubscribeOff(broadcastId, broadcastGroupId, schedulingId)
    }

    /**
     * Forwards all five values in the same order; the group and scheduling IDs may be null and are
     * passed through as they are.
     */
    suspend fun subscribe(
        broadcastId: Long,
        broadcastGroupId: Long?,
        schedulingId: Long?,
        subscribeWait: Boolean,
        reserve: Boolean
    ) {
        CalreDexViewerApiHolder.getMainApi().requestSubscribeOn(
            broadcastId,
            broadcastGroupId,
            schedulingId,
            subscribeWait,
            reserve
        )
    }

    /**
     * Wraps the given id in a report object and posts it as a JSON body for the broadcast; no
     * response is returned to the caller.
     */
    suspend fun sendChatReport(broadcastId: Long, id: Long) {
        val report = CalreDexViewerReportCreate(id)
        val reportBody = report.toJsonObject().toString().toRequestBody("application/json".toMediaType())
        CalreDexViewerApiHolder.getMainApi().requestChatReport(broadcastId, reportBody)
    }

    /**
     * nonInteraction defaults to false when callers omit it.
     */
    suspend fun sendDt(
        broadcastId: Long,
        index: Int,
        eventCategory: String,
        eventAction: String,
        eventLabel: String,
        nonInteraction: Boolean = false
    ) {
        // The API takes nonInteraction before eventLabel, the reverse of this method's parameter
        // order, so both orders must be kept in mind when adding or moving arguments.
        CalreDexViewerApiHolder.getMainApi().requestDt(
            broadcastId,
            index,
            eventCategory,
            eventAction,
            nonInteraction,
            eventLabel
        )
    }

    suspend fun checkExistReport(broadcastId: Long): Boolean {
        return CalreDexViewerApiHolder.getMainApi().requestExistReport(broadcastId)
    }

    suspend fun getFaqList(broadcastId: Long): FaqList {
        return CalreDexViewerApiHolder.getMainApi().requestFaqList(broadcastId)
    }

    suspend fun isSubscribed(broadcastId: Long): CalreDexViewerSubscribeResult {
        return CalreDexViewerApiHolder.getMainApi().requestIsSubscribe(broadcastId)
    }

    /**
     * Creates a new interface on every call rather than using the shared holder, and returns
     * nothing to the caller.
     */
    suspend fun sendLcs(lcs: String) {
        val api = CalreDexLcsRetrofit.createApi()
        api.requestLcs(lcs)
    }

    /**
     * Packs the cumulative count and like key into a request, posts it as JSON and returns the
     * server's response.
     */
    suspend fun sendLike(broadcastId: Long, cumulativeCount: Int, likeKey: String): LikeResponse {
        val likeRequest = LikeRequest(cumulativeCount, likeKey)
        val likeBody = likeRequest.toJsonObject().toString().toRequestBody("application/json".toMediaType())
        return CalreDexViewerApiHolder.getMainApi().requestLike(broadcastId, likeBody)
    }

    suspend fun getLiveInfo(broadcastId: Long, accessFrom: String): LiveInfoResult {
        return CalreDexViewerApiHolder.getMainApi().requestLiveInfo(broadcastId, accessFrom)
    }

    suspend fun getLounge(broadcastId: Long): Lounge {
        return CalreDexViewerApiHolder.getMainApi().requestLounge(broadcastId)
    }

    /**
     * Uses the agreement API, not the main API, and sends the query array unchanged.
     */
    suspend fun updateNoneNaverAuthAgreement(query: Array<String>) {
        CalreDexViewerApiHolder.getAgreementApi().requestNoneNaverAuthTypeAgreementUpdate(query)
    }

    /**
     * Sends the on or off choice together with the viewer service ID read from the SDK configs at
     * call time; the result may be null.
     */
    suspend fun updateNotificationsSubscription(isOnNotifications: Boolean): AlarmSettingResult? {
        return CalreDexViewerApiHolder.getMainApi().requestNotificationsSubscribeOn(
            isOnNotifications,
            ShoppingLiveViewerSdkConfigsManager.viewerServiceId
        )
    }

    suspend fun getPromotions(broadcastId: Long): PromotionResponse {
        return CalreDexViewerApiHolder.getMainApi().requestPromotions(broadcastId)
    }

    /**
     * Passes all eight values to the API in the order received; nothing is derived or checked
     * here.
     */
    suspend fun sendPv(
        broadcastId: Long,
        accessFrom: String,
        firstAccess: Boolean,
        ref: String,
        section: String,
        pageUrl: String,
        redirectUrl: String,
        login: Boolean
    ) {
        CalreDexViewerApiHolder.getMainApi().requestPv(
            broadcastId,
            accessFrom,
            firstAccess,
            ref,
            section,
            pageUrl,
            redirectUrl,
            login
        )
    }

    /**
     * renderRows defaults to 100 when callers omit it; asc, t and targetTime are passed through
     * untouched.
     */
    suspend fun getReplayChatList(
        broadcastId: Long,
        asc: Boolean,
        t: Long,
        targetTime: Long,
        renderRows: Int = 100
    ): ReplayChatList {
        return CalreDexViewerApiHolder.getMainApi().requestReplayChatList(broadcastId, asc, t, targetTime, renderRows)
    }

    suspend fun getReplayExtras(broadcastId: Long): CalreDexReplayExtraResult {
        return CalreDexViewerApiHolder.getMainApi().requestReplayExtras(broadcastId)
    }

    suspend fun getReplayNoticeList(
        broadcastId: Long,
        asc: Boolean,
        t: Long
    ): ReplayNoticeList {
        return CalreDexViewerApiHolder.getMainApi().requestReplayNoticeList(broadcastId, asc, t)
    }

    suspend fun getReplayProducts(
        broadcastId: Long,
        asc: Boolean,
        targetTime: Long,
        promotionType: String
    ): ReplayProductResult {
        return CalreDexViewerApiHolder.getMainApi().requestReplayProducts(broadcastId, asc, targetTime, promotionType)
    }

    suspend fun getReplayRecommendPopup(broadcastId: Long): ReplayRecommendPopup {
        return CalreDexViewerApiHolder.getMainApi().requestReplayRecommendPopup(broadcastId)
    }

    /**
     * Always passes null as the second argument and 20 as the third, so callers cannot change
     * either through this method.
     */
    suspend fun getReplyList(broadcastId: Long): ReplyList {
        return CalreDexViewerApiHolder.getMainApi().requestReplyList(broadcastId, null, 20)
    }

    /**
     * Serializes the whole report object to JSON and posts it for the broadcast, while
     * sendChatReport builds its body from a single id.
     */
    suspend fun sendReport(broadcastId: Long, report: LiveReport) {
        val reportBody = report.toJsonObject().toString().toRequestBody("application/json".toMediaType())

        CalreDexViewerApiHolder.getMainApi().requestReport(
            broadcastId,
            reportBody
        )
    }

    suspend fun getSubtitleValid(broadcastId: Long): SubtitleInfo {
        return CalreDexViewerApiHolder.getMainApi().requestSubtitleValid(broadcastId)
    }

    /**
     * Takes no broadcast ID; the list comes straight from the main API.
     */
    suspend fun getAgreementIsAccepted(): List<AgreementResult> {
        return CalreDexViewerApiHolder.getMainApi().requestAgreementIsAccepted()
    }
}
