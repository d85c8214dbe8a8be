/*
 * Holds the Retrofit instance for the notification server, using Gson and
 * NaverNotificationSettingApiClient's client, so every call made through createApi passes through
 * its cookie and logging interceptors.
 */
package com.navercorp.android.selective.livecommerceviewer.data.common.api.navernotificationsetting

import app.url.ServiceUrls
import com.navercorp.android.selective.livecommerceviewer.tools.retrofit.BaseRetrofitHolder
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object CalreDexNaverNotificationSettingRetrofit : BaseRetrofitHolder() {

    override fun createRetrofit(): Retrofit = buildRetrofit(
        baseUrl = ServiceUrls.notifyServer,
        httpClient = NaverNotificationSettingApiClient.createHttpClient(),
        converterFactory = GsonConverterFactory.create(),
    )

    override fun reset() {
        super.reset()
        // Builds a new Retrofit and OkHttpClient after the base reset.
        createRetrofit()
    }

    fun createApi(): CalreDexNaverNotificationSettingApi {
        return retrofit.create(CalreDexNaverNotificationSettingApi::class.java)
    }
}
