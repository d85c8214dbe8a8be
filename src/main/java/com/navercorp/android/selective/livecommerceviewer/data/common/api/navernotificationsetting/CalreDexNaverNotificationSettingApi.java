package com.navercorp.android.selective.livecommerceviewer.data.common.api.navernotificationsetting;

import ka.l_2;

import kotlin.Unit;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.PATCH;
import retrofit2.http.Url;

/**
 * The caller supplies the full PATCH target URL and a prebuilt request body.
 */
public interface CalreDexNaverNotificationSettingApi {
    @l_2
    @PATCH
    io.reactivex.l_2<Unit> requestNaverNotificationOn(
        @Url @l_2 String url,
        @Body @l_2 RequestBody requestBody
    );
}
