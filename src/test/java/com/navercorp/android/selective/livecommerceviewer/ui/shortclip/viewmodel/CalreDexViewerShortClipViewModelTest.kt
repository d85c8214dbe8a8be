/*
 * Tests CalreDexViewerShortClipViewModel against a local NanoHTTPD server. Each test adds a
 * ShortClipFragment for clip 77 to a bare FragmentActivity, takes the page's view model, and polls
 * the main looper until a LiveData or a captured request body changes. The server records every
 * path, keeps the duration-time and like bodies, and answers clip 77 from clipJson unless
 * clipMissing is set, so tests steer it by changing those fields. setUp points ServiceUrls and the
 * API client at the server, and tearDown destroys the pages and undoes that.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.shortclip.viewmodel

import android.os.Looper
import android.webkit.CookieManager
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import app.live.api.CalreDexApiClient
import app.url.ServiceUrls
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkConfigsManager
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkManager
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerRequestInfo
import com.navercorp.android.selective.livecommerceviewer.data.common.model.ErrorInfo
import com.navercorp.android.selective.livecommerceviewer.ui.shortclip.view.ShortClipFragment
import com.google.gson.JsonParser
import fi.iki.elonen.NanoHTTPD
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Collections

/** The short-clip page loads its clip from the viewer API (a server on this machine). */
@RunWith(RobolectricTestRunner::class)
class CalreDexViewerShortClipViewModelTest {

    /**
     * Synchronized because NanoHTTPD appends from its own threads while the test thread reads.
     */
    private val requests: MutableList<String> = Collections.synchronizedList(mutableListOf())
    private var clipJson = """{"clipId":77,"vid":"V77","title":"Spring sale","clipStatus":"ONAIR"}"""
    private var clipMissing = false
    /**
     * Volatile, so a body captured on a server thread is seen by waitFor on the test thread.
     */
    @Volatile private var dtBody: Map<String, String>? = null
    @Volatile private var likeBody: Map<String, String>? = null

    private val server = object : NanoHTTPD("127.0.0.1", 0) {
        override fun serve(session: IHTTPSession): Response {
            val path = session.uri.removePrefix("/")
            requests += path
            if (path == "v1/shortclip/events/duration-time") {
                // parseBody fills the map and puts the raw body under postData, which the tests
                // parse as JSON.
                session.parseBody(mutableMapOf<String, String>().also { dtBody = it })
            }
            if (path == "v1/shortclip/77/like") {
                session.parseBody(mutableMapOf<String, String>().also { likeBody = it })
            }
            return when (path) {
                "v1/shortclip/77" -> if (clipMissing) notFound() else json(clipJson)
                "v1/shortclip/77/like" -> json("""{"likeCount":12}""")
                "v2/video/hls-url" -> json("""{"value":"https://video.p.example/${session.parms["vid"]}.m3u8"}""")
                else -> notFound()
            }
        }

        private fun notFound() = newFixedLengthResponse(Response.Status.NOT_FOUND, "application/json", "{}")

        private fun json(body: String) = newFixedLengthResponse(Response.Status.OK, "application/json", body)
    }

    @Before
    fun setUp() {
        ShoppingLiveViewerSdkManager.applicationContext = RuntimeEnvironment.getApplication()
        // false means the server thread is not a daemon; tearDown stops it.
        server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, false)
        ServiceUrls.localApiUrl = "http://127.0.0.1:${server.listeningPort}/"
        CalreDexApiClient.reset()
    }

    private val activities = mutableListOf<org.robolectric.android.controller.ActivityController<FragmentActivity>>()

    @After
    fun tearDown() {
        // Closing the pages lets their players go.
        activities.forEach { it.destroy() }
        server.stop()
        // Clears the SDK-wide clip result that a page stores, so it cannot carry into the next
        // test.
        ShoppingLiveViewerSdkConfigsManager.setShortClipResult(null)
        ServiceUrls.localApiUrl = null
        CalreDexApiClient.reset()
    }

    private fun openPage(): CalreDexViewerShortClipViewModel {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().also { activities += it }.get()
        val page = ShortClipFragment.newInstance(CalreDexViewerRequestInfo("https://calredex.p.example/shortclips/77?tr=sc"))
        // commitNow creates the page at once, so its view model exists when it is looked up.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
        return ViewModelProvider(page)[CalreDexViewerShortClipViewModel::class.java]
    }

    private fun waitFor(done: () -> Boolean) {
        // Up to 10 s of real time, idling the main looper every 10 ms. On timeout it returns
        // without failing.
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    @Test
    fun theShownPageLoadsItsClipAndThePlayerGetsItsVideo() {
        val viewModel = openPage()
        waitFor { viewModel.playbackInfo.value != null }

        assertEquals("Spring sale", viewModel.getShortClipResult()?.title)
        // The page's other view models and the SDK read the clip from the page's data store.
        assertEquals("Spring sale", viewModel.dataSource.shortClipResult.value?.title)
        // The SDK's configs manager also holds the current clip.
        assertEquals(77L, ShoppingLiveViewerSdkConfigsManager.currentShortClipResult?.clipId)
        assertEquals("https://video.p.example/V77.m3u8", viewModel.playbackInfo.value?.playback)
        // The playback id is the clip id as a string, not the vid.
        assertEquals("77", viewModel.playbackInfo.value?.id)
        assertTrue(requests.containsAll(listOf("v1/shortclip/77", "v2/video/hls-url")))
    }

    @Test
    fun aLoggedInViewerReportsTheViewingTimeOfTheClip() {
        // As a logged-in viewer (cookie on p.example), with statUniqueId and dtPollingInterval in
        // the clip, the page posts a duration-time event whose body is checked below.
        CookieManager.getInstance().setCookie("https://p.example", "NID_AUT=login1")
        clipJson = """{"clipId":77,"vid":"V77","clipStatus":"ONAIR","statUniqueId":"stat-77","dtPollingInterval":30000}"""
        val viewModel = openPage()
        waitFor { dtBody != null }
        CookieManager.getInstance().removeAllCookies(null)
        // The cookie is removed and the page released before the captured body is read.
        viewModel.onPageReleased()

        val body = JsonParser.parseString(dtBody?.get("postData")).asJsonObject
        assertEquals(77L, body["shortClipId"].asLong)
        assertEquals("ONAIR", body["shortClipStatus"].asString)
        assertEquals("stat-77", body["statUniqueId"].asString)
    }

    @Test
    fun aClipTheServerLacksShowsTheServiceErrorAndAClipNotOpenYetGetsNoVideo() {
        clipMissing = true
        val viewModel = openPage()
        waitFor { viewModel.errorLiveData.value != null }

        // A 404 for the clip maps to SERVICE_ERROR and fires errorEvent with Unit.
        assertEquals(ErrorInfo.SERVICE_ERROR, viewModel.errorLiveData.value)
        assertEquals(Unit, viewModel.errorEvent.value)

        clipMissing = false
        // For a NOT_OPENED clip, refreshShortClip loads it, but no video URL is requested and
        // playbackInfo stays null.
        clipJson = """{"clipId":77,"vid":"V77","clipStatus":"NOT_OPENED"}"""
        viewModel.refreshShortClip()
        waitFor { viewModel.shortClipState.value != null }
        shadowOf(Looper.getMainLooper()).idle()

        assertNull(viewModel.playbackInfo.value)
        assertTrue("v2/video/hls-url" !in requests)
    }

    @Test
    fun likesTappedAreSentAndTheServersCountIsShownThenTheClipReloads() {
        val viewModel = openPage()
        waitFor { viewModel.getShortClipResult() != null }
        // Clearing requests here means a later clip request can only come from the reload after
        // the like.
        requests.clear()

        viewModel.requestLike(3, "HEART")
        // Waits for both the new count and the reload of clip 77.
        waitFor { viewModel.likeCount.value != null && "v1/shortclip/77" in requests }

        val body = JsonParser.parseString(likeBody?.get("postData")).asJsonObject
        assertEquals(3, body["count"].asInt)
        assertEquals("HEART", body["key"].asString)
        // 12 is the server's likeCount, not the 3 likes that were sent.
        assertEquals(12, viewModel.likeCount.value)
        assertTrue("v1/shortclip/77" in requests)
    }

    @Test
    fun aWebPagesToastShowsOnThePageAndItsAlertsOrUnreadableDataDoNot() {
        val viewModel = openPage()

        // An alert message and non-JSON input both leave dialogState null; only the toast type
        // sets its message.
        viewModel.onReceiveWebData("""{"message":{"type":"alert","value":"Agree first"}}""")
        viewModel.onReceiveWebData("not json")
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(viewModel.dialogState.value)

        viewModel.onReceiveWebData("""{"message":{"type":"toast","value":"Coupon saved"}}""")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Coupon saved", viewModel.dialogState.value?.message)
    }
}
