/*
 * Builds the OkHttpClient used for LCS calls. Its first interceptor rebuilds each outgoing request
 * and runs addHeaders, which sets the user agent, the login cookie and the common headers, and
 * finally the NNB cookie from preferences. These values are read again on every request, not once
 * when the client is built. For external viewers a body-level logging interceptor is added after
 * it, so the log shows the request already carrying those headers.
 */
package com.navercorp.android.selective.livecommerceviewer.data.common.api.lcs

import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkConfigsManager
import com.navercorp.android.selective.livecommerceviewer.tools.extension.ifNotBlank
import com.navercorp.android.selective.livecommerceviewer.tools.preference.PreferenceStore
import com.navercorp.android.selective.livecommerceviewer.tools.retrofit.LoggingInterceptor
import com.navercorp.android.selective.livecommerceviewer.tools.retrofit.RetrofitHeaders
import logging.Logger
import useragent.UserAgentProvider
import okhttp3.OkHttpClient
import okhttp3.Request
import java.util.concurrent.TimeUnit

object LcsOkHttpClientFactory {
    private val TAG = LcsOkHttpClientFactory::class.java.simpleName

    private fun addHeaders(builder: Request.Builder) {
        builder.apply {
            header("User-Agent", UserAgentProvider.userAgent())
            // OkHttp's header() replaces any earlier value with the same name, so the Cookie set
            // here is overwritten by addNnbCookie when an NNB is stored. That is why addNnbCookie
            // reads the login cookie again and joins both.
            ShoppingLiveViewerSdkConfigsManager.naverLoginCookie.ifNotBlank { naverLoginCookie ->
                header("Cookie", naverLoginCookie)
            }
            RetrofitHeaders.addCommonHeaders(builder, "CalreDexLcsOkHttpClientFactory")
            addNnbCookie(this)
        }
    }

    private fun addNnbCookie(builder: Request.Builder) {
        builder.apply {
            Logger.d(
                TAG,
                "addHeader() > NNB, " +
                    "DefaultPreference.getString(CalreDexViewerPreferenceKey.LIVE_SOLUTION_NNB)=" +
                    PreferenceStore.getString("liveSolutionNnb")
            )
            val solutionNnb = PreferenceStore.getString("liveSolutionNnb")
            solutionNnb.ifNotBlank { nnb ->
                // One Cookie header: the NNB joins the login cookie set above.
                val loginCookie = ShoppingLiveViewerSdkConfigsManager.naverLoginCookie
                // With login cookie "a=1" and stored NNB "b=2", the header becomes "a=1; b=2";
                // with no login cookie it is just "b=2".
                header("Cookie", if (loginCookie.isNullOrBlank()) nnb else "$loginCookie; $nnb")
            }
        }
    }

    private const val CONNECT_TIMEOUT_SECONDS = 10L
    private const val READ_TIMEOUT_SECONDS = 10L
    private const val WRITE_TIMEOUT_SECONDS = 10L
    /**
     * Each timeout defaults to 10 seconds; callers can pass other values, also in seconds.
     */
    fun createHttpClient(
        connectTimeout: Long = CONNECT_TIMEOUT_SECONDS,
        readTimeout: Long = READ_TIMEOUT_SECONDS,
        writeTimeout: Long = WRITE_TIMEOUT_SECONDS,
    ): OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(connectTimeout, TimeUnit.SECONDS)
        .readTimeout(readTimeout, TimeUnit.SECONDS)
        .writeTimeout(writeTimeout, TimeUnit.SECONDS)
        .apply {
            // Adds the user agent, common headers and cookies to every request
            addInterceptor { chain ->
                val request = chain.request()
                val requestBuilder = request
                    .newBuilder()
                    .method(request.method, request.body)

                addHeaders(requestBuilder)
                chain.proceed(requestBuilder.build())
            }

            if (ShoppingLiveViewerSdkConfigsManager.isExternalViewer()) {
                val loggingInterceptor = LoggingInterceptor().apply {
                    setLevel(LoggingInterceptor.Level.BODY)
                }
                addInterceptor(loggingInterceptor)
            }
        }
        .build()
}
