/*
 * Checks ShoppingLiveViewerSdkConfigsManager and ShoppingLiveViewerSdkUiConfigsManager. Both are
 * objects whose state outlives a test, so @After restores default configs, calls finish and
 * installs fresh UI configs. The tests cover external-viewer detection from the request URL, share
 * URLs built from the configs' format, a web cookie stored and read back by name, and a UI event
 * forwarded to the listener set on the UI configs.
 */
package com.navercorp.android.selective.livecommerceviewer.config

import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerRequestInfo
import com.navercorp.android.selective.livecommerceviewer.livesolution.CalreDexSolutionConfigs
import com.navercorp.android.selective.livecommerceviewer.livesolution.CalreDexSolutionUiConfigs
import com.navercorp.android.selective.livecommerceviewer.livesolution.CalreDexUiEventListener
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ShoppingLiveViewerSdkConfigsManagerTest {

    @After
    fun reset() {
        // Default configs are put back before finish, and the UI configs are replaced as well, so
        // no listener or format leaks into the next test.
        ShoppingLiveViewerSdkConfigsManager.configs = CalreDexSolutionConfigs()
        ShoppingLiveViewerSdkConfigsManager.finish()
        ShoppingLiveViewerSdkUiConfigsManager.uiConfigs = CalreDexSolutionUiConfigs()
    }

    @Test
    fun theViewerIsExternalWhileItsRequestNamesAnExternalService() {
        // With no request info set, the viewer is not external.
        assertFalse(ShoppingLiveViewerSdkConfigsManager.isExternalViewer())

        ShoppingLiveViewerSdkConfigsManager.viewerRequestInfo =
            CalreDexViewerRequestInfo("https://calredex.p.example/externals/shop1/replays/3")
        // The request URL's path has an externals segment, and the segment after it becomes
        // externalServiceId.
        assertTrue(ShoppingLiveViewerSdkConfigsManager.isExternalViewer())
        assertEquals("shop1", ShoppingLiveViewerSdkConfigsManager.externalServiceId)

        // finish drops the request info, so the viewer stops being external.
        ShoppingLiveViewerSdkConfigsManager.finish()
        assertFalse(ShoppingLiveViewerSdkConfigsManager.isExternalViewer())
    }

    @Test
    fun shareUrlsUseTheHostsFormatOrNone() {
        // The default configs give no share format, so there is no URL.
        assertNull(ShoppingLiveViewerSdkConfigsManager.getServiceLiveShareUrl(5))

        // Only the live format is overridden; %s is filled with the id, so 5 appears in the URL,
        // and the replay URL stays null.
        ShoppingLiveViewerSdkConfigsManager.configs = object : CalreDexSolutionConfigs() {
            override fun getExternalLiveShareUrlStringFormat() = "https://shop.example/live?id=%s"
        }
        assertEquals("https://shop.example/live?id=5", ShoppingLiveViewerSdkConfigsManager.getServiceLiveShareUrl(5))
        assertNull(ShoppingLiveViewerSdkConfigsManager.getServiceReplayShareUrl(5))
    }

    @Test
    fun aStoredCookieIsReadBackByItsName() {
        // The cookie is given as a name-to-value pair for the domain.
        ShoppingLiveViewerSdkConfigsManager.setWebBrowserCookie("shop.example", 60_000L, "NT_CPS" to "1")

        assertEquals("1", ShoppingLiveViewerSdkConfigsManager.getWebBrowserCookie("shop.example", "NT_CPS"))
        // A name that was not stored gives null on the same domain.
        assertNull(ShoppingLiveViewerSdkConfigsManager.getWebBrowserCookie("shop.example", "other"))
    }

    @Test
    fun uiEventsReachTheHostsListener() {
        var opened: String? = null
        ShoppingLiveViewerSdkUiConfigsManager.uiConfigs = CalreDexSolutionUiConfigs().apply {
            setCalreDexUiEventListener(object : CalreDexUiEventListener {
                override fun onServiceAppWebViewOpenRequested(url: String) {
                    opened = url
                }
            })
        }

        ShoppingLiveViewerSdkUiConfigsManager.onServiceAppWebViewOpenRequested("https://shop.example/")
        assertEquals("https://shop.example/", opened)
    }
}
