/*
 * Checks that ensureNtCpsCookie writes NT_CPS=1 for the portal domain into the shared WebView
 * CookieManager, and returns true only on the call that wrote it.
 */
package com.navercorp.android.selective.livecommerceviewer.tools

import android.webkit.CookieManager
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkManager
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ViewerCookieManagerTest {
    @Before
    fun setUp() {
        ShoppingLiveViewerSdkManager.applicationContext = RuntimeEnvironment.getApplication()
    }

    @Test
    fun theNtCpsCookieIsSetOnceAndThenFound() {
        assertTrue(ViewerCookieManager().ensureNtCpsCookie())
        assertTrue(CookieManager.getInstance().getCookie("https://${ViewerConstants.PORTAL_DOMAIN}").contains("NT_CPS=1"))
        // A second, separate instance still returns false, so the state lives in CookieManager
        // rather than in the object.
        assertFalse(ViewerCookieManager().ensureNtCpsCookie())
    }
}
