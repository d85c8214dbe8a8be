/*
 * Checks the like logic of CalreDexViewerLiveLikeViewModel against a local NanoHTTPD server that
 * records each request as its path followed by its POST body. The view model reads from a
 * ViewerViewModel store, and the test feeds that store the live status and the page's ready flag,
 * so likes are sent only once both are set. A separate test pushes extra counts through
 * updateProduct and checks that the exposed like count never falls. idleUntil advances the main
 * looper until the first request arrives.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.live.viewmodel

import android.os.Looper
import com.google.gson.Gson
import com.navercorp.android.selective.livecommerceviewer.LocalViewerApi
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkManager
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerRequestInfo
import fenviria.viewer.ViewerViewModel
import fenviria.viewer.liveinfo.LiveInfoResult
import fi.iki.elonen.NanoHTTPD
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import shopping.live.result.CalreDexExtraResult
import shopping.live.result.LiveRequestParams
import java.time.Duration
import java.util.Collections

@RunWith(RobolectricTestRunner::class)
class CalreDexViewerLiveLikeViewModelTest {

    private val requests: MutableList<String> = Collections.synchronizedList(mutableListOf())
    private val server = object : NanoHTTPD("localhost", 0) {
        override fun serve(session: IHTTPSession): Response {
            // parseBody puts a raw POST body under the key "postData", so each recorded entry
            // reads like "/v1/broadcast/9/like {...}".
            val body = HashMap<String, String>().also { session.parseBody(it) }["postData"]
            requests += session.uri + " " + body
            // The reply is a fixed count of 1 whatever was sent.
            return newFixedLengthResponse(Response.Status.OK, "application/json", """{"count":1}""")
        }
    }

    private val store = ViewerViewModel(CalreDexViewerRequestInfo("https://v.example/lives/9"))
    private lateinit var viewModel: CalreDexViewerLiveLikeViewModel

    @Before
    fun setUp() {
        ShoppingLiveViewerSdkManager.applicationContext = RuntimeEnvironment.getApplication()
        LocalViewerApi.start(server)
        viewModel = CalreDexViewerLiveLikeViewModel(store)
    }

    @After
    fun tearDown() {
        LocalViewerApi.stop(server)
    }

    private fun idleUntil(condition: () -> Boolean) {
        repeat(300) {
            if (condition()) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
    }

    @Test
    fun tapsOfOneSecondGoAsOneLikeWithTheLiveStatusAndEveryTenthShowsABalloon() {
        val balloons = mutableListOf<Int>()
        viewModel.showBalloonCountForLikes.observeForever { balloons += it }
        // The live status ONAIR is the value the like request later carries as "key".
        store.setLiveInfo(Gson().fromJson("""{"status":"ONAIR"}""", LiveInfoResult::class.java))
        store.setReady(true) // the page is selected

        // Twelve taps in a row are expected to arrive as a single request with count 12, not as
        // twelve requests.
        repeat(12) { viewModel.onLikeButtonClicked() }
        // This waits only for the first request. The exact-list assertion then proves that no
        // second request was sent.
        idleUntil { requests.isNotEmpty() }

        assertEquals(listOf("/v1/broadcast/9/like {\"count\":12,\"key\":\"ONAIR\"}"), requests.toList())
        // Twelve taps give one balloon, at 10: it fires at each multiple of ten, not at the final
        // count.
        assertEquals(listOf(10), balloons)
    }

    @Test
    fun theLikeCountOnlyGrows() {
        val params = LiveRequestParams(extraCount = true)
        fun extras(likes: Long) = Gson().fromJson("""{"extraCount":{"likeCount":$likes}}""", CalreDexExtraResult::class.java)

        // The count goes 30 and then 20. The observer is attached only after both updates, yet it
        // reads 30, so the lower value never replaced the higher one.
        store.updateProduct(extras(30), params, false, null)
        store.updateProduct(extras(20), params, false, null)
        viewModel.likeCount.observeForever { }
        assertEquals(30L, viewModel.likeCount.value)

        // A higher count, 31, does pass through.
        store.updateProduct(extras(31), params, false, null)
        assertEquals(31L, viewModel.likeCount.value)
    }
}
