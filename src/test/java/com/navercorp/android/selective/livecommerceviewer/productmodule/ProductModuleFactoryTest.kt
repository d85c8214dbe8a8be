/*
 * Runs ProductModuleFactory.createModule end to end in a Robolectric FragmentActivity against a
 * local ViewerServer that records each request line. The test polls the recorded requests and the
 * fragment list until the module has made its start-up calls and shown a ProductDetailFragment
 * inside the given parent. It checks the request order and the onTrack event, then presses back
 * and expects the sheet gone and onClose reported.
 */
package com.navercorp.android.selective.livecommerceviewer.productmodule

import android.os.Looper
import android.view.View
import android.webkit.CookieManager
import android.widget.FrameLayout
import androidx.appcompat.R as AppCompatR
import androidx.fragment.app.FragmentActivity
import com.navercorp.android.selective.livecommerceviewer.LocalViewerApi
import com.navercorp.android.selective.livecommerceviewer.R
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkManager
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerRequestInfo
import com.navercorp.android.selective.livecommerceviewer.ui.common.product.detail.ProductDetailFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import viewerserver.ViewerServer
import java.time.Duration

/** The short-form product module in a host's view, against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
class ProductModuleFactoryTest {

    private val server: ViewerServer = LocalViewerApi.startStandIn()

    @After
    fun tearDown() {
        // CookieManager is process-wide, so the cookie this test sets is cleared to keep it from
        // reaching other tests.
        CookieManager.getInstance().removeAllCookies(null)
        LocalViewerApi.stop(server)
    }

    /**
     * Polls up to 200 times: each pass advances the main looper by 50 ms and then sleeps 10 ms of
     * real time for background work. It returns as soon as the condition holds and otherwise falls
     * through, leaving the assertions to fail.
     */
    private fun idleUntil(condition: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (condition()) return
            Thread.sleep(10)
        }
    }

    @Test
    fun theModuleStartsThenShowsTheProductsSheetAndHandsItsPageAndClosingToTheHost() {
        ShoppingLiveViewerSdkManager.applicationContext = RuntimeEnvironment.getApplication()
        CookieManager.getInstance().setCookie("https://p.example", "NID_AUT=login1")
        val controller = Robolectric.buildActivity(FragmentActivity::class.java)
        // The theme must be set before setup() builds the activity, because AppCompat views need
        // an AppCompat theme.
        controller.get().setTheme(AppCompatR.style.Theme_AppCompat_NoActionBar)
        val activity = controller.setup().get()
        val parent = FrameLayout(activity).also { activity.setContentView(it) }
        val events = mutableListOf<String>()

        ProductModuleFactory.createModule(
            parentView = parent,
            viewerRequestInfo = CalreDexViewerRequestInfo("${server.baseUrl}/replays/2001?productId=P-2001-1"),
            onLink = { events += "link $it" },
            onTrack = { events += "track $it" },
            onClose = { events += "close" },
        )
        val sheet = { activity.supportFragmentManager.fragments.filterIsInstance<ProductDetailFragment>().singleOrNull() }
        idleUntil { server.requests.toList().any { it.contains("/products/P-2001-1/logEye") } }

        // The start check (the sl context) comes first, then the sheet in the host's view.
        val check = server.requests.toList().indexOfFirst { it.startsWith("GET /v1/configurations/external-link-track") || it.startsWith("GET /v1/users") }
        val options = server.requests.toList().indexOfFirst { it.startsWith("GET /v1/broadcasts/2001/products/P-2001-1/shopping") }
        // The range check also fails when either request is missing, since indexOfFirst then gives
        // -1; the recorded request list serves as the failure message.
        assertTrue(server.requests.toList().toString(), check in 0 until options)
        assertEquals(parent, sheet()!!.requireView().parent)
        assertEquals(listOf("track shown"), events)

        // Back on the sheet must remove it and reach the host as onClose, with no further track
        // event.
        sheet()!!.requireView().findViewById<View>(R.id.iv_back)!!.performClick()
        idleUntil { sheet() == null }

        assertNull(sheet())
        assertEquals(listOf("track shown", "close"), events)
    }
}
