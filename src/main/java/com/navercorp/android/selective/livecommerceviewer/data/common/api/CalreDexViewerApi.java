package com.navercorp.android.selective.livecommerceviewer.data.common.api;

import io.reactivex.Single;

import org.jetbrains.annotations.NotNull;

import kotlin.Metadata;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Url;

@Metadata(k = 1, mv = {1, 6, 0}, d1 = {"\u0000\u001a\n\u0002\u0018\u0002\n\u0002\u0010\u0000\n\u0002\u0010\u000e\n\u0000\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\b`\u0018\u00002\u00020\u0001J\u0018\u0010\u0006\u001a\b\u0012\u0004\u0012\u00020\u00050\u00042\b\b\u0001\u0010\u0003\u001a\u00020\u0002H'¨\u0006\u0007"}, d2 = {"Lcom/navercorp/android/selective/livecommerceviewer/data/common/api/CalreDexViewerApi;", "", "", "fileUrl", "Lio/reactivex/k0;", "Lokhttp3/g0;", "getFile", "live-commerce-viewer_realRelease"})
public interface CalreDexViewerApi {

    @NotNull
    @GET
    Single<ResponseBody> getFile(@NotNull
    @Url
    String fileUrl
    );
}
