/*
 * Checks how CommonWebViewProvider opens a page. An empty address starts no activity and shows the
 * invalid_url toast. A real address starts CommonWebViewActivity, and building that activity from
 * the captured intent yields a single WebViewFragment holding the same address under URL_KEY.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common.webviewprovider

import android.app.Application
import android.os.Looper
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkManager
import com.navercorp.android.selective.livecommerceviewer.data.common.model.ChannelOpenRequest
import com.navercorp.android.selective.livecommerceviewer.ui.common.webview.CommonWebViewActivity
import com.navercorp.android.selective.livecommerceviewer.ui.common.webview.WebViewFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CommonWebViewProviderTest {

    private val app: Application = RuntimeEnvironment.getApplication()

    @Test
    fun aPageOpensOnItsOwnScreenAndAnEmptyAddressOnlyToasts() {
        ShoppingLiveViewerSdkManager.applicationContext = app
        // With an empty address, no activity is started and only the toast is shown;
        // nextStartedActivity then returns null.
        CommonWebViewProvider().open(app, ChannelOpenRequest(""))
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowOf(app).nextStartedActivity)
        assertEquals(app.getString(resources.R.string.invalid_url), ShadowToast.getTextOfLatestToast())

        CommonWebViewProvider().open(app, ChannelOpenRequest("https://shop.p.example/page"))
        // nextStartedActivity also removes the intent from the shadow's queue, so only the second
        // open's intent is read here.
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(CommonWebViewActivity::class.java.name, intent.component!!.className)

        // Builds the started activity from the captured intent, so it gets the same extras that
        // the provider put in.
        val activity = Robolectric.buildActivity(CommonWebViewActivity::class.java, intent).setup().get()
        val page = activity.supportFragmentManager.fragments.single() as WebViewFragment
        assertEquals("https://shop.p.example/page", page.requireArguments().getString(WebViewFragment.URL_KEY))
    }
}
