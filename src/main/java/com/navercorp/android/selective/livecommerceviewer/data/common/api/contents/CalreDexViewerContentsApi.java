package com.navercorp.android.selective.livecommerceviewer.data.common.api.contents;

import com.navercorp.android.selective.livecommerceviewer.data.common.model.contents.ContentsResponse;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.Metadata;
import kotlin.coroutines.Continuation;

import retrofit2.http.GET;
import retrofit2.http.Path;

@Metadata(k = 1, mv = {1, 6, 0}, d1 = {"\u0000\u0016\n\u0002\u0018\u0002\n\u0002\u0010\u0000\n\u0002\u0010\t\n\u0000\n\u0002\u0018\u0002\n\u0002\b\u0005\b`\u0018\u00002\u00020\u0001J\u001d\u0010\u0005\u001a\u00020\u00042\b\b\u0001\u0010\u0003\u001a\u00020\u0002H\u00a7@\u00f8\u0001\u0000\u00a2\u0006\u0004\b\u0005\u0010\u0006J\u001d\u0010\b\u001a\u00020\u00042\b\b\u0001\u0010\u0007\u001a\u00020\u0002H\u00a7@\u00f8\u0001\u0000\u00a2\u0006\u0004\b\b\u0010\u0006\u0082\u0002\u0004\n\u0002\b\u0019\u00a8\u0006\t"}, d2 = {"Lcom/navercorp/android/selective/livecommerceviewer/data/common/api/contents/CalreDexViewerContentsApi;", "", "", "liveId", "Lcom/navercorp/android/selective/livecommerceviewer/data/common/model/contents/c;", "requestLiveContents", "(JLkotlin/coroutines/d;)Ljava/lang/Object;", "shortclipId", "requestShortClipContents", "live-commerce-viewer_realRelease"})
public interface CalreDexViewerContentsApi {

    @GET(value = "v1/components/broadcast/{broadcastId}/contents")
    @Nullable
    java.lang.Object requestLiveContents(@Path(value = "broadcastId")
    long liveId, @NotNull
    Continuation<? super ContentsResponse> continuation);

    @GET(value = "v1/components/shortclip/{shortclipId}/contents")
    @Nullable
    java.lang.Object requestShortClipContents(@Path(value = "shortclipId")
    long shortclipId, @NotNull
    Continuation<? super ContentsResponse> continuation);
}
