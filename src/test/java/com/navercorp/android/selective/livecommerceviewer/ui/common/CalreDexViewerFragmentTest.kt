/*
 * Checks the live page's hand-off to a web page. CalreDexViewerPagerFragment, added to a bare
 * FragmentActivity, builds one CalreDexViewerFragment for the live URL. showWebViewWithPip hides
 * that page and starts CommonWebViewActivity, and pausing then resuming the host shows the page
 * again.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common

import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkManager
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerRequestInfo
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerWebViewRequestInfo
import com.navercorp.android.selective.livecommerceviewer.ui.common.pager.CalreDexViewerPagerFragment
import com.navercorp.android.selective.livecommerceviewer.ui.common.webview.CommonWebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CalreDexViewerFragmentTest {

    @Test
    fun livePageHandsAWebPageOffAndShowsAgainWhenTheUserComesBack() {
        ShoppingLiveViewerSdkManager.applicationContext = RuntimeEnvironment.getApplication()
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        val activity = controller.get()
        val pager = CalreDexViewerPagerFragment.newInstance(
            CalreDexViewerRequestInfo("https://calredex.p.example/externals/shop1/lives/1001")
        )
        // commitNow attaches the pager at once, and the idle then runs posted work so the pager's
        // child page exists.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, pager).commitNow()
        shadowOf(Looper.getMainLooper()).idle()
        val page = pager.childFragmentManager.fragments.single() as CalreDexViewerFragment

        // The page view is hidden straight away, before any return.
        page.showWebViewWithPip(CalreDexViewerWebViewRequestInfo("https://shop.p.example/page", 0L))
        shadowOf(Looper.getMainLooper()).idle()

        assertFalse(page.requireView().isShown)
        // Robolectric records started activities instead of launching them, so the web page shows
        // up only as the next started intent.
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(CommonWebViewActivity::class.java.name, started.component!!.className)

        // Pausing and resuming the host stands in for the user coming back from the web activity.
        controller.pause().resume()
        assertTrue(page.requireView().isShown)
        // Destroying the host tears down the pager and its page.
        controller.destroy()
    }
}
