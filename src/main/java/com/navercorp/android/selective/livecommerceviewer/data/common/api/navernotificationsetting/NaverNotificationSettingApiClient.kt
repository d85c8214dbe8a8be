/*
 * Builds the OkHttpClient for the notification-setting server and records the last request sent
 * through it for logging. The first interceptor merges the login cookie and a URL-encoded device
 * token into the request's Cookie header. The second interceptor works on that rewritten request:
 * it stores the request's text in apiRequest and logs the header names before sending.
 * describeApiRequest reads that stored text back for the manager's success and error logs.
 */
package com.navercorp.android.selective.livecommerceviewer.data.common.api.navernotificationsetting

import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkConfigsManager
import com.navercorp.android.selective.livecommerceviewer.tools.ViewerCookieManager
import com.navercorp.android.selective.livecommerceviewer.tools.extension.ifNotBlank
import logging.Logger
import app.url.UrlEncoder
import okhttp3.OkHttpClient
import okhttp3.Request
import java.util.concurrent.TimeUnit

object NaverNotificationSettingApiClient {
    private const val CONNECT_TIMEOUT_SECONDS = 10L
    private const val READ_TIMEOUT_SECONDS = 10L
    private const val WRITE_TIMEOUT_SECONDS = 10L
    private val TAG: String = NaverNotificationSettingApiClient::class.java.simpleName
    /**
     * Shared by all requests; each request passing the second interceptor overwrites it, so it
     * holds only the latest one.
     */
    private var apiRequest: String? = null

    private fun addHeaderCookies2(source: Request, builder: Request.Builder) {
        try {
            val cookies = mutableListOf<String>()
            with(ShoppingLiveViewerSdkConfigsManager) {
                naverLoginCookie.ifNotBlank { loginCookie ->
                    cookies.add("$loginCookie")
                }

                // After encoding, %7B and %7D are turned back into literal braces, in either case
                // because ignoreCase is true, before the token is added as deviceToken=...
                deviceToken.ifNotBlank { token ->
                    val encodeDeviceToken = UrlEncoder.encode(token)
                        .replace("%7B", "{",true)
                        .replace("%7D", "}",true)

                    Logger.d(TAG, "$TAG > addHeaderCookies() : encodeDeviceToken=$encodeDeviceToken")
                    cookies.add("deviceToken=$encodeDeviceToken")
                }
            }

            // With no login cookie and no token, the source Cookie header stays as it was;
            // otherwise addCookie2 combines the source header with the collected cookies, and the
            // result replaces the header.
            if (cookies.isNotEmpty()) {
                val cookieManager = ViewerCookieManager()
                val addCookie2 = cookieManager.addCookie2(
                    source.header("Cookie"),
                    cookies,
                )
                builder.header("Cookie", addCookie2)
            }
        } catch (e: Throwable) {
            Logger.e(TAG, "$TAG > addHeaderCookies() ==> ", e)
        }
    }

    fun createHttpClient(
        connectTimeout: Long = CONNECT_TIMEOUT_SECONDS,
        readTimeout: Long = READ_TIMEOUT_SECONDS,
        writeTimeout: Long = WRITE_TIMEOUT_SECONDS,
    ): OkHttpClient {
        return OkHttpClient.Builder()
            .connectTimeout(connectTimeout, TimeUnit.SECONDS)
            .readTimeout(readTimeout, TimeUnit.SECONDS)
            .writeTimeout(writeTimeout, TimeUnit.SECONDS)
            .addInterceptor { chain ->
                val source = chain.request()
                val builder = source.newBuilder().method(source.method, source.body)
                addHeaderCookies2(source, builder)
                chain.proceed(builder.build())
            }
            .addInterceptor { chain ->
                updateApiRequest(chain.request().toString())

                Logger.d(
                    TAG,
                    "$TAG > getOKHttpClient() : " +
                        "ShoppingLiveViewerSdkConfigsManager.getDeviceToken()=" +
                        ShoppingLiveViewerSdkConfigsManager.deviceToken +
                        ", \n" +
                        "final cookie header=" + chain.request().headers.names(), //to get final result
                )

                val response = chain.proceed(chain.request())

                response
            }
            .build()
    }

    /**
     * Before any request has passed, the text reads "** APIRequest=null".
     */
    fun describeApiRequest(): String? = "** APIRequest=$apiRequest"

    fun updateApiRequest(request: String?) {
        apiRequest = request
    }
}
