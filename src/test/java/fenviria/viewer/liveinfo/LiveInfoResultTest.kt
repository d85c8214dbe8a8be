/*
 * Tests LiveInfoResult: which products are exposed, how live session products replace the product
 * list, how the broadcast status is set, and how the banner address is built. Live info is parsed
 * with Gson, so fields missing from the JSON stay null. Session items come from ProductDataItem's
 * positional constructor.
 */
package fenviria.viewer.liveinfo

import app.live.session.ProductDataItem
import com.google.gson.Gson
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkManager
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerRequestInfo
import com.navercorp.android.selective.livecommerceviewer.data.common.model.BroadcastState
import externalproduct.BroadcastProductStatus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LiveInfoResultTest {

    private fun liveInfo(json: String) = Gson().fromJson(json, LiveInfoResult::class.java)

    /**
     * Builds an on-sale session item with only a key, a name, a price and a bridge address holding
     * an old tr value; every other positional field is null.
     */
    private fun sessionItem(key: String, price: Int) = ProductDataItem(
        key, "name-$key", null, null, price, null, null, null, null, null, BroadcastProductStatus.ONSALE,
        null, null, null, "https://bridge.example/$key?tr=old", null, null, null, null, null, null, null,
    )

    @Test
    fun exposedProductsAreTheActiveOnesOrElseTheFirst() {
        // With every product ended, the first one is still exposed. Once one is ONSALE, only that
        // one is.
        val ended = liveInfo("""{"shoppingProducts":[{"key":"a","broadcastProductStatus":"SALEEND"},{"key":"b","broadcastProductStatus":"SALEEND"}]}""")
        val oneOnSale = liveInfo("""{"shoppingProducts":[{"key":"a","broadcastProductStatus":"SALEEND"},{"key":"b","broadcastProductStatus":"ONSALE"}]}""")

        assertEquals(listOf("a"), ended.getExposedProducts().map { it.getProductKey() })
        assertEquals(listOf("b"), oneOnSale.getExposedProducts().map { it.getProductKey() })
        assertEquals(true, oneOnSale.hasOnSaleProduct())
    }

    @Test
    fun sessionProductsReplaceTheListInSessionOrderKeepingTheirBrand() {
        val info = liveInfo("""{"shoppingProducts":[{"key":"a","brandName":"A-brand","price":1},{"key":"b","price":2}]}""")

        // The session lists b, c, a with new prices, and the result follows that order and those
        // prices, adding c, which the held list lacked. Item a keeps A-brand, which only the held
        // list had, and the tr value tr9 replaces the old one in the bridge address.
        val updated = info.updateProductsFromSession(listOf(sessionItem("b", 20), sessionItem("c", 30), sessionItem("a", 10)), "tr9")

        val products = updated.shoppingProducts!!
        assertEquals(listOf("b", "c", "a"), products.map { it.key })
        assertEquals(listOf(20, 30, 10), products.map { it.price })
        assertEquals("A-brand", products.last().brandName)
        assertEquals(true, products.first().toJsonObject()["productBridgeUrl"].asString.endsWith("tr=tr9"))
    }

    @Test
    fun statusIsSetOnlyOnceAndNoneStandsForAMissingOne() {
        val info = liveInfo("{}")

        // withStatus(null) stores NONE. Once a status is set, a later withStatus leaves it in
        // place, so END after ONAIR still reads ONAIR.
        assertEquals(BroadcastState.NONE, info.withStatus(null).status)
        assertEquals(BroadcastState.ONAIR, info.withStatus(BroadcastState.ONAIR).withStatus(BroadcastState.END).status)
    }

    @Test
    fun theBannerOpensAsABridgeWithTheViewersTraceCodeOrAsGivenWithoutARequest() {
        ShoppingLiveViewerSdkManager.applicationContext = RuntimeEnvironment.getApplication()
        val info = liveInfo("""{"broadcastBanner":{"linkUrl":"https://event.example/e"}}""")

        // The request's tr value abc becomes the first query parameter of the banner link, which
        // also carries isNewWindow=true. Without a request, the link comes back unchanged.
        val bridged = info.getBannerUrl(CalreDexViewerRequestInfo("https://v.example/lives/7?tr=abc"))

        assertTrue(bridged, bridged.startsWith("https://event.example/e?tr=abc&"))
        assertTrue(bridged, bridged.contains("isNewWindow=true"))
        assertEquals("https://event.example/e", info.getBannerUrl(null))
    }
}
