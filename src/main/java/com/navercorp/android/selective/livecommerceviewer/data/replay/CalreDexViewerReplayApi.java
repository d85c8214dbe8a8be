/*
 * Declares the HTTP endpoints the replay viewer calls, as a Retrofit service interface whose
 * implementation Retrofit builds at runtime. Each method has the Java shape of a Kotlin suspend
 * function: the trailing Continuation receives the converted response body, and the Object return
 * lets the call suspend. Path values fill the matching braces in the relative URL and query values
 * are appended to it. RequestBody parameters are sent as they are, so callers build and encode
 * those bodies themselves. Methods typed with Unit report only success or failure and return no
 * body.
 */
package com.navercorp.android.selective.livecommerceviewer.data.replay;

import like.LikeResponse;

import app.live.replay.CalreDexReplayExtraResult;

import fenviria.viewer.liveinfo.LiveInfoResult;

import com.navercorp.android.selective.livecommerceviewer.data.common.model.AgreementResult;
import com.navercorp.android.selective.livecommerceviewer.data.common.model.AlarmSettingResult;
import com.navercorp.android.selective.livecommerceviewer.data.common.model.Lounge;
import com.navercorp.android.selective.livecommerceviewer.data.common.model.PromotionResponse;
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexVideoPlayBackResult;
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerSubscribeResult;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import androidx.annotation.Nullable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import okhttp3.RequestBody;

import app.state.FaqList;
import app.state.ReplayChatList;
import app.state.ReplayNoticeList;
import app.state.ReplyList;
import app.state.SubtitleInfo;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import calredex.recommend.ReplayRecommendPopup;

import app.replay.model.ReplayProductResult;

/**
 * Every method here must stay abstract and fully annotated; a parameter without a Retrofit
 * annotation, other than the trailing Continuation, makes Retrofit reject the method when it is
 * first called.
 */
public interface CalreDexViewerReplayApi {

	/**
	 * The path name must equal the placeholder in braces, so the parameter named liveId is bound
	 * through "id"; renaming either side without the other breaks URL building.
	 */
	@POST("v1/broadcast/{id}/comment-report")
	Object requestChatReport(@Path("id") long liveId, @Body @NotNull RequestBody requestBody, @NotNull Continuation<? super Unit> continuation);

	/**
	 * Primitive query values are always sent using their string form, for example durationTime 30
	 * and collectDurationTime false become durationTime=30&collectDurationTime=false on the
	 * request URL.
	 */
	@GET("v1/broadcast/{id}/events/duration-time")
	Object requestDt(@Path("id") long liveId, @Query("durationTime") int durationTime, @Query("statUniqueId") @NotNull String statUniqueId, @Query("status") @NotNull String status, @Query("collectDurationTime") boolean collectDurationTime, @Query("viewerServiceId") @NotNull String viewerServiceId, @NotNull Continuation<? super Unit> continuation);

	@GET("v1/broadcast/{id}/exist-declaration?")
	Object requestExistReport(@Path("id") long liveId, @NotNull Continuation<? super Boolean> continuation);

	@GET("v2/broadcast/{id}/faqs")
	Object requestFaqList(@Path("id") long liveId, @NotNull Continuation<? super FaqList> continuation);

	@GET("v1/channels/{channelId}/is-subscribed")
	Object requestIsSubscribe(@Path("channelId") long channelId, @NotNull Continuation<? super CalreDexViewerSubscribeResult> continuation);

	@POST("v1/broadcast/{id}/like")
	Object requestLike(@Path("id") long liveId, @Body @NotNull RequestBody requestBody, @NotNull Continuation<? super LikeResponse> continuation);

	/**
	 * The fixed needTimeMachine=true written into the URL stays in place and tr is appended after
	 * it, giving a query of the form needTimeMachine=true&tr=value.
	 */
	@GET("v1/broadcast/{broadcastId}?needTimeMachine=true")
	Object requestLiveInfo(@Path("broadcastId") long liveId, @Query("tr") @NotNull String tr, @NotNull Continuation<? super LiveInfoResult> continuation);

	@GET("v1/broadcast/{broadcastId}/lounge")
	Object requestLounge(@Path("broadcastId") long liveId, @NotNull Continuation<? super Lounge> continuation);

	/**
	 * A null viewerServiceId is left out of the query entirely rather than sent empty, while
	 * nightPushAccepted is always present.
	 */
	@POST("v1/notifications/subscribe")
	Object requestNotificationsSubscribeOn(@Query("nightPushAccepted") boolean nightPushAccepted, @Query("viewerServiceId") @Nullable String viewerServiceId, @NotNull Continuation<? super AlarmSettingResult> continuation);

	@GET("v1/promotions")
	Object requestPromotions(@Query("broadcastId") long broadcastId, @NotNull Continuation<? super PromotionResponse> continuation);

	@GET("v1/broadcast/{id}/events/view")
	Object requestPv(@Path("id") long liveId, @Query("from") @NotNull String from, @Query("replay") boolean replay, @Query("srk") @NotNull String srk, @Query("statUniqueId") @NotNull String statUniqueId, @Query("status") @NotNull String status, @Query("viewerServiceId") @NotNull String viewerServiceId, @Query("eventBroadcast") boolean eventBroadcast, @NotNull Continuation<? super Unit> continuation);

	/**
	 * All five query values are primitives and so are sent on every call; lastCommentNo,
	 * lastCreatedAtMilli and size travel together on each page request.
	 */
	@GET("v1/broadcast/{id}/replays/comments")
	Object requestReplayChatList(@Path("id") long liveId, @Query("includeBeforeComment") boolean includeBeforeComment, @Query("lastCommentNo") long lastCommentNo, @Query("lastCreatedAtMilli") long lastCreatedAtMilli, @Query("size") int size, @NotNull Continuation<? super ReplayChatList> continuation);

	@GET("v2/broadcast/{broadcastId}/replays/extras")
	Object requestReplayExtras(@Path("broadcastId") long liveId, @NotNull Continuation<? super CalreDexReplayExtraResult> continuation);

	/**
	 * Unlike the chat list, this list takes a single next value plus the includeBefore flag, both
	 * always sent.
	 */
	@GET("v2/broadcast/{id}/replays/notices")
	Object requestReplayNoticeList(@Path("id") long liveId, @Query("includeBefore") boolean includeBefore, @Query("next") long next, @NotNull Continuation<? super ReplayNoticeList> continuation);

	@GET("v2/broadcast/{id}/replays/products")
	Object requestReplayProducts(@Path("id") long liveId, @Query("includeBefore") boolean includeBefore, @Query("next") long next, @Query("tr") @NotNull String tr, @NotNull Continuation<? super ReplayProductResult> continuation);

	@GET("v1/broadcast/{id}/replays/recommend-popup")
	Object requestReplayRecommendPopup(@Path("id") long liveId, @NotNull Continuation<? super ReplayRecommendPopup> continuation);

	/**
	 * Both query values are nullable, so calling with null for next and size sends the request
	 * with no query string at all.
	 */
	@GET("v1/broadcast/{id}/reply-comments")
	Object requestReplyList(@Path("id") long liveId, @Query("next") @Nullable Long next, @Query("size") @Nullable Integer size, @NotNull Continuation<? super ReplyList> continuation);

	@POST("v1/broadcast/{id}/declaration")
	Object requestReport(@Path("id") long liveId, @Body @NotNull RequestBody request, @NotNull Continuation<? super Unit> continuation);

	/**
	 * Unsubscribing is a DELETE carrying only query parameters; a null broadcastId or shortClipId
	 * is omitted, so either id, both or neither may be sent.
	 */
	@DELETE("v1/channels/{channelId}/unsubscribe")
	Object requestSubscribeOff(@Path("channelId") long channelId, @Query("broadcastId") @Nullable Long broadcastId, @Query("shortclipId") @Nullable Long shortClipId, @NotNull Continuation<? super Unit> continuation);

	/**
	 * The query key is spelled shortclipId while the parameter is shortClipId; the key string, not
	 * the parameter name, is what goes on the wire, and the two boolean flags are always included.
	 */
	@POST("v1/channels/{channelId}/subscribe")
	Object requestSubscribeOn(@Path("channelId") long channelId, @Query("broadcastId") @Nullable Long broadcastId, @Query("shortclipId") @Nullable Long shortClipId, @Query("nightPushAccepted") boolean nightPushAccepted, @Query("smartNotificationAccepted") boolean smartNotificationAccepted, @NotNull Continuation<? super Unit> continuation);

	@GET("v1/broadcast/{broadcastId}/subtitles-info")
	Object requestSubtitleValid(@Path("broadcastId") long liveId, @NotNull Continuation<? super SubtitleInfo> continuation);

	/**
	 * Retrofit URL-encodes the vid string before appending it as the vid query value, so callers
	 * pass it unencoded.
	 */
	@GET("v2/video/hls-url")
	Object requestVideoHlsUrl(@Query("vid") @NotNull String vid, @NotNull Continuation<? super CalreDexVideoPlayBackResult> continuation);

	@POST("v1/broadcast/{broadcastId}/watched")
	Object requestWatched(@Path("broadcastId") long liveId, @NotNull Continuation<? super Unit> continuation);

	/**
	 * The full generic type List<AgreementResult> is handed to the response converter, which
	 * decodes the body into that list.
	 */
	@GET("v2/user/agreement/is-accepted")
	Object requestAgreementIsAccepted(@NotNull Continuation<? super List<AgreementResult>> continuation);
}
