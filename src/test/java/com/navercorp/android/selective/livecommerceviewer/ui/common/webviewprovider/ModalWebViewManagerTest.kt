package com.navercorp.android.selective.livecommerceviewer.ui.common.webviewprovider

import android.os.Looper
import androidx.fragment.app.FragmentActivity
import app.event.EventMessages
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkManager
import com.navercorp.android.selective.livecommerceviewer.ui.common.modalwebview.ModalWebViewDialogFragment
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
        val provider = ModalWebViewManager.createModalWebView(object : PurchaseTypeListener {
            override fun provideFragmentManager() = activity.supportFragmentManager
            override fun provideContainerId() = android.R.id.content
        })

        provider.show(ModalWebViewRequestInfo(url = "https://shop.p.example/cart"), object : WebViewListener {
            override fun onMessageReceived(json: String) { heard += json }
            override fun onDismissed() { heard += "dismissed" }
        })
        shadowOf(Looper.getMainLooper()).idle()
        val modal = activity.supportFragmentManager.findFragmentByTag(ModalWebViewDialogFragment.TAG)!!
        assertEquals("https://shop.p.example/cart", shadowOf((modal.requireView() as android.view.ViewGroup).getChildAt(0) as android.webkit.WebView).lastLoadedUrl)

        EventBus.post(EventMessages.CalreDexDataEvent("{\"type\":\"close\"}"))
        ModalWebViewManager.close()
        shadowOf(Looper.getMainLooper()).idle()
        EventBus.post(EventMessages.CalreDexDataEvent("{\"late\":true}"))

        assertEquals(listOf("{\"type\":\"close\"}", "dismissed"), heard)
        assertEquals(null, activity.supportFragmentManager.findFragmentByTag(ModalWebViewDialogFragment.TAG))
    }
}
