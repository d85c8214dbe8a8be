/*
 * Retrofit call that PATCHes a body the caller builds to a URL the caller supplies; the Flowable
 * emits Unit because the response body is not used.
 */
package com.navercorp.android.selective.livecommerceviewer.data.common.api.navernotificationsetting;

import org.jetbrains.annotations.NotNull;

import kotlin.Unit;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.PATCH;
import retrofit2.http.Url;

public interface CalreDexNaverNotificationSettingApi {
    @NotNull
    @PATCH
    io.reactivex.Flowable<Unit> requestNaverNotificationOn(
        @Url @NotNull String url,
        @Body @NotNull RequestBody requestBody
    );
}
