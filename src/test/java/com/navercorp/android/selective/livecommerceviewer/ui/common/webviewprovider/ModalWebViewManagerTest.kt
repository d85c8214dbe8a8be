/*
 * Drives ModalWebViewManager with a FragmentActivity as host. A PurchaseTypeListener supplies the
 * fragment manager and container, and a WebViewListener records what the modal reports. The first
 * test checks the loaded address and that EventBus messages reach the listener only while the
 * modal is open. The second feeds page and window events straight into the WebView's clients
 * through Robolectric shadows. It checks the purchase header, the listener calls, and that closing
 * the window removes only the modal and not the activity.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common.webviewprovider

import android.os.Looper
import android.webkit.WebView
import android.widget.TextView
import com.navercorp.android.selective.livecommerceviewer.R
import androidx.fragment.app.FragmentActivity
import app.event.EventMessages
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkManager
import com.navercorp.android.selective.livecommerceviewer.ui.common.modalwebview.ModalWebViewFragment
import com.navercorp.android.selective.livecommerceviewer.ui.common.modalwebview.ModalWebViewRequestInfo
import eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ModalWebViewManagerTest {

    @Test
    fun webModalShowsThePageHandsOnItsMessagesAndCloses() {
        ShoppingLiveViewerSdkManager.applicationContext = RuntimeEnvironment.getApplication()
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val heard = mutableListOf<String>()
        // The listener tells the manager where to add the modal: the activity's fragment manager
        // and its content container.
        val provider = ModalWebViewManager.createModalWebView(object : PurchaseTypeListener {
            override fun provideFragmentManager() = activity.supportFragmentManager
            override fun provideContainerId() = android.R.id.content
        })

        // The anonymous listener overrides only the callbacks this test checks, and appends each
        // call to heard in order.
        provider.show(ModalWebViewRequestInfo(url = "https://shop.p.example/cart"), object : WebViewListener {
            override fun onMessageReceived(json: String) { heard += json }
            override fun onDismissed() { heard += "dismissed" }
        })
        shadowOf(Looper.getMainLooper()).idle()
        val modal = activity.supportFragmentManager.findFragmentByTag(ModalWebViewFragment.TAG)!!
        assertEquals("https://shop.p.example/cart", shadowOf(modal.requireView().findViewById<WebView>(R.id.web_view)!!).lastLoadedUrl)

        // Posted while the modal is open, so the listener should receive it.
        EventBus.post(EventMessages.CalreDexDataEvent("{\"type\":\"close\"}"))
        // Closing removes the modal; the later idle lets the removal and the onDismissed call run.
        ModalWebViewManager.close()
        shadowOf(Looper.getMainLooper()).idle()
        // Posted after the close; heard holds only two entries, so this message is not passed on.
        EventBus.post(EventMessages.CalreDexDataEvent("{\"late\":true}"))

        assertEquals(listOf("{\"type\":\"close\"}", "dismissed"), heard)
        assertEquals(null, activity.supportFragmentManager.findFragmentByTag(ModalWebViewFragment.TAG))
    }

    @Test
    fun aPurchasePageIsTitledByItsWebPluginAndClosingItselfClosesOnlyTheModal() {
        ShoppingLiveViewerSdkManager.applicationContext = RuntimeEnvironment.getApplication()
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val heard = mutableListOf<String>()
        ModalWebViewManager.createModalWebView(object : PurchaseTypeListener {
            override fun provideFragmentManager() = activity.supportFragmentManager
            override fun provideContainerId() = android.R.id.content
        }).show(ModalWebViewRequestInfo(url = "https://pay.example/orderSheet/77"), object : WebViewListener {
            override fun onUrlChanged(url: String) { heard += url }
            override fun onClosed() { heard += "closed" }
        })
        shadowOf(Looper.getMainLooper()).idle()
        val modal = activity.supportFragmentManager.findFragmentByTag(ModalWebViewFragment.TAG)!!
        val page = modal.requireView().findViewById<WebView>(R.id.web_view)!!

        // Calls the page's WebViewClient directly, as if the order sheet had finished loading;
        // this is what the onUrlChanged entry in heard comes from.
        shadowOf(page).webViewClient!!.onPageFinished(page, "https://pay.example/orderSheet/77")
        shadowOf(Looper.getMainLooper()).idle()
        // The purchase plugin took the page: the header says so.
        val texts = (modal.requireView() as android.view.ViewGroup).let { root ->
            fun all(v: android.view.View): List<String> = (v as? TextView)?.let { listOf(it.text.toString()) }
                ?: (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it)) } } ?: emptyList()
            // Texts are collected depth-first from the modal's whole view tree, whether shown or
            // not.
            all(root)
        }
        assertEquals(true, activity.getString(R.string.purchase_title) in texts)

        // Calls the WebChromeClient as the page's own window.close would, which leads to onClosed.
        shadowOf(page).webChromeClient!!.onCloseWindow(page)
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf("https://pay.example/orderSheet/77", "closed"), heard)
        assertEquals(null, activity.supportFragmentManager.findFragmentByTag(ModalWebViewFragment.TAG))
        // The host activity keeps running: only the modal went away.
        assertEquals(false, activity.isFinishing)
    }
}
