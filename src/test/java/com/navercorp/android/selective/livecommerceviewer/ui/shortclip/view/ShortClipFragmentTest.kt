/*
 * Checks that ShortClipFragment.newInstance carries a clip link's request info into the page.
 * Under Robolectric it adds the page to a bare FragmentActivity, asserts the parsed clip id and
 * the notice layer, then tears the activity down.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.shortclip.view

import androidx.fragment.app.FragmentActivity
import com.navercorp.android.selective.livecommerceviewer.R
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerRequestInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkManager

@RunWith(RobolectricTestRunner::class)
class ShortClipFragmentTest {

    @Test
    fun aPageMadeFromARequestInfoShowsThatClip() {
        ShoppingLiveViewerSdkManager.applicationContext = RuntimeEnvironment.getApplication()
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        val activity = controller.get()
        val info = CalreDexViewerRequestInfo("https://calredex.p.example/shortclips/77")
        val page = ShortClipFragment.newInstance(info)

        // commitNow runs the add at once, so the page's view already exists when requireView is
        // called below.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()

        // The link ends in /shortclips/77, and the page's request info must report shortClipId 77
        // taken from that path.
        assertEquals(77L, page.viewerRequestInfo?.shortClipId)
        assertNotNull(page.requireView().findViewById(R.id.layer_notice))
        // Closing the page lets its dialogs (its clip's error) go.
        controller.pause().stop().destroy()
    }
}
