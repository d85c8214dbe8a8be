/*
 * Runs the before-starting presenters against a local NanoHTTPD server through real Retrofit and
 * OkHttp, recording each request path. The flow is an external-link-track call, saving its slCtx,
 * then a users call; the track call is skipped when a fresh slCtx is already stored. The callback
 * hears user or failure, then always ready. ProductModuleBeforeStarting first checks the network,
 * asks for a retry when offline, and runs the flow on onNetworkAvailable.
 */
package com.navercorp.android.selective.livecommerceviewer.tools.startingpoint

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import app.live.api.BeforeStartingRepository
import com.google.gson.Gson
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkManager
import com.navercorp.android.selective.livecommerceviewer.data.common.api.sandbox.CalreDexViewerSandBoxApi
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerRequestInfo
import com.navercorp.android.selective.livecommerceviewer.data.common.model.ExternalLinkTrack
import com.navercorp.android.selective.livecommerceviewer.data.common.model.UserResult
import com.navercorp.android.selective.livecommerceviewer.tools.networkcallback.NetworkCallbackHelper
import com.navercorp.android.selective.livecommerceviewer.tools.preference.CalreDexViewerPreference
import com.navercorp.android.selective.livecommerceviewer.tools.retrofit.BaseRetrofitHolder
import fi.iki.elonen.NanoHTTPD
import io.reactivex.disposables.CompositeDisposable
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import retrofit2.converter.gson.GsonConverterFactory
import java.util.Collections

@RunWith(RobolectricTestRunner::class)
class CalreDexViewerBeforeStartingPresenterTest {

    /**
     * Synchronized because NanoHTTPD serves each request on its own thread while the test thread
     * reads the list.
     */
    private val requests: MutableList<String> = Collections.synchronizedList(mutableListOf())
    /**
     * When set, the users endpoint answers 500 instead of the user JSON.
     */
    private var failUsers = false

    /**
     * Port 0 lets the OS pick a free port, which is read back through listeningPort.
     */
    private val server = object : NanoHTTPD("localhost", 0) {
        override fun serve(session: IHTTPSession): Response {
            return when {
                session.uri.endsWith("v1/configurations/external-link-track") -> {
                    // (NanoHTTPD keeps a kept-alive connection's last query string, so only this call reads it.)
                    requests += session.uri + "?" + session.queryParameterString
                    // The far-future dateString matches the one the second test stores and treats
                    // as fresh.
                    json("""{"slCtx":"ctx-new","dateString":"2999-01-01T00:00:00"}""")
                }
                // The also runs for every request that is not the track call, so paths answered
                // with 500 are recorded too, including users while failUsers is set.
                session.uri.endsWith("v1/users").also { requests += session.uri } && !failUsers ->
                    json("""{"accountType":"EXTERNAL","id":"7","userId":"u7","nickName":"n"}""")
                else -> newFixedLengthResponse(Response.Status.INTERNAL_ERROR, "text/plain", "down")
            }
        }

        private fun json(body: String) = newFixedLengthResponse(Response.Status.OK, "application/json", body)
    }.apply { start(NanoHTTPD.SOCKET_READ_TIMEOUT, true) }

    /**
     * The presenter's repository reaches the local server through a Retrofit-built
     * CalreDexViewerSandBoxApi with Gson conversion.
     */
    private val repository = BeforeStartingRepository(
        BaseRetrofitHolder.create("http://localhost:${server.listeningPort}/", OkHttpClient(), GsonConverterFactory.create())
            .create(CalreDexViewerSandBoxApi::class.java)
    )

    private val events = mutableListOf<String>()
    private var user: UserResult? = null

    private val callback = object : BeforeStartingCallback {
        override fun onStartingReady() {
            events += "ready"
        }

        override fun onStartingResponse(response: UserResult) {
            user = response
            events += "user"
        }

        override fun onFailure(e: Throwable?) {
            events += "failure"
        }

        override fun onRetry() {
            events += "retry"
        }
    }

    @Before
    fun setUp() {
        ShoppingLiveViewerSdkManager.applicationContext = RuntimeEnvironment.getApplication()
        // Wipes stored viewer info, so that only the second test starts with a saved slCtx.
        CalreDexViewerPreference.clearViewerInfo()
    }

    @After
    fun tearDown() = server.stop()

    private fun startAndWait(url: String) {
        CalreDexViewerBeforeStartingLive(CalreDexViewerRequestInfo(url), CompositeDisposable(), repository, callback).start()
        waitFor { "ready" in events }
    }

    /**
     * Polls for up to 10 s, idling the main looper each round so results posted to it are
     * delivered; on timeout it simply returns, and the assertions report the failure.
     */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    @Test
    fun linkWithFmSnEaTracksTheLinkStoresTheSlContextThenLoadsTheUser() {
        // The fm, sn and ea parameters are expected to reach the track call unchanged, as its
        // query.
        startAndWait("https://calredex.p.example/externals/shop1/lives/3?fm=a&sn=b&ea=c")

        assertEquals(listOf("user", "ready"), events)
        assertEquals("u7", user?.userId)
        assertEquals("/v1/configurations/external-link-track?fm=a&sn=b&ea=c", requests[0])
        assertEquals("/v1/users", requests[1])
        // The slCtx from the track response ends up in sessionInfo.
        assertEquals("ctx-new", CalreDexViewerPreference.sessionInfo?.slCtx)
    }

    @Test
    fun freshStoredSlContextSkipsTheTrackCall() {
        // A stored slCtx dated far in the future counts as fresh.
        CalreDexViewerPreference.saveViewerInfo(ExternalLinkTrack("ctx-old", "2999-01-01T00:00:00"))

        startAndWait("https://calredex.p.example/externals/shop1/lives/3")

        assertEquals(listOf("/v1/users"), requests)
        assertEquals(listOf("user", "ready"), events)
    }

    @Test
    fun failedStartIsReportedAndThePageStartsAnyway() {
        failUsers = true

        startAndWait("https://calredex.p.example/externals/shop1/lives/3")

        // Even with the users call failing, failure is followed by ready, so the page starts
        // anyway.
        assertEquals(listOf("failure", "ready"), events)
        assertNull(user)
        // With nothing stored, the track call still comes first.
        assertTrue(requests.first().startsWith("/v1/configurations/external-link-track"))
    }

    @Test
    fun productModuleOfflineAsksForARetryAndLoadsOnceTheNetworkIsBack() {
        // The helper's own connectivity manager (taken from the first SDK context it saw).
        val cm = NetworkCallbackHelper::class.java.getDeclaredField("connectivityManager")
            .apply { isAccessible = true }.get(NetworkCallbackHelper) as ConnectivityManager
        // Capabilities with no transport make the helper see no usable network.
        val active = cm.activeNetwork!!
        shadowOf(cm).setNetworkCapabilities(active, ShadowNetworkCapabilities.newInstance())
        val presenter = ProductModuleBeforeStarting(
            CalreDexViewerRequestInfo("https://calredex.p.example/externals/shop1/lives/3"),
            CompositeDisposable(), repository, callback
        )

        presenter.start()
        // While offline, start only asks for a retry and sends no request.
        assertEquals(listOf("retry"), events)
        assertTrue(requests.isEmpty())

        val wifi = ShadowNetworkCapabilities.newInstance()
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(cm).setNetworkCapabilities(active, wifi)
        // Once WIFI is back, onNetworkAvailable reruns the flow, and waitFor blocks until the
        // users call arrives.
        presenter.onNetworkAvailable(active)
        waitFor { "/v1/users" in requests }
        presenter.release()

        assertTrue(requests.first().startsWith("/v1/configurations/external-link-track"))
        assertEquals("/v1/users", requests.last())
    }
}
