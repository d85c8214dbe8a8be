package com.navercorp.android.selective.livecommerceviewer.data.common.api.lcs

import android.webkit.CookieManager
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkManager
import com.navercorp.android.selective.livecommerceviewer.tools.preference.PreferenceStore
import fi.iki.elonen.NanoHTTPD
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CalreDexLcsRetrofitTest {

    /**
     * Written on the server's thread and read once blockingSubscribe has returned.
     */
    private var seenUri: String? = null
    private var seenCookies: String? = null

    private val server = object : NanoHTTPD("127.0.0.1", 0) {
        override fun serve(session: IHTTPSession): Response {
            // The path and the raw query are joined back with ?, so the whole log URL can be
            // compared.
            seenUri = session.uri + "?" + session.queryParameterString
            seenCookies = session.headers["cookie"]
            return newFixedLengthResponse(Response.Status.OK, "text/plain", "")
        }
    }

    @Before
    fun setUp() {
        // The SDK's application context is set before any API is created.
        ShoppingLiveViewerSdkManager.applicationContext = RuntimeEnvironment.getApplication()
        server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, false)
    }

    @After
    fun tearDown() {
        server.stop()
        // Resets the cached API, so the next test builds it again.
        CalreDexLcsRetrofit.reset()
    }

    @Test
    fun anLcsLogReachesItsUrlWithTheViewersLoginCookie() {
        CookieManager.getInstance().setCookie("https://p.example", "NID_AUT=login1")
        PreferenceStore.putString("liveSolutionNnb", "")

        // requestLce takes the full URL, so the local server's port can be used directly.
        CalreDexLcsRetrofit.createApi()
            .requestLce("http://127.0.0.1:${server.listeningPort}/m?u=replay&e=7")
            .blockingSubscribe()

        assertEquals("/m?u=replay&e=7", seenUri)
        assertEquals("NID_AUT=login1", seenCookies)
    }

    @Test
    fun aSavedNnbGoesOutAloneWithoutLoginAndJoinsTheLoginCookieInOneHeader() {
        CookieManager.getInstance().removeAllCookies(null)
        PreferenceStore.putString("liveSolutionNnb", "NNB=device2")
        // The same API object serves both calls, so the login cookie set between them must be
        // picked up per request, not when the API is created.
        val api = CalreDexLcsRetrofit.createApi()

        api.requestLce("http://127.0.0.1:${server.listeningPort}/m").blockingSubscribe()
        assertEquals("NNB=device2", seenCookies)

        CookieManager.getInstance().setCookie("https://p.example", "NID_AUT=login1")
        api.requestLce("http://127.0.0.1:${server.listeningPort}/m").blockingSubscribe()
        // Both values go into one header, login cookie first, joined by a semicolon and a space.
        assertEquals("NID_AUT=login1; NNB=device2", seenCookies)
    }
}
