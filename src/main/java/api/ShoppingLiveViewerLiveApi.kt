/*
 * Declares the viewer API's live broadcast endpoints as a Retrofit interface. Most calls are
 * suspend functions that return the parsed body, which may be null, or nothing at all. The
 * playback and session-io calls instead return an RxJava Single or Completable. Paths carry no
 * leading slash, so each one resolves against the base URL of the Retrofit the service is created
 * from. Retrofit leaves out a query parameter whose value is null, so the all-nullable flags of
 * requestLiveExtras let a caller ask only for the parts it sets. Request bodies are raw
 * RequestBody values that the caller encodes itself.
 */
package api

import app.live.session.LiveSessionIoResult
import calredex.recommend.ReplayRecommendPopup
import chat.live.ChatListResponse
import chat.live.LiveChatResult
import com.navercorp.android.selective.livecommerceviewer.data.common.model.AgreementResult
import com.navercorp.android.selective.livecommerceviewer.data.common.model.AlarmSettingResult
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexVideoPlayBackResult
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerSubscribeResult
import com.navercorp.android.selective.livecommerceviewer.data.common.model.Lounge
import com.navercorp.android.selective.livecommerceviewer.data.common.model.PromotionResponse
import com.navercorp.android.selective.livecommerceviewer.data.live.model.EventBanner
import com.navercorp.android.selective.livecommerceviewer.data.live.model.GroupLiveInfo
import com.navercorp.android.selective.livecommerceviewer.data.live.model.LiveGroupCount
import com.navercorp.android.selective.livecommerceviewer.data.live.model.ShareRebateUrlResponse
import fenviria.viewer.liveinfo.LiveInfoResult
import io.reactivex.Completable
import io.reactivex.Single
import like.LikeResponse
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import shopping.live.result.CalreDexExtraResult

/** The viewer API's live calls (LiveViewerRepository), on the same host as the replay calls. */
interface ShoppingLiveViewerLiveApi {
    @GET("v1/broadcast/{broadcastId}")
    suspend fun requestLiveInfo(@Path("broadcastId") liveId: Long, @Query("chatId") chatId: String): LiveInfoResult?

    @GET("v1/broadcast/{id}/extras")
    suspend fun requestLiveExtras(
        @Path("id") liveId: Long,
        @Query("coupons") coupons: Boolean?,
        @Query("couponConfig") couponConfig: Boolean?,
        @Query("eventSupplied") eventSupplied: Boolean?,
        @Query("extraAuthority") extraAuthority: Boolean?,
        @Query("extraCount") extraCount: Boolean?,
        @Query("hasBridge") hasBridge: Boolean?,
        @Query("recentNotice") recentNotice: Boolean?,
        @Query("rewardConfig") rewardConfig: Boolean?,
        @Query("shareRebatePolicy") shareRebatePolicy: Boolean?,
        @Query("benefits") benefits: Boolean?,
        @Query("liveSubscribeInfo") liveSubscribeInfo: Boolean?,
        @Query("replyCommentCount") replyCommentCount: Boolean?,
        @Query("polling") polling: Boolean?,
        @Query("extraPollingInterval") extraPollingInterval: Boolean?,
        @Query("commentPollingInterval") commentPollingInterval: Boolean?,
        @Query("groupLivePollingIntervalInMillis") groupLivePollingIntervalInMillis: Boolean?,
        @Query("groupLiveCountPollingIntervalInMillis") groupLiveCountPollingIntervalInMillis: Boolean?,
    ): CalreDexExtraResult?

    @GET("v1/broadcast/{id}/playback")
    suspend fun requestLivePlayback(@Path("id") liveId: Long): CalreDexVideoPlayBackResult?

    @GET("v1/broadcast/{id}/playback")
    fun requestRxPlayback(@Path("id") liveId: Long): Single<CalreDexVideoPlayBackResult>

    /**
     * Looks up playback by a video id, sent as the vid query value, on a v2 path instead of a
     * broadcast id. The reply parses into the same type as the broadcast playback calls above.
     */
    @GET("v2/video/hls-url")
    suspend fun requestVideoHlsUrl(@Query("vid") vid: String): CalreDexVideoPlayBackResult?

    @GET("v1/broadcast/{id}/session-io")
    fun requestSessionIo(@Path("id") liveId: Long, @Query("statUniqueId") statUniqueId: String): Single<LiveSessionIoResult>

    /**
     * Returns a Completable, so the caller learns only success or failure and no body is parsed.
     * It takes the same id and statUniqueId as the session-io lookup above.
     */
    @POST("v1/broadcast/{id}/session-io/connected")
    fun requestSessionConnected(@Path("id") liveId: Long, @Query("statUniqueId") statUniqueId: String): Completable

    /**
     * Fetches recent comments after the cursor lastMessageNo, which is sent as the next query
     * value. The returned ChatListResponse carries the cursor for the following call.
     */
    @GET("v1/broadcast/{id}/recent-comments")
    suspend fun requestLiveDetail(@Path("id") liveId: Long, @Query("next") lastMessageNo: Long): ChatListResponse?

    @POST("v1/broadcast/{id}/comment")
    suspend fun requestCreateChat(@Path("id") liveId: Long, @Query("statUniqueId") statUniqueId: String, @Body body: RequestBody): LiveChatResult?

    @POST("v1/broadcast/{id}/comment-report")
    suspend fun requestChatReport(@Path("id") liveId: Long, @Body body: RequestBody)

    /**
     * This notice path has no broadcast id, unlike the delete call below, so the body alone
     * carries the notice's data.
     */
    @POST("v1/notice")
    suspend fun requestCreateLiveNotice(@Body body: RequestBody)

    /**
     * The broadcast id goes in the query here, while the notice id fills the path.
     */
    @DELETE("v1/notice/{noticeId}")
    suspend fun requestDeleteLiveNotice(@Query("broadcastId") liveId: Long, @Path("noticeId") noticeId: Long)

    /**
     * The body is sent as given, and the reply parses into LikeResponse, which may be null.
     */
    @POST("v1/broadcast/{id}/like")
    suspend fun requestLike(@Path("id") liveId: Long, @Body body: RequestBody): LikeResponse?

    @GET("v1/broadcast/{id}/events/view")
    suspend fun requestPv(
        @Path("id") liveId: Long,
        @Query("from") from: String,
        @Query("replay") replay: Boolean,
        @Query("srk") srk: String,
        @Query("statUniqueId") statUniqueId: String,
        @Query("status") status: String,
        @Query("viewerServiceId") viewerServiceId: String,
        @Query("eventBroadcast") eventBroadcast: Boolean,
    )

    /**
     * Reports a watch duration as an Int together with the collectDurationTime flag. Like
     * requestPv it returns Unit, so a failed call shows only as a thrown exception.
     */
    @GET("v1/broadcast/{id}/events/duration-time")
    suspend fun requestDt(
        @Path("id") liveId: Long,
        @Query("durationTime") durationTime: Int,
        @Query("statUniqueId") statUniqueId: String,
        @Query("status") status: String,
        @Query("collectDurationTime") collectDurationTime: Boolean,
        @Query("viewerServiceId") viewerServiceId: String,
    )

    /**
     * Posts with no body and no query values, so the path id is the only data sent.
     */
    @POST("v1/broadcast/{broadcastId}/watched")
    suspend fun requestWatched(@Path("broadcastId") liveId: Long)

    /**
     * Sends a report body the caller built. requestExistReport below asks the exist-declaration
     * path of the same broadcast.
     */
    @POST("v1/broadcast/{id}/declaration")
    suspend fun requestReport(@Path("id") liveId: Long, @Body body: RequestBody)

    /**
     * Parses a bare boolean body. The result may be null, and the caller has to treat null apart
     * from false.
     */
    @GET("v1/broadcast/{id}/exist-declaration")
    suspend fun requestExistReport(@Path("id") liveId: Long): Boolean?

    @GET("v1/broadcast/{id}/share-rebate-url")
    suspend fun requestShareUrl(@Path("id") liveId: Long): ShareRebateUrlResponse?

    @GET("v1/broadcast/{id}/event-banner")
    suspend fun requestEventBanner(@Path("id") liveId: Long): EventBanner?

    @GET("v1/broadcast/{id}/recommend-popup")
    suspend fun requestLiveRecommendPopup(@Path("id") liveId: Long): ReplayRecommendPopup?

    @GET("v1/broadcast/{broadcastId}/lounge")
    suspend fun requestLounge(@Path("broadcastId") liveId: Long): Lounge?

    @GET("v1/broadcast-group/{id}/counts")
    suspend fun requestGroupLiveCount(@Path("id") groupId: Long): LiveGroupCount?

    @GET("v1/broadcast-group/{id}")
    suspend fun requestGroupLiveInfo(@Path("id") groupId: Long, @Query("broadcastId") liveId: Long): GroupLiveInfo?

    @GET("v1/promotions")
    suspend fun requestPromotions(@Query("broadcastId") broadcastId: Long): PromotionResponse?

    @POST("v1/notifications/subscribe")
    suspend fun requestNotificationsSubscribeOn(
        @Query("nightPushAccepted") nightPushAccepted: Boolean,
        @Query("viewerServiceId") viewerServiceId: String?,
    ): AlarmSettingResult?

    @GET("v2/user/agreement/is-accepted")
    suspend fun requestAgreementIsAccepted(): List<AgreementResult>?

    @GET("v1/channels/{channelId}/is-subscribed")
    suspend fun requestIsSubscribe(@Path("channelId") channelId: Long): CalreDexViewerSubscribeResult?

    @POST("v1/channels/{channelId}/subscribe")
    suspend fun requestSubscribeOn(
        @Path("channelId") channelId: Long,
        @Query("broadcastId") broadcastId: Long?,
        @Query("shortclipId") shortClipId: Long?,
        @Query("nightPushAccepted") nightPushAccepted: Boolean,
        @Query("smartNotificationAccepted") smartNotificationAccepted: Boolean,
    )

    /**
     * broadcastId and shortClipId are nullable, and a null value drops out of the URL, so either
     * can be left out. shortClipId is sent under the name shortclipId.
     */
    @DELETE("v1/channels/{channelId}/unsubscribe")
    suspend fun requestSubscribeOff(
        @Path("channelId") channelId: Long,
        @Query("broadcastId") broadcastId: Long?,
        @Query("shortclipId") shortClipId: Long?,
    )

    /**
     * Sends only the channel id in the path, with no body and no query value.
     */
    @POST("v1/channels/{channelId}/issue-subscribe-coupons")
    suspend fun requestIssueSubscribeCoupons(@Path("channelId") channelId: Long)

    /**
     * Uses the channel number in a v2 path and sends the list of coupon names as the body,
     * serialized by the Retrofit's converter.
     */
    @POST("v2/members/{channelNo}/coupons")
    suspend fun requestMembersCoupons(@Path("channelNo") channelNo: Long, @Body couponNames: List<String>)
}
