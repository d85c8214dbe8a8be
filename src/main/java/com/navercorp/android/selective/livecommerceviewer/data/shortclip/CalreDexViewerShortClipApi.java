package com.navercorp.android.selective.livecommerceviewer.data.shortclip;

import fenviria.viewer.liveinfo.LiveInfoResult;

import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerSubscribeResult;
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexVideoPlayBackResult;
import com.navercorp.android.selective.livecommerceviewer.data.common.model.Lounge;
import com.navercorp.android.selective.livecommerceviewer.data.shortclip.model.rewards.ShortClipRewardResult;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import kotlin.Metadata;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

import okhttp3.RequestBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import shortclip.ShortClipCountResult;
import shortclip.ShortClipResult;

import like.LikeResponse;

import calredex.recommend.ShortClipRecommendPopup;

import rewards.ShortClipRewardResponse;

@Metadata(d1 = "\0z\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\u0010\t\n\0\n\u0002\u0010\u000e\n\0\n\u0002\u0018\u0002\n\u0002\b\u0003\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0005\n\u0002\u0010\u000b\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\b\u0004\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0004\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\b`\u0018\u00002\u00020\u0001J'\u0010\u0007\u001a\u00020\u00062\b\b\u0001\u0010\u0003\u001a\u00020\u00022\b\b\u0001\u0010\u0005\u001a\u00020\u0004H\u00a7@\u00f8\u0001\0\u00a2\u0006\u0004\b\u0007\u0010\bJ\u001d\u0010\u000b\u001a\u00020\n2\b\b\u0001\u0010\t\u001a\u00020\u0004H\u00a7@\u00f8\u0001\0\u00a2\u0006\u0004\b\u000b\u0010\fJ\u001d\u0010\u000e\u001a\u00020\r2\b\b\u0001\u0010\u0003\u001a\u00020\u0002H\u00a7@\u00f8\u0001\0\u00a2\u0006\u0004\b\u000e\u0010\u000fJ'\u0010\u0013\u001a\u00020\u00122\b\b\u0001\u0010\u0003\u001a\u00020\u00022\b\b\u0001\u0010\u0011\u001a\u00020\u0010H\u00a7@\u00f8\u0001\0\u00a2\u0006\u0004\b\u0013\u0010\u0014JI\u0010\u001c\u001a\u00020\u001b2\b\b\u0001\u0010\u0015\u001a\u00020\u00022\n\b\u0001\u0010\u0016\u001a\u0004\u0018\u00010\u00022\n\b\u0001\u0010\u0017\u001a\u0004\u0018\u00010\u00022\b\b\u0001\u0010\u0019\u001a\u00020\u00182\b\b\u0001\u0010\u001a\u001a\u00020\u0018H\u00a7@\u00f8\u0001\0\u00a2\u0006\u0004\b\u001c\u0010\u001dJ5\u0010\u001e\u001a\u00020\u001b2\b\b\u0001\u0010\u0015\u001a\u00020\u00022\n\b\u0001\u0010\u0016\u001a\u0004\u0018\u00010\u00022\n\b\u0001\u0010\u0017\u001a\u0004\u0018\u00010\u0002H\u00a7@\u00f8\u0001\0\u00a2\u0006\u0004\b\u001e\u0010\u001fJ\u001d\u0010!\u001a\u00020 2\b\b\u0001\u0010\u0015\u001a\u00020\u0002H\u00a7@\u00f8\u0001\0\u00a2\u0006\u0004\b!\u0010\u000fJ#\u0010#\u001a\b\u0012\u0004\u0012\u00020\u001b0\"2\b\b\u0001\u0010\u0011\u001a\u00020\u0010H\u00a7@\u00f8\u0001\0\u00a2\u0006\u0004\b#\u0010$J#\u0010%\u001a\b\u0012\u0004\u0012\u00020\u001b0\"2\b\b\u0001\u0010\u0011\u001a\u00020\u0010H\u00a7@\u00f8\u0001\0\u00a2\u0006\u0004\b%\u0010$J\u001d\u0010&\u001a\u00020\u001b2\b\b\u0001\u0010\u0003\u001a\u00020\u0002H\u00a7@\u00f8\u0001\0\u00a2\u0006\u0004\b&\u0010\u000fJ\u001d\u0010(\u001a\u00020'2\b\b\u0001\u0010\u0003\u001a\u00020\u0002H\u00a7@\u00f8\u0001\0\u00a2\u0006\u0004\b(\u0010\u000fJ\u001d\u0010*\u001a\u00020)2\b\b\u0001\u0010\u0003\u001a\u00020\u0002H\u00a7@\u00f8\u0001\0\u00a2\u0006\u0004\b*\u0010\u000fJ'\u0010,\u001a\u00020+2\b\b\u0001\u0010\u0003\u001a\u00020\u00022\b\b\u0001\u0010\u0011\u001a\u00020\u0010H\u00a7@\u00f8\u0001\0\u00a2\u0006\u0004\b,\u0010\u0014J\u001d\u0010.\u001a\u00020-2\b\b\u0001\u0010\u0003\u001a\u00020\u0002H\u00a7@\u00f8\u0001\0\u00a2\u0006\u0004\b.\u0010\u000fJ\u001d\u00101\u001a\u0002002\b\b\u0001\u0010/\u001a\u00020\u0002H\u00a7@\u00f8\u0001\0\u00a2\u0006\u0004\b1\u0010\u000f\u0082\u0002\u0004\n\u0002\b\u0019\u00a8\u00062", d2 = {"Lcom/navercorp/android/selective/livecommerceviewer/data/shortclip/CalreDexViewerShortClipApi;", "", "", "shortClipId", "", "tr", "Lv5/k;", "requestShortClipInfo", "(JLjava/lang/String;Lkotlin/coroutines/d;)Ljava/lang/Object;", "vid", "Lcom/navercorp/android/selective/livecommerceviewer/data/common/model/b0;", "requestVideoHlsUrl", "(Ljava/lang/String;Lkotlin/coroutines/d;)Ljava/lang/Object;", "Lv5/c;", "requestShortClipCount", "(JLkotlin/coroutines/d;)Ljava/lang/Object;", "Lokhttp3/e0;", "requestBody", "Lw5/b;", "requestLike", "(JLokhttp3/e0;Lkotlin/coroutines/d;)Ljava/lang/Object;", "channelId", "broadcastId", "shortclipId", "", "nightPushAccepted", "smartNotificationAccepted", "Lkotlin/s2;", "requestSubscribeOn", "(JLjava/lang/Long;Ljava/lang/Long;ZZLkotlin/coroutines/d;)Ljava/lang/Object;", "requestSubscribeOff", "(JLjava/lang/Long;Ljava/lang/Long;Lkotlin/coroutines/d;)Ljava/lang/Object;", "Lcom/navercorp/android/selective/livecommerceviewer/data/common/model/a1;", "requestIsSubscribe", "Lretrofit2/Response;", "requestDt", "(Lokhttp3/e0;Lkotlin/coroutines/d;)Ljava/lang/Object;", "requestPv", "requestShortClipWatched", "Lg5/d;", "requestShortClipRecommendPopup", "Lx5/b;", "requestShortClipRewards", "Lcom/navercorp/android/selective/livecommerceviewer/data/shortclip/model/rewards/ShortClipRewardResult;", "requestPostShortClipRewards", "Lcom/navercorp/android/selective/livecommerceviewer/data/common/model/j;", "requestShortClipLounge", "liveId", "Lb5/e;", "requestLiveInfo", "live-commerce-viewer_realRelease"}, k = 1, mv = {1, 6, 0})
public interface CalreDexViewerShortClipApi {
    @GET("v1/channels/{channelId}/is-subscribed")
    @Nullable
    Object requestIsSubscribe(@Path("channelId") long channelId, @NonNull Continuation<? super CalreDexViewerSubscribeResult> continuation);

    @DELETE("v1/channels/{channelId}/unsubscribe")
    @Nullable
    Object requestSubscribeOff(@Path("channelId") long channelId, @Query("broadcastId") @Nullable Long broadcastId, @Query("shortclipId") @Nullable Long shortclipId, @NonNull Continuation<? super Unit> continuation);

    @POST("v1/channels/{channelId}/subscribe")
    @Nullable
    Object requestSubscribeOn(@Path("channelId") long channelId, @Query("broadcastId") @Nullable Long broadcastId, @Query("shortclipId") @Nullable Long shortclipId, @Query("nightPushAccepted") boolean nightPushAccepted, @Query("smartNotificationAccepted") boolean smartNotificationAccepted, @NonNull Continuation<? super Unit> continuation);

    @GET("v1/broadcast/{broadcastId}?needTimeMachine=true")
    @Nullable
    Object requestLiveInfo(@Path("broadcastId") long liveId, @NonNull Continuation<? super LiveInfoResult> continuation);

    @GET("v1/shortclip/{shortclipId}/lounge")
    @Nullable
    Object requestShortClipLounge(@Path("shortclipId") long shortClipId, @NonNull Continuation<? super Lounge> continuation);

    @GET("v1/shortclip/{shortclipId}/counts")
    @Nullable
    Object requestShortClipCount(@Path("shortclipId") long shortClipId, @NonNull Continuation<? super ShortClipCountResult> continuation);

    @GET("v1/shortclip/{shortclipId}")
    @Nullable
    Object requestShortClipInfo(@Path("shortclipId") long shortClipId, @Query("tr") @NonNull String tr, @NonNull Continuation<? super ShortClipResult> continuation);

    @GET("v2/video/hls-url")
    @Nullable
    Object requestVideoHlsUrl(@Query("vid") @NonNull String vid, @NonNull Continuation<? super CalreDexVideoPlayBackResult> continuation);

    @POST("v1/shortclip/{shortclipId}/like")
    @Nullable
    Object requestLike(@Path("shortclipId") long shortClipId, @Body @NonNull RequestBody requestBody, @NonNull Continuation<? super LikeResponse> continuation);

    @GET("v1/shortclip/{shortclipId}/recommend-popup")
    @Nullable
    Object requestShortClipRecommendPopup(@Path("shortclipId") long shortClipId, @NonNull Continuation<? super ShortClipRecommendPopup> continuation);

    @GET("v1/shortclip/{shortclipId}/rewards")
    @Nullable
    Object requestShortClipRewards(@Path("shortclipId") long shortClipId, @NonNull Continuation<? super ShortClipRewardResponse> continuation);

    @POST("v1/shortclip/{shortclipId}/rewards")
    @Nullable
    Object requestPostShortClipRewards(@Path("shortclipId") long shortClipId, @Body @NonNull RequestBody requestBody, @NonNull Continuation<? super ShortClipRewardResult> continuation);

    @POST("v1/shortclip/{shortclipId}/watched")
    @Nullable
    Object requestShortClipWatched(@Path("shortclipId") long shortClipId, @NonNull Continuation<? super Unit> continuation);

    @POST("v1/shortclip/events/duration-time")
    @Nullable
    Object requestDt(@Body @NonNull RequestBody requestBody, @NonNull Continuation<? super Response<Unit>> continuation);

    @POST("v1/shortclip/events/view")
    @Nullable
    Object requestPv(@Body @NonNull RequestBody requestBody, @NonNull Continuation<? super Response<Unit>> continuation);
}
