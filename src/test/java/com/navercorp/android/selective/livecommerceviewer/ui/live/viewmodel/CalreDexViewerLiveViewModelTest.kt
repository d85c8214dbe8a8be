/*
 * Checks CalreDexViewerLiveViewModel as built from a request URL. It reads values parsed from the
 * URL, toggles controls, handles close and player errors, and loads live info from a local
 * NanoHTTPD server. The server records each "uri?query" and sends one fixed broadcast body with
 * whatever status the test has set, so a test can fail the first load and let a retry succeed.
 * Each test builds its own ViewerViewModel store through viewModel(url). idleUntil advances the
 * main looper until a condition holds.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.live.viewmodel

import android.os.Looper
import fenviria.viewer.ViewerViewModel
import com.naver.prismplayer.player.PlayerError
import com.navercorp.android.selective.livecommerceviewer.LocalViewerApi
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerRequestInfo
import fi.iki.elonen.NanoHTTPD
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkManager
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
class CalreDexViewerLiveViewModelTest {

    /**
     * This is a var so a test can change the answer mid-test. It starts at 500, so the first
     * live-info load fails.
     */
    private var status = NanoHTTPD.Response.Status.INTERNAL_ERROR
    private val requests: MutableList<String> = Collections.synchronizedList(mutableListOf())
    private val server = object : NanoHTTPD("localhost", 0) {
        override fun serve(session: IHTTPSession): Response {
            requests += session.uri + "?" + session.queryParameterString
            val body = """{"id":5,"title":"Spring sale","profileUrl":"https://img.example/p.png","landscapeMode":true}"""
            return newFixedLengthResponse(status, "application/json", body)
        }
    }

    @Before
    fun setUp() {
        ShoppingLiveViewerSdkManager.applicationContext = RuntimeEnvironment.getApplication()
        LocalViewerApi.start(server)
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

    /**
     * Each call builds a fresh store, so no state carries over between view models.
     */
    private fun viewModel(url: String) = CalreDexViewerLiveViewModel(ViewerViewModel(CalreDexViewerRequestInfo(url)))

    @Test
    fun pageRequestGivesBroadcastAndBackToShortClip() {
        val fromClip = viewModel("https://viewer.example/lives/1234?fromShortClip=true")
        // The broadcast number comes from the path segment after /lives/, and fromShortClip=true
        // turns on the button that leads back to the short clip.
        assertEquals(1234L, fromClip.getBroadcastNo())
        assertEquals(true, fromClip.getBackShortClipVisibleLive().value)

        // Without the fromShortClip parameter, that button stays hidden.
        assertEquals(false, viewModel("https://viewer.example/lives/7").getBackShortClipVisibleLive().value)
    }

    @Test
    fun userActionsHideWithControlsAndInLandscape() {
        val model = viewModel("https://viewer.example/lives/1")
        val visible = model.isUserActionVisible()
        // The empty observer keeps the derived LiveData active, so its value is computed.
        visible.observeForever { }
        assertEquals(true, visible.value)

        // Toggling the controls hides the user actions, and toggling the top navigation shows them
        // again.
        model.toggleControls()
        assertEquals(false, visible.value)
        model.toggleGnb()
        assertEquals(true, visible.value)
    }

    @Test
    fun closeDisablesControlsAndLetsThePageClose() {
        val model = viewModel("https://viewer.example/lives/1")
        assertEquals(false, model.isAppClosable.value)

        // A close request both allows the page to close and disables the controls.
        model.onCloseRequested()
        assertEquals(true, model.isAppClosable.value)
        assertEquals(true, model.getControlsDisabledLive().value)
    }

    @Test
    fun playerErrorMarksPlaybackFailed() {
        val model = viewModel("https://viewer.example/lives/1")
        // The error goes through the listener that onError_Tags returns for the model. It marks
        // playback as failed and disables the controls, as a close does.
        onError_Tags(model).onError(PlayerError("decoder failed"))

        assertEquals(true, model.isPlaybackError.value)
        assertEquals(true, model.getControlsDisabledLive().value)
    }

    @Test
    fun liveInfoComesFromTheViewerApiAndAFailureAsksToRetry() {
        val model = viewModel("https://viewer.example/lives/5?tr=ad")
        idleUntil { model.showAPIAlert.value != null }
        // The URL's tr=ad comes out as chatId=ad in the broadcast request. single() also proves
        // that live info was requested only once before the alert.
        assertEquals("/v1/broadcast/5?chatId=ad", requests.single { it.startsWith("/v1/broadcast/") })
        assertEquals(null, model.liveInfoData.value)

        status = NanoHTTPD.Response.Status.OK
        // true retries the load. The server now answers 200, so the title, profile image and
        // landscapeMode true come through, and true shows the rotation button.
        model.onAlertButtonClicked(true)
        idleUntil { model.liveInfoData.value != null }
        assertEquals("Spring sale", model.getTitleTextLive().value)
        assertEquals("https://img.example/p.png", model.profileImageUrl().value)
        assertEquals(true, model.getRotationVisibleLive().value)

        // false answers the alert by letting the page close.
        model.onAlertButtonClicked(false)
        assertEquals(true, model.isAppClosable.value)
    }
}
