package com.navercorp.android.selective.livecommerceviewer.data.common.api.groostar;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.Metadata;
import kotlin.coroutines.Continuation;
import kotlin.Unit;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.POST;

@Metadata(k = 1, mv = {1, 6, 0}, d1 = {"\u0000\u0016\n\u0002\u0018\u0002\n\u0002\u0010\u0000\n\u0002\u0018\u0002\n\u0000\n\u0002\u0018\u0002\n\u0002\b\u0003\bf\u0018\u00002\u00020\u0001J\u001d\u0010\u0005\u001a\u00020\u00042\b\b\u0001\u0010\u0003\u001a\u00020\u0002H\u00a7@\u00f8\u0001\u0000\u00a2\u0006\u0004\b\u0005\u0010\u0006\u0082\u0002\u0004\n\u0002\b\u0019\u00a8\u0006\u0007"}, d2 = {"Lcom/navercorp/android/selective/livecommerceviewer/data/common/api/groostar/CalreDexViewerGroostarApi;", "", "Lokhttp3/e0;", "requestBody", "Lkotlin/s2;", "requestRecommendLog", "(Lokhttp3/e0;Lkotlin/coroutines/d;)Ljava/lang/Object;", "live-commerce-viewer_realRelease"})
public interface CalreDexViewerGroostarApi {

    @POST(value = "log/recommend")
    @Nullable
    java.lang.Object requestRecommendLog(@Body
    @NotNull
    RequestBody requestBody, @NotNull
    Continuation<? super Unit> continuation);
}
