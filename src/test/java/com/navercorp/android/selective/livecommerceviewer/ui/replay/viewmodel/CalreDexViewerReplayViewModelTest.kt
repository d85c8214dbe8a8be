/*
 * Runs the replay page against a NanoHTTPD server on the loopback address. The server answers the
 * viewer API's paths from this test's fields and logs every path it is asked for. setUp starts the
 * server on a free port and points the API client at it. Each test opens one or more pages, waits
 * by polling the main looper, and checks the view models' LiveData and the logged requests. Tests
 * change liveJson or likeCount before or between openings to steer the answers, and tearDown
 * destroys every opened activity before stopping the server.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.replay.viewmodel

import android.os.Looper
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProvider
import app.live.api.CalreDexApiClient
import app.url.ServiceUrls
import com.google.gson.JsonParser
import com.navercorp.android.selective.livecommerceviewer.LocalViewerApi
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkManager
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerRequestInfo
import com.navercorp.android.selective.livecommerceviewer.data.common.model.ErrorInfo
import com.navercorp.android.selective.livecommerceviewer.ui.replay.view.ReplayViewerFragment
import fi.iki.elonen.NanoHTTPD
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.util.Collections

/** The replay page loads its replay from the viewer API (a server on this machine). */
@RunWith(RobolectricTestRunner::class)
class CalreDexViewerReplayViewModelTest {

    /**
     * Written on the server's threads and read on the test thread, hence the synchronized list.
     * Entries are paths without the leading slash.
     */
    private val requests: MutableList<String> = Collections.synchronizedList(mutableListOf())
    /**
     * Read on every request for the broadcast, so a test can change it before opening another
     * page.
     */
    private var liveJson = """{"id":2002,"title":"Winter replay","status":"END","vid":"V2002","videoSaved":true}"""
    private var likeCount = 120
    /**
     * Filled on the server's thread when a like arrives and read by the test, so it is volatile.
     */
    @Volatile private var likeBody: Map<String, String>? = null

    /**
     * Port 0 lets the system choose a free port, which is read back as listeningPort once the
     * server has started.
     */
    private val server = object : NanoHTTPD("127.0.0.1", 0) {
        override fun serve(session: IHTTPSession): Response {
            val path = session.uri.removePrefix("/")
            requests += path
            if (path == "v1/broadcast/2002/like") {
                // parseBody reads the request body. NanoHTTPD puts a raw non-form body into the
                // map under postData, and the likes test parses that entry as JSON.
                session.parseBody(mutableMapOf<String, String>().also { likeBody = it })
            }
            // Paths not listed, such as watched or faqs, are still logged above but get a 404 with
            // an empty object. The HLS answer is built from the vid parameter, so the V2002 in
            // liveJson yields a V2002 playlist.
            return when (path) {
                "v1/broadcast/2002" -> json(liveJson)
                "v2/video/hls-url" -> json("""{"value":"https://video.p.example/${session.parms["vid"]}.m3u8"}""")
                "v2/broadcast/2002/replays/extras" -> json("""{"broadcastId":2002,"viewerTotalCount":345,"likeTotalCount":100}""")
                "v1/broadcast/2002/like" -> json("""{"likeCount":$likeCount}""")
                else -> newFixedLengthResponse(Response.Status.NOT_FOUND, "application/json", "{}")
            }
        }

        private fun json(body: String) = newFixedLengthResponse(Response.Status.OK, "application/json", body)
    }

    private lateinit var activity: ActivityController<FragmentActivity>
    /**
     * Every activity is kept here, because a test that opens a second page replaces activity and
     * tearDown must still destroy both.
     */
    private val opened = mutableListOf<ActivityController<FragmentActivity>>()

    @Before
    fun setUp() {
        ShoppingLiveViewerSdkManager.applicationContext = RuntimeEnvironment.getApplication()
        // The false keeps the server's thread from being a daemon.
        server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, false)
        ServiceUrls.localApiUrl = "http://127.0.0.1:${server.listeningPort}/"
        // Reset after the URL changes; the order matters if the client reads the URL when it is
        // built.
        CalreDexApiClient.reset()
    }

    @After
    fun tearDown() {
        // Closing the pages lets their players go.
        opened.forEach { it.destroy() }
        LocalViewerApi.stop(server)
    }

    /**
     * Resuming is what makes the page count as shown, and the loading tested below depends on
     * that.
     */
    private fun openPage(): ReplayViewerFragment = addPage().also { activity.resume() }

    /** The page before the pager shows it, so its controllers' view models can be made first. */
    private fun addPage(): ReplayViewerFragment {
        // Created and started but not resumed, so the page exists without being selected yet.
        activity = Robolectric.buildActivity(FragmentActivity::class.java).create().start().also { opened += it }
        val page = ReplayViewerFragment.newInstance(CalreDexViewerRequestInfo("https://calredex.p.example/replays/2002?tr=rp"))
        activity.get().supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
        return page
    }

    private fun waitFor(done: () -> Boolean) {
        // Gives up after ten seconds without failing; the assertions that follow then report what
        // never arrived.
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            // Idling the main looper on each turn delivers values posted from background threads
            // before the condition is checked again.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /**
     * An empty forever-observer keeps the LiveData active, so values derived from other sources
     * are computed and can be read from value.
     */
    private fun <T> LiveData<T>.observed(): LiveData<T> = also { it.observeForever { } }

    @Test
    fun theShownPageLoadsItsReplayAndThePlayerGetsItsVideo() {
        val viewModel = openPage().replayViewModel
        val title = viewModel.title.observed()
        val viewCount = viewModel.viewCount.observed()
        // The playback and the view count come from separate requests, so both are awaited.
        waitFor { viewModel.playbackInfo.value != null && viewCount.value != null }

        assertEquals("Winter replay", title.value)
        assertEquals("https://video.p.example/V2002.m3u8", viewModel.playbackInfo.value?.playback)
        assertTrue(viewModel.playbackInfo.value?.isReplay == true)
        // 345 is the viewerTotalCount in the extras answer.
        assertEquals(345L, viewCount.value)
        assertTrue(viewModel.isPageSelected)
        // Requests made after loading are awaited; by then reply-comments and subtitles-info are
        // expected to have been asked for as well.
        waitFor { requests.containsAll(listOf("v1/broadcast/2002/watched", "v2/broadcast/2002/faqs")) }
        assertTrue(requests.containsAll(listOf("v1/broadcast/2002/reply-comments", "v1/broadcast/2002/subtitles-info")))
    }

    @Test
    fun aReplayStillBeingPreparedPlaysTheLivesTimeMachineOrShowsThatItIsPreparing() {
        // With videoSaved false and a playback address present, the page plays that address and
        // never asks for an HLS URL.
        liveJson = """{"id":2002,"status":"END","vid":"V2002","videoSaved":false,"playback":"https://live.p.example/2002.m3u8"}"""
        val viewModel = openPage().replayViewModel
        waitFor { viewModel.playbackInfo.value != null }

        assertEquals("https://live.p.example/2002.m3u8", viewModel.playbackInfo.value?.playback)
        assertFalse("v2/video/hls-url" in requests)

        // Without the playback field the same unsaved replay has nothing to play, so the error
        // state is set and playbackInfo stays null.
        liveJson = """{"id":2002,"status":"END","vid":"V2002","videoSaved":false}"""
        // Opening a second page replaces activity; both activities stay in opened for tearDown.
        val preparing = openPage().replayViewModel
        waitFor { preparing.errorState.value != null }

        assertEquals(ErrorInfo.REPLAY_PREPARING_ERROR, preparing.errorState.value)
        assertNull(preparing.playbackInfo.value)
    }

    @Test
    fun aPageShownAgainLoadsItsReplayAgain() {
        val page = openPage()
        waitFor { page.replayViewModel.playbackInfo.value != null }

        // Pausing deselects the page and clears its playback info. Clearing the log afterwards
        // proves that the resume fetches the broadcast again.
        activity.pause()
        assertFalse(page.replayViewModel.isPageSelected)
        assertNull(page.replayViewModel.playbackInfo.value)
        requests.clear()
        activity.resume()
        waitFor { page.replayViewModel.playbackInfo.value != null }

        assertTrue("v1/broadcast/2002" in requests)
        assertEquals("https://video.p.example/V2002.m3u8", page.replayViewModel.playbackInfo.value?.playback)
    }

    @Test
    fun aReplayIsCountedAsViewedOnceThoughItsPageIsShownAgain() {
        // The statUniqueId is present here, and with it the page is expected to send a view event.
        liveJson = """{"id":2002,"status":"END","vid":"V2002","videoSaved":true,"statUniqueId":"st-1"}"""
        val page = openPage()
        waitFor { "v1/broadcast/2002/events/view" in requests }

        activity.pause()
        activity.resume()
        waitFor { page.replayViewModel.playbackInfo.value != null }
        // Each showing asks for watched, so two showings give two watched requests, while the view
        // event stays at one.
        waitFor { requests.count { it == "v1/broadcast/2002/watched" } == 2 }

        assertEquals(1, requests.count { it == "v1/broadcast/2002/events/view" })
    }

    @Test
    fun likesTappedAreSentTogetherAndTheCountShownOnlyGoesUp() {
        val page = addPage()
        // The like view model is taken from the page's ViewModelProvider before resume, so it is
        // the same one the page uses once shown.
        val likeViewModel = ViewModelProvider(page)[CalreDexViewerReplayLikeViewModel::class.java]
        val count = likeViewModel.likeCount.observed()
        activity.resume()
        waitFor { page.replayViewModel.playbackInfo.value != null && count.value != null }
        // 100 is the likeTotalCount in the extras answer.
        assertEquals(100L, count.value)

        // Three quick taps go out as one request carrying count 3, and the server's answer of 120
        // then replaces the shown count.
        repeat(3) { likeViewModel.onLikeClick() }
        waitFor { count.value == 120L }

        val body = JsonParser.parseString(likeBody?.get("postData")).asJsonObject
        assertEquals(3, body["count"].asInt)
        // The key is the broadcast's status from liveJson.
        assertEquals("END", body["key"].asString)
        assertEquals(1, requests.count { it == "v1/broadcast/2002/like" })

        // A lower count from the server must not lower the shown count.
        likeCount = 90
        likeViewModel.onLikeClick()
        waitFor { requests.count { it == "v1/broadcast/2002/like" } == 2 }
        // The server's smaller answer arrives and is not shown.
        val answered = System.currentTimeMillis() + 500
        // Waiting half a second after the request is logged gives the answer time to be handled
        // before the count is checked.
        waitFor { System.currentTimeMillis() > answered }
        assertEquals(120L, count.value)
    }
}
