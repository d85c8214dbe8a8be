/*
 * Runs the product option sheet against a ViewerServer started through LocalViewerApi, whose JSON
 * state holds products, stock and the orders taken. Each test logs in with a cookie and opens
 * ProductDetailFragment in a plain FragmentActivity. It waits for the sheet's seen log to reach
 * the server, then taps texts on screen and lets the main looper settle after each tap. Results
 * are read back in three ways: from the server's recorded requests and state, from the texts
 * shown, and from the URLs the sheet hands to its click listener. The tests cover option choice,
 * quantity limits, sold-out marks, cart, purchase and gift orders, refusals and the logged-out
 * case.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common.product.detail

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.google.gson.JsonObject
import com.navercorp.android.selective.livecommerceviewer.LocalViewerApi
import com.navercorp.android.selective.livecommerceviewer.R
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkManager
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerRequestInfo
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import viewerserver.ViewerServer
import java.time.Duration

/** The product option sheet against the server stand-in: options, quantities and its orders. */
@RunWith(RobolectricTestRunner::class)
class ProductDetailSheetTest {

    /**
     * One server per test instance, started while the class is built; tearDown stops it.
     */
    private val server: ViewerServer = LocalViewerApi.startStandIn()
    /**
     * URLs the sheet passes to setOnClickProductListener, in order.
     */
    private val opened = mutableListOf<String>()
    private lateinit var activity: FragmentActivity

    @Before
    fun logIn() {
        ShoppingLiveViewerSdkManager.applicationContext = RuntimeEnvironment.getApplication()
        // A login cookie for the sheet to find; the logged-out test removes it before opening.
        CookieManager.getInstance().setCookie("https://p.example", "NID_AUT=login1")
    }

    @After
    fun tearDown() {
        // Cookies are cleared after every test, so a login never carries into the next.
        CookieManager.getInstance().removeAllCookies(null)
        LocalViewerApi.stop(server)
    }

    private fun idleUntil(condition: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (condition()) return
            Thread.sleep(10)
        }
    }

    private fun openSheet(viewer: String, productKey: String): View {
        // The viewer's theme (its root activity's).
        val controller = Robolectric.buildActivity(FragmentActivity::class.java)
        // Set before setup, so the theme is in place when the activity is created.
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_NoActionBar)
        activity = controller.setup().get()
        val sheet = ProductDetailFragment.create(
            parentFragment = androidx.fragment.app.Fragment(),
            productKey = productKey,
            requestInfo = CalreDexViewerRequestInfo("${server.baseUrl}/$viewer"),
            setOnClickProductListener = { opened += it }
        )
        // commitNow adds the sheet synchronously, so its requests are under way before idleUntil
        // starts polling.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, sheet).commitNow()
        // The sheet's seen log follows its options.
        idleUntil { server.requests.toList().any { it.startsWith("POST /v1/broadcasts/") && it.contains("/$productKey/logEye") } }
        // Then lets the option lists lay out before the first tap.
        settle()
        return sheet.requireView()
    }

    /**
     * Depth-first walk of the whole window: the view first, then each child's subtree in child
     * order.
     */
    private fun views(view: View = activity.window.decorView): List<View> =
        listOf(view) + ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { views(group.getChildAt(it)) } } ?: emptyList())

    /**
     * isShown holds only when the view and all its ancestors are visible and attached.
     */
    private fun shown(view: View): Boolean = view.isShown

    /**
     * Only text a user could see; used both to find taps and in assertion messages.
     */
    private fun texts(): List<String> = views().filter { it is TextView && shown(it) }.map { (it as TextView).text.toString() }

    /** The sheet's messages (its snack bar, sliding in). */
    private fun messages(): List<String> = views().filterIsInstance<TextView>().map { it.text.toString() }

    private fun tap(text: String) {
        // Takes the last match in traversal order, so when a label repeats, the copy in the view
        // added last is tapped.
        val view = views().lastOrNull { it is TextView && shown(it) && it.text.toString() == text }
        // On a miss, the failure message lists every shown text.
        assertNotNull("\"$text\" shown in ${texts()}", view)
        view!!.performClick()
        settle()
    }

    /** Lets the lists' diffs (worked out off the main thread) and their layout run. */
    private fun settle() = repeat(10) {
        // Ten rounds: 500 ms of looper time and 200 ms of real time for diffs computed on other
        // threads.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(20)
    }

    /**
     * Orders the server has taken; empty while the array is absent.
     */
    private fun orders(): List<JsonObject> = server.state.root.getAsJsonArray("orders")?.map { it.asJsonObject }.orEmpty()

    /**
     * Reads the stock of a combination when the product has optionCombinations, otherwise of a
     * value under any option. The id must exist, or first throws.
     */
    private fun stockOf(broadcast: Long, key: String, id: Long): Long = server.state.product(broadcast, key)
        .getAsJsonObject("productDetail").let { detail ->
            (detail.getAsJsonArray("optionCombinations") ?: detail.getAsJsonArray("options").flatMap { it.asJsonObject.getAsJsonArray("values") })
                .map { it.asJsonObject }.first { it.get("id").asLong == id }.get("stockQuantity").asLong
        }

    @Test
    fun choosingAnOptionThenAddingToTheCartAndBuyingReachTheServer() {
        openSheet("lives/1001", "P-1001-1")
        assertTrue(server.requests.toList().any { it.startsWith("GET /v1/broadcasts/1001/products/P-1001-1/shopping") })

        // Picking both option levels in turn yields one combination row.
        tap("500 g")
        tap("Bag")
        // One row of the combination chosen: its quantity and price.
        assertTrue(texts().toString(), "1 items" in texts() && "5,520 won" in texts())

        tap("Cart")
        idleUntil { orders().isNotEmpty() && "Added to your cart." in messages() }
        assertEquals("cart", orders().single().get("kind").asString)
        val item = orders().single().getAsJsonObject("request").getAsJsonObject("cartRequestProduct").getAsJsonArray("items")[0].asJsonObject
        // The cart item is the chosen combination, 61001.
        assertEquals(61001L, item.get("itemNo").asLong)
        assertEquals("PRICING_OPTIONAL", item.get("itemType").asString)
        assertTrue(messages().toString(), "Added to your cart." in messages())

        tap("Buy now")
        idleUntil { orders().size == 2 && opened.isNotEmpty() }
        assertEquals("purchase", orders()[1].get("kind").asString)
        // The purchase takes the combination out of stock and goes on to the order's page.
        assertEquals(19L, stockOf(1001, "P-1001-1", 61001))
        // The purchase is the second order overall, after the cart order, so its page is orders/2.
        assertEquals("${server.baseUrl}/pages/orders/2", opened.single())
    }

    @Test
    fun aQuantityAboveTheLimitIsRefusedWithItsMessage() {
        val sheet = openSheet("lives/1001", "P-1001-1")
        tap("500 g")
        tap("Bag")
        val plus = sheet.findViewById<View>(R.id.iv_plus)!!
        // Five presses from 1 would reach 6, one above the limit of 5.
        repeat(5) {
            plus.performClick()
            settle()
        }

        // The quantity stays at the most one order may hold, and the sheet says so.
        assertTrue(texts().toString(), "5 items" in texts())
        assertTrue(messages().toString(), "The maximum quantity is 5." in messages())
    }

    @Test
    fun aSoldOutOptionIsMarkedAndASoldOutProductCantBeOrdered() {
        openSheet("lives/1001", "P-1001-1")
        tap("1 kg")
        assertTrue(texts().toString(), "Box (Sold out)" in texts())
        val box = views().first { it is TextView && it.text.toString() == "Box (Sold out)" }
        // A sold-out option is shown but cannot be picked.
        assertFalse(box.isEnabled)

        activity.finish()
        // openSheet replaces activity, so later lookups walk the new sheet's window.
        openSheet("lives/1001", "P-1001-2")
        assertTrue(texts().toString(), "Sold out" in texts())
        assertFalse("Buy now" in texts())
    }

    @Test
    fun aGiftOfAProductThatCantGoInTheCartIsPaidByTheGiver() {
        openSheet("replays/2001", "P-2001-1")
        assertTrue(texts().toString(), "Navy (Sold out)" in texts())
        tap("Grey")
        tap("M")
        // This product cannot go in the cart, so no Cart button shows.
        assertFalse("Cart" in texts())

        tap("Gift")
        idleUntil { opened.isNotEmpty() }
        val order = orders().single()
        assertEquals("gift", order.get("kind").asString)
        // The giver prepays the gift's delivery fee.
        assertEquals("PREPAID", order.getAsJsonObject("request").get("deliveryFeePayType").asString)
        // Stock of the gifted combination, read after the order.
        assertEquals(2L, stockOf(2001, "P-2001-1", 63001))
        assertEquals("${server.baseUrl}/pages/orders/1", opened.single())
    }

    @Test
    fun anOrderTheServerRefusesShowsItsMessageAndNothingOpens() {
        openSheet("lives/1001", "P-1001-1")
        tap("500 g")
        tap("Bag")
        // Sold out meanwhile.
        server.state.product(1001, "P-1001-1").getAsJsonObject("productDetail").getAsJsonArray("optionCombinations")[0]
            .asJsonObject.addProperty("stockQuantity", 0)

        tap("Buy now")
        // Waits on the message's ending, then checks the full text below.
        idleUntil { messages().any { it.endsWith("is sold out") } }

        assertTrue(messages().toString(), "The option is sold out" in messages())
        // A refused order leaves no order in the server's state.
        assertTrue(orders().isEmpty())
        assertTrue(opened.isEmpty())
    }

    @Test
    fun orderingWithoutLoginAsksForItAndClosesTheSheet() {
        // Cookies are removed before opening, so the sheet starts logged out.
        CookieManager.getInstance().removeAllCookies(null)
        openSheet("lives/1001", "P-1001-1")
        tap("500 g")
        tap("Bag")

        tap("Buy now")

        assertTrue(orders().isEmpty())
        // No ProductDetailFragment is left in the activity after Buy now.
        assertNull(activity.supportFragmentManager.fragments.firstOrNull { it is ProductDetailFragment })
    }
}
