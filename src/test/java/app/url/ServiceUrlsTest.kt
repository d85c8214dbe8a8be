/*
 * Checks how ServiceUrls picks its hosts. Every URL follows currentPhase, an external viewer
 * request moves the viewer and API bases under its service, links are forced to https, and bridge
 * URLs are told apart from others. currentPhase, localApiUrl and viewerRequestInfo are shared
 * globals. Each test therefore clears localApiUrl first, and reset restores the REAL phase and no
 * request afterwards.
 */
package app.url

import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkConfigsManager
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerRequestInfo
import com.navercorp.android.selective.livecommerceviewer.tools.BuildEnvironment
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ServiceUrlsTest {

    /** The phase's hosts are asked of, not the server on this machine that the tests set. */
    @Before
    fun noLocalServer() {
        ServiceUrls.localApiUrl = null
    }

    @After
    fun reset() {
        ServiceUrls.currentPhase = BuildEnvironment.REAL
        ShoppingLiveViewerSdkConfigsManager.viewerRequestInfo = null
    }

    @Test
    fun everyUrlFollowsThePhaseSetLast() {
        // Setting the phase changes the later getters at once, with nothing to rebuild.
        ServiceUrls.currentPhase = BuildEnvironment.DEV
        assertEquals("https://dev.calredex.p.example/lives/7", ServiceUrls.getLiveUrl(7))
        // The DEV API base uses plain http, while the STAGE API host carries no phase prefix.
        assertEquals("http://dev.apis.p.example/selectiveApp/live_commerce/", ServiceUrls.apiUrl)

        ServiceUrls.currentPhase = BuildEnvironment.STAGE
        assertEquals("https://stage.calredex.p.example/replays/7", ServiceUrls.getReplayUrl(7))
        assertEquals("https://apis.p.example/selectiveApp/live_commerce/", ServiceUrls.apiUrl)
    }

    @Test
    fun phaseBuildersIgnoreTheCurrentPhaseAndTheExternalViewer() {
        ShoppingLiveViewerSdkConfigsManager.viewerRequestInfo =
            CalreDexViewerRequestInfo("https://calredex.p.example/externals/shop1/lives/3")

        // The ForPhase builders take the phase as an argument, so QA is used although the current
        // phase is REAL, and the external service is not inserted.
        assertEquals("https://qa.calredex.p.example/lives/9", ServiceUrls.getLiveUrlForPhase(9, BuildEnvironment.QA))
    }

    @Test
    fun anExternalViewerTakesItsBasesUnderItsService() {
        ShoppingLiveViewerSdkConfigsManager.viewerRequestInfo =
            CalreDexViewerRequestInfo("https://calredex.p.example/externals/shop1/lives/3")

        // The service name from the request's externals/shop1 path goes before the live path, and
        // the API base gains the same two segments at its end.
        assertEquals("https://calredex.p.example/externals/shop1/lives/5", ServiceUrls.getLiveUrl(5))
        assertEquals("https://apis.p.example/selectiveApp/live_commerce/externals/shop1/", ServiceUrls.apiUrl)
    }

    @Test
    fun urlsAreForcedToHttpsExceptOutsideLinksOfAnExternalViewer() {
        assertEquals("https://a.example/x", ServiceUrls.toHttpsUrl("http://a.example/x"))
        // A URL without a scheme gets https in front.
        assertEquals("https://a.example/x", ServiceUrls.toHttpsUrl("a.example/x"))
        assertEquals("https://a.example/x", ServiceUrls.resolveUrl("http://a.example/x"))

        ShoppingLiveViewerSdkConfigsManager.viewerRequestInfo =
            CalreDexViewerRequestInfo("https://calredex.p.example/externals/shop1/lives/3")
        // Inside an external viewer, a link to an outside host keeps http, while a host under the
        // viewer's own domain is still made https.
        assertEquals("http://a.example/x", ServiceUrls.resolveUrl("http://a.example/x"))
        assertEquals("https://m.p.example/x", ServiceUrls.resolveUrl("http://m.p.example/x"))
    }

    @Test
    fun onlyATwoSegmentPathEndingInLivebridgeIsABridge() {
        assertTrue(ServiceUrls.isLiveBridgeUrl("https://live-commerce.example/abc/livebridge"))
        // The path must have exactly two segments with livebridge last; a lone livebridge segment
        // or a null URL is not a bridge.
        assertFalse(ServiceUrls.isLiveBridgeUrl("https://live-commerce.example/livebridge"))
        assertFalse(ServiceUrls.isLiveBridgeUrl(null))
    }
}
