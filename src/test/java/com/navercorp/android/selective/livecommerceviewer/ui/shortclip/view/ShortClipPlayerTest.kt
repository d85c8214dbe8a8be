/*
 * Plays a short clip end to end through the viewer. A local NanoHTTPD server answers the clip
 * lookup, the video-URL request and the WAV file itself, and the test opens
 * CalreDexViewerRootActivity on the clip link. It reaches the ShortClipFragment inside the pager
 * fragment and records every player state the page's data store emits. It then checks the source
 * URL, the LOADING and PLAYING states, and the player view model's loading flag.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.shortclip.view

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
import com.navercorp.android.selective.livecommerceviewer.ui.common.CalreDexViewerRootActivity
import com.navercorp.android.selective.livecommerceviewer.ui.common.pager.CalreDexViewerPagerFragment
import com.navercorp.android.selective.livecommerceviewer.ui.common.player.CalreDexPlayerViewModel
import com.navercorp.android.selective.livecommerceviewer.ui.common.player.TestMedia
import com.navercorp.android.selective.livecommerceviewer.ui.shortclip.viewmodel.CalreDexViewerShortClipViewModel
import fi.iki.elonen.NanoHTTPD
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayInputStream

/** A short clip opened in the viewer plays its video on the page's player. */
@RunWith(RobolectricTestRunner::class)
class ShortClipPlayerTest {

    /**
     * The WAV bytes built by TestMedia.wav(10), served as the clip's video.
     */
    private val wav = TestMedia.wav(10)

    /**
     * Port 0 lets the system pick a free port, and the server is started at construction as a
     * daemon. The hls-url answer points back at listeningPort with the vid from the query, so
     * V3003 resolves to /V3003.wav on this same server.
     */
    private val server = object : NanoHTTPD("127.0.0.1", 0) {
        override fun serve(session: IHTTPSession): Response = when (session.uri) {
            "/v1/shortclip/3003" -> json("""{"clipId":3003,"vid":"V3003","title":"Spring sale","clipStatus":"ONAIR"}""")
            "/v2/video/hls-url" -> json("""{"value":"http://127.0.0.1:$listeningPort/${session.parms["vid"]}.wav"}""")
            "/V3003.wav" -> newFixedLengthResponse(Response.Status.OK, "audio/wav", ByteArrayInputStream(wav), wav.size.toLong())
            else -> newFixedLengthResponse(Response.Status.NOT_FOUND, "application/json", "{}")
        }

        private fun json(body: String) = newFixedLengthResponse(Response.Status.OK, "application/json", body)
    }.apply { start(NanoHTTPD.SOCKET_READ_TIMEOUT, true) }

    private var viewer: ActivityController<CalreDexViewerRootActivity>? = null

    @After
    fun tearDown() {
        // Closing the viewer lets the page's player go, whatever the test's outcome.
        viewer?.destroy()
        LocalViewerApi.stop(server)
    }

    @Test
    fun theClipsVideoUrlPlaysOnThePagesPlayerAndItsPlayerViewModelWritesTheState() {
        // The host installs the player engine at its start.
        installFakeConfig().values["engineFactory"] = DefaultEngineFactory()
        // Points the API client at this server and then resets the client, as the view model test
        // also does after every URL change.
        ServiceUrls.localApiUrl = "http://127.0.0.1:${server.listeningPort}/"
        CalreDexApiClient.reset()
        // As CalreDex.start opens it: the root activity with the viewer's request.
        val request = CalreDexViewerRequestInfo("https://view.example/shortclips/3003")
        val viewer = Robolectric.buildActivity(
            CalreDexViewerRootActivity::class.java,
            Intent().putExtra(ViewerConstants.LIVE_VIEWER_REQUEST_INFO, request),
        ).setup().also { this.viewer = it }
        val root = viewer.get()
        // single() requires the root to hold exactly one fragment, the pager, and the pager
        // exactly one page.
        val pager = root.supportFragmentManager.fragments.single() as CalreDexViewerPagerFragment
        val page = pager.childFragmentManager.fragments.single() as ShortClipFragment
        val states = mutableListOf<PlayerState>()
        val store = ViewModelProvider(page)[CalreDexViewerShortClipViewModel::class.java].dataSource
        // observeForever collects states without a lifecycle owner, so none is missed while the
        // test waits.
        store.playerStateLive.observeForever { states += it }
        // An empty observer keeps the LiveData active so its value can be read at the end.
        val loading = ViewModelProvider(page)[CalreDexPlayerViewModel::class.java].loading.also { it.observeForever { } }

        // Blocks until PLAYING has appeared among the recorded states.
        TestMedia.runUntil { PlayerState.PLAYING in states }

        val player = page.getPrismPlayerManager()?.prismPlayer
        assertEquals("http://127.0.0.1:${server.listeningPort}/V3003.wav", player?.source?.url)
        assertTrue(states.containsAll(listOf(PlayerState.LOADING, PlayerState.PLAYING)))
        // Playing ends the player view model's loading indicator.
        assertEquals(false, loading.value)
    }
}
