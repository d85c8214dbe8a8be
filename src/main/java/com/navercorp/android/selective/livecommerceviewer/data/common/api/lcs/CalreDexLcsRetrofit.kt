/*
 * Holds the Retrofit instance for the LCS server, built with Gson conversion and an HTTP client
 * from LcsOkHttpClientFactory, and hands out CalreDexLcsApi proxies from it.
 */
package com.navercorp.android.selective.livecommerceviewer.data.common.api.lcs

import app.url.ServiceUrls
import com.navercorp.android.selective.livecommerceviewer.tools.retrofit.BaseRetrofitHolder
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object CalreDexLcsRetrofit : BaseRetrofitHolder() {

    override fun createRetrofit(): Retrofit = buildRetrofit(
        baseUrl = ServiceUrls.lcsServer,
        httpClient = LcsOkHttpClientFactory.createHttpClient(),
        converterFactory = GsonConverterFactory.create(),
    )

    override fun reset() {
        super.reset()
        // Builds a fresh Retrofit, and with it a new OkHttpClient from the factory, after the base
        // reset runs.
        createRetrofit()
    }

    fun createApi(): CalreDexLcsApi {
        return retrofit.create(CalreDexLcsApi::class.java)
    }
}
