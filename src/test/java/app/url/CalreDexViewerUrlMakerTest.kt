/*
 * Checks how CalreDexViewerUrlMaker builds links that lead out of the viewer: the page for an
 * ended broadcast, short clip links, cart and product bridge links, and the external viewer path.
 * Several results depend on the shared ShoppingLiveViewerSdkConfigsManager.viewerRequestInfo. Each
 * test sets it for its case, and reset clears it afterwards so no request carries into the next
 * test. Robolectric is needed because the URLs are parsed with android.net.Uri.
 */
package app.url

import android.net.Uri
import app.url.CalreDexViewerUrlMaker.appendExternalParams
import app.url.CalreDexViewerUrlMaker.makeExternalViewerUrl2
import app.url.CalreDexViewerUrlMaker.makeShortClipUrl
import com.google.gson.JsonParser
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkConfigsManager
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkManager
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerRequestInfo
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CalreDexViewerUrlMakerTest {

    @Before
    fun setUp() {
        // Gives the SDK an application context before any URL is built.
        ShoppingLiveViewerSdkManager.applicationContext = RuntimeEnvironment.getApplication()
    }

    @After
    fun reset() {
        // Clears the shared request so the next test starts as if no viewer were open.
        ShoppingLiveViewerSdkConfigsManager.viewerRequestInfo = null
    }

    @Test
    fun liveEndUrlPointsAtTheBroadcastAndDropsOnlyTheType() {
        // The last path segment is the broadcast id and type picks the page: end/12 with
        // type=lives&a=1&b=2 gives the live page for 12 with ?a=1&b=2, and type=replays gives the
        // replay page. Every other parameter keeps its order.
        val url = CalreDexViewerUrlMaker.makeLiveEndUrl(Uri.parse("app://end/12?type=lives&a=1&b=2"))

        assertEquals(ServiceUrls.getLiveUrl(12) + "?a=1&b=2", url)
        assertEquals(
            ServiceUrls.getReplayUrl(5) + "?a=1",
            CalreDexViewerUrlMaker.makeLiveEndUrl(Uri.parse("app://end/5?a=1&type=replays"))
        )
        // An id that is not a number gives null instead of a URL.
        assertNull(CalreDexViewerUrlMaker.makeLiveEndUrl(Uri.parse("app://end/x?type=lives")))
        // With the type as its only parameter, the broadcast's URL is left with an empty query.
        assertEquals(ServiceUrls.getLiveUrl(7) + "?", CalreDexViewerUrlMaker.makeLiveEndUrl(Uri.parse("app://end/7?type=lives")))
    }

    @Test
    fun shortClipUrlsCarryTheSourceTheSwipeAndTheExternalService() {
        // With no viewer request set, the URL comes back unchanged.
        assertEquals("https://clip.example/1", "https://clip.example/1".makeShortClipUrl())

        // A request for an external short clip: its path names the service, and its query carries
        // swipeId, esuk and esun. These reach the clip URL as swipe, esuk and esun, next to fm and
        // sn.
        ShoppingLiveViewerSdkConfigsManager.viewerRequestInfo =
            CalreDexViewerRequestInfo("https://v.example/externals/svc/shortclips/3?swipeId=sw&esuk=k&esun=n")
        val uri = Uri.parse("https://clip.example/1".makeShortClipUrl())

        assertEquals("calredex", uri.getQueryParameter("fm"))
        assertEquals("shortclip", uri.getQueryParameter("sn"))
        assertEquals("sw", uri.getQueryParameter("swipe"))
        assertEquals("k", uri.getQueryParameter("esuk"))
        assertEquals("n", uri.getQueryParameter("esun"))
    }

    @Test
    fun externalParamsAreAddedOnlyInAnExternalViewer() {
        ShoppingLiveViewerSdkConfigsManager.viewerRequestInfo =
            CalreDexViewerRequestInfo("https://v.example/lives/3?esuk=k&esun=n")

        // This request's path has no externals segment, so esuk and esun are not appended even
        // though its query holds them.
        assertEquals("https://a.example/x", "https://a.example/x".appendExternalParams())
    }

    @Test
    fun cartUrlNamesTheBroadcastOrClipAndCarriesTheRequestInTheExtras() {
        // The live request has its broadcast id in the path and a productId in its query; the clip
        // request has only a clip id.
        val live = CalreDexViewerRequestInfo("https://v.example/lives/7?productId=p1")
        val liveCart = Uri.parse(CalreDexViewerUrlMaker.makeCartUrlWithQueryParams2("https://cart.example/c", live))
        val clip = CalreDexViewerRequestInfo("https://v.example/shortclips/8")
        val clipCart = Uri.parse(CalreDexViewerUrlMaker.makeCartUrlWithQueryParams2("https://cart.example/c", clip))

        // cartFrom is b_ plus the live id for a broadcast, and s_ plus the clip id for a short
        // clip.
        assertEquals("b_7", liveCart.getQueryParameter("cartFrom"))
        assertEquals("s_8", clipCart.getQueryParameter("cartFrom"))
        // extras is a JSON string inside the query; its liveCommerce object holds the broadcast's
        // details.
        val extras = JsonParser.parseString(liveCart.getQueryParameter("extras")).asJsonObject
            .getAsJsonObject("liveCommerce")
        assertEquals("7", extras.get("liveId").asString)
        assertEquals("LIVE", extras.get("liveViewerType").asString)
        assertEquals("p1", extras.get("productId").asString)
        // opt is present as an empty string when the request supplies none.
        assertEquals("", extras.get("opt").asString)
        // returnParams is the query that would reopen this broadcast, built from the viewer type
        // and the live id.
        assertEquals("viewerType=LIVE&liveId=7", extras.get("returnParams").asString)
    }

    @Test
    fun productBridgeOpensInANewWindowWithoutHeaderExceptForPlaces() {
        val info = CalreDexViewerRequestInfo("https://v.example/replays/9")

        // A blank product URL gives an empty string instead of a link.
        assertEquals("", CalreDexViewerUrlMaker.makeProductBridgeUrl(false, " ", info))
        val product = Uri.parse(CalreDexViewerUrlMaker.makeProductBridgeUrl(false, "https://p.example/1", info))
        assertEquals("true", product.getQueryParameter("isNewWindow"))
        assertEquals("false", product.getQueryParameter("hasHeader"))
        // externalServiceId is sent empty outside an external viewer, and returnParams names
        // replay 9 by viewer type and id.
        assertEquals("", product.getQueryParameter("externalServiceId"))
        assertEquals("viewerType=REPLAY&liveId=9", product.getQueryParameter("returnParams"))

        // With the first argument true, as for places, isNewWindow is left out, but returnParams
        // is still added.
        val place = Uri.parse(CalreDexViewerUrlMaker.makeProductBridgeUrl(true, "https://p.example/1", info))
        assertNull(place.getQueryParameter("isNewWindow"))
        assertEquals("viewerType=REPLAY&liveId=9", place.getQueryParameter("returnParams"))
    }

    @Test
    fun externalViewerUrlPutsTheServiceBeforeThePath() {
        // The externals segment and the service name go right after the host, ahead of the
        // original path and query.
        assertEquals(
            "https://h.example/externals/svc/lives/3?a=1",
            "https://h.example/lives/3?a=1".makeExternalViewerUrl2("svc")
        )
    }
}
