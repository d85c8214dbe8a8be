/*
 * Checks when CalreDexViewerLoungeViewModel asks the server for lounge data, and where it sends a
 * viewer depending on whether the viewer may still join. A local NanoHTTPD server records each
 * path and answers one lounge body whose isJoinable field follows the test's joinable flag at the
 * moment each request is served. The view model reacts to live info set on a shared
 * ViewerViewModel store. idleUntil advances the main looper until the expected value appears.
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
import java.time.Duration
import java.util.Collections

@RunWith(RobolectricTestRunner::class)
class CalreDexViewerLoungeViewModelTest {

    /**
     * The server reads this on every request, so flipping it between calls changes the next
     * answer.
     */
    private var joinable = false
    private val requests: MutableList<String> = Collections.synchronizedList(mutableListOf())
    private val server = object : NanoHTTPD("localhost", 0) {
        override fun serve(session: IHTTPSession): Response {
            requests += session.uri
            // The body gives a token, home and join addresses, and whether joining is possible.
            val body = """{"token":"club","homeId":"https://lounge.example/home","joinId":"https://lounge.example/join","isJoinable":$joinable}"""
            return newFixedLengthResponse(Response.Status.OK, "application/json", body)
        }
    }

    private val store = ViewerViewModel(CalreDexViewerRequestInfo("https://v.example/lives/4"))
    private lateinit var viewModel: CalreDexViewerLoungeViewModel

    @Before
    fun setUp() {
        ShoppingLiveViewerSdkManager.applicationContext = RuntimeEnvironment.getApplication()
        LocalViewerApi.start(server)
        viewModel = CalreDexViewerLoungeViewModel(store)
    }

    @After
    fun tearDown() {
        LocalViewerApi.stop(server)
    }

    private fun idleUntil(condition: () -> Boolean) {
        repeat(200) {
            if (condition()) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
    }

    @Test
    fun aLiveWithALoungeLoadsItFromTheViewerApi() {
        store.setLiveInfo(Gson().fromJson("""{"id":4,"lounge":true}""", LiveInfoResult::class.java))
        idleUntil { viewModel.loungeInfoLive.value != null }

        // Live info marked lounge true makes exactly one lounge request for broadcast 4.
        assertEquals(listOf("/v1/broadcast/4/lounge"), requests.toList())
        assertEquals("club", viewModel.loungeInfoLive.value?.token)
    }

    @Test
    fun aLiveWithoutALoungeAsksNothing() {
        store.setLiveInfo(Gson().fromJson("""{"id":4,"lounge":false}""", LiveInfoResult::class.java))
        // This advances only 300 ms of looper time with no real sleep. An empty request list
        // afterwards means that lounge false triggered no call at all.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))

        assertEquals(emptyList<String>(), requests.toList())
    }

    @Test
    fun aViewerWhoMayStillJoinIsSentToJoinInsteadOfGoingOn() {
        var wentOn = 0
        joinable = true
        viewModel.checkLoungeRegistered { wentOn++ }
        idleUntil { viewModel.mainStateLiveData.value != null }
        // When the viewer may still join, the main state carries the join address and the callback
        // never runs.
        assertEquals("https://lounge.example/join", viewModel.mainStateLiveData.value?.url)
        assertEquals(0, wentOn)

        joinable = false
        viewModel.checkLoungeRegistered { wentOn++ }
        // When the viewer may not join, the callback runs exactly once instead.
        idleUntil { wentOn > 0 }
        assertEquals(1, wentOn)
    }
}
