/*
 * Builds an OkHttpClient with 10-second connect, read and write timeouts and two interceptors that
 * run in order. The first rewrites each request with Referer, the common headers and, when asked,
 * the login cookie; the second logs the rewritten request. Each build makes a new client with its
 * own connection pool.
 */
package com.navercorp.android.selective.livecommerceviewer.tools.retrofit

import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkConfigsManager
import com.navercorp.android.selective.livecommerceviewer.tools.extension.ifNotBlank
import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

/** Builds the HTTP client of a viewer API. */
object OkHttpClientBuilder {
    private const val TIMEOUT_SECONDS = 10L

    /**
     * Every request gets the common headers and [referer]; with [withLoginCookie] also the login
     * cookie the host app gave, when there is one; calls are logged at [logLevel].
     */
    fun build(withLoginCookie: Boolean, referer: String, logLevel: HttpLogLevel): OkHttpClient =
        OkHttpClient.Builder()
            .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .addInterceptor { chain ->
                val builder = chain.request().newBuilder().header("Referer", referer)
                // Runs on every request, so headers read from the device, such as the locale, stay
                // current.
                RetrofitHeaders.addCommonHeaders(builder, TAG)
                if (withLoginCookie) {
                    // The cookie is read at each request, so one the host app sets after the
                    // client is built is still sent.
                    ShoppingLiveViewerSdkConfigsManager.naverLoginCookie.ifNotBlank { builder.header("Cookie", it) }
                }
                chain.proceed(builder.build())
            }
            .addInterceptor(LoggingInterceptor().apply { setLevel(logLevel.level) })
            .build()

    private const val TAG = "OkHttpClientBuilder"
}
