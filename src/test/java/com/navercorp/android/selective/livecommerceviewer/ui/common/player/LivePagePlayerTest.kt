/*
 * Runs the whole viewer against a local NanoHTTPD server that answers a broadcast's info, its
 * playback address and a ten-second WAV stream, then waits for the page's player to reach PLAYING.
 * The test installs a real engine factory in the player config, points ServiceUrls at the server's
 * port and then resets the API client. Only after that does it open the root activity. It reaches
 * the single page through the pager's child fragments and observes that page's player view model.
 * tearDown destroys the activity before stopping the server.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common.player

import android.content.Intent
import androidx.lifecycle.ViewModelProvider
import app.live.api.CalreDexApiClient
import app.url.ServiceUrls
import com.naver.prismplayer.DefaultEngineFactory
import com.naver.prismplayer.installFakeConfig
import com.naver.prismplayer.player.PrismPlayerApi.PlayerState
import com.navercorp.android.selective.livecommerceviewer.LocalViewerApi
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerRequestInfo
import com.navercorp.android.selective.livecommerceviewer.tools.ViewerConstants
import com.navercorp.android.selective.livecommerceviewer.ui.common.CalreDexViewerFragment
import com.navercorp.android.selective.livecommerceviewer.ui.common.CalreDexViewerRootActivity
import com.navercorp.android.selective.livecommerceviewer.ui.common.pager.CalreDexViewerPagerFragment
import fi.iki.elonen.NanoHTTPD
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import java.io.ByteArrayInputStream

/** The live page loads its broadcast's stream address and plays it; its player view model follows the player. */
@RunWith(RobolectricTestRunner::class)
class LivePagePlayerTest {

    /**
     * Ten seconds of tone, long enough to still be playing when PLAYING is seen; the bytes are
     * built once per test instance.
     */
    private val wav = TestMedia.wav(10)

    private val server = object : NanoHTTPD("127.0.0.1", 0) {
        // Any other path gets a 404 with an empty JSON body.
        override fun serve(session: IHTTPSession): Response = when (session.uri) {
            "/v1/broadcast/1001" -> json("""{"id":1001,"title":"Spring sale","status":"ONAIR"}""")
            "/v1/broadcast/1001/playback" -> json("""{"value":"http://127.0.0.1:$listeningPort/live1001.wav"}""")
            "/live1001.wav" -> newFixedLengthResponse(Response.Status.OK, "audio/wav", ByteArrayInputStream(wav), wav.size.toLong())
            else -> newFixedLengthResponse(Response.Status.NOT_FOUND, "application/json", "{}")
        }

        private fun json(body: String) = newFixedLengthResponse(Response.Status.OK, "application/json", body)
    }.apply { start(NanoHTTPD.SOCKET_READ_TIMEOUT, true) }

    /**
     * Kept in a field so tearDown can destroy the activity even when the test fails before its
     * end.
     */
    private var viewer: ActivityController<CalreDexViewerRootActivity>? = null

    @After
    fun tearDown() {
        // Closing the viewer lets the page's player go, whatever the test's outcome.
        viewer?.destroy()
        LocalViewerApi.stop(server)
    }

    @Test
    fun theLivesStreamPlaysOnThePagesPlayerAndThePlayerViewModelReportsItsState() {
        // The host installs the player engine at its start.
        installFakeConfig().values["engineFactory"] = DefaultEngineFactory()
        // The port is known only after the server has started, so the URL is set inside the test.
        ServiceUrls.localApiUrl = "http://127.0.0.1:${server.listeningPort}/"
        CalreDexApiClient.reset()
        // As CalreDex.start opens it: the root activity with the viewer's request.
        val viewer = Robolectric.buildActivity(
            CalreDexViewerRootActivity::class.java,
            Intent().putExtra(ViewerConstants.LIVE_VIEWER_REQUEST_INFO, CalreDexViewerRequestInfo("https://view.example/lives/1001")),
        ).setup().also { this.viewer = it }
        val pager = viewer.get().supportFragmentManager.fragments.single() as CalreDexViewerPagerFragment
        val page = pager.childFragmentManager.fragments.single() as CalreDexViewerFragment
        // ViewModelProvider on the page returns the page's own instance, the one its player
        // reports to.
        val playerViewModel = ViewModelProvider(page)[CalreDexPlayerViewModel::class.java]
        val states = mutableListOf<PlayerState>()
        // Every state is recorded in order, so the first one can be checked below.
        playerViewModel.playbackStateLiveData.observeForever { states += it }
        val loading = playerViewModel.loading.also { it.observeForever { } }

        // Runs the looper at real-time pace for up to 30 seconds while the WAV is fetched and
        // played off the main thread.
        TestMedia.runUntil { PlayerState.PLAYING in states }

        // The player's source is the playback value the server returned.
        assertEquals("http://127.0.0.1:${server.listeningPort}/live1001.wav", page.getPrismPlayerManager()?.prismPlayer?.source?.url)
        // The page's player reports how it got to playing (loading or buffering first).
        assertTrue(PlayerState.PLAYING in states && states.first() != PlayerState.PLAYING)
        assertEquals(false, loading.value)
    }
}
