/*
 * Tests the display helpers of CalreDexProductResult: the price line, the discount text, and the
 * badges chosen from product flags for a given broadcast state and viewer type. The expected texts
 * are English strings, and setUp gives the SDK the Robolectric application before each test.
 */
package externalproduct

import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkManager
import com.navercorp.android.selective.livecommerceviewer.data.common.model.BroadcastState
import com.navercorp.android.selective.livecommerceviewer.tools.LiveViewerType
import com.navercorp.android.selective.livecommerceviewer.ui.common.product.ProductBadge
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CalreDexProductResultTest {

    @Before
    fun setUp() {
        ShoppingLiveViewerSdkManager.applicationContext = RuntimeEnvironment.getApplication()
    }

    @Test
    fun priceTextIsTheStatusTextElseFreeElseTheFormattedPrice() {
        // Precedence runs as follows. A status with its own text, here SOLDOUT, wins even over a
        // price, and a zero price on sale gives the product-page hint. Otherwise the price is
        // grouped, so 12300 becomes 12,300, with the monthly prefix for rental and the trailing
        // tilde for a range price.
        assertEquals("Sold out", CalreDexProductResult(price = 1000, broadcastProductStatus = BroadcastProductStatus.SOLDOUT).getPriceText())
        assertEquals("See the price on the product page", CalreDexProductResult(price = 0, broadcastProductStatus = BroadcastProductStatus.ONSALE).getPriceText())
        assertEquals("Monthly 12,300 won ~", CalreDexProductResult(price = 12300, rental = true, rangePrice = true, broadcastProductStatus = BroadcastProductStatus.ONSALE).getPriceText())
    }

    @Test
    fun discountRateShowsOnlyOnAPricedProductOnSale() {
        assertEquals("15%", CalreDexProductResult(price = 1000, discountRate = 15, broadcastProductStatus = BroadcastProductStatus.ONSALE).getDiscountRateText())
        // The price and rate are the same as above, but PRESALE is not on sale, so the rate text
        // is an empty string rather than null.
        assertEquals("", CalreDexProductResult(price = 1000, discountRate = 15, broadcastProductStatus = BroadcastProductStatus.PRESALE).getDiscountRateText())
    }

    @Test
    fun badgesFollowTheProductFlagsWhileTheBroadcastIsOpen() {
        // Every flag is set at once to show which badge wins when several apply.
        val product = CalreDexProductResult(
            broadcastProductStatus = BroadcastProductStatus.ONSALE,
            todayDispatch = true, arrivalGuarantee = true, almostSoldOut = true, lounge = true,
        )

        // ARRIVAL_GUARANTEE outranks TODAY_DISPATCH, and clearing it with copy lets today's
        // dispatch through. A BLIND broadcast gives no delivery badge at all.
        assertEquals(ProductBadge.ARRIVAL_GUARANTEE, product.getDeliveryBadge(BroadcastState.ONAIR))
        assertEquals(ProductBadge.TODAY_DISPATCH, product.copy(arrivalGuarantee = false).getDeliveryBadge(BroadcastState.ONAIR))
        assertEquals(ProductBadge.NONE, product.getDeliveryBadge(BroadcastState.BLIND))
        // The lounge badge still shows after the broadcast ENDs. The almost-sold-out badge shows
        // to a LIVE viewer but not to a REPLAY one.
        assertEquals(ProductBadge.LOUNGE, product.getLoungeBadge(BroadcastState.END))
        assertEquals(ProductBadge.OUT_OF_STOCK_SOON, product.getOutOfStockBadge(BroadcastState.ONAIR, LiveViewerType.LIVE))
        assertEquals(ProductBadge.NONE, product.getOutOfStockBadge(BroadcastState.ONAIR, LiveViewerType.REPLAY))
    }
}
