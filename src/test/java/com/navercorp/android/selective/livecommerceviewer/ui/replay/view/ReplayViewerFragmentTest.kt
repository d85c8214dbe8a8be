/*
 * Adds a replay page built from a request info to an activity, then checks that the replay id
 * comes from the request's path and that the page's layout is inflated.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.replay.view

import androidx.fragment.app.FragmentActivity
import com.navercorp.android.selective.livecommerceviewer.R
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerRequestInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ReplayViewerFragmentTest {

    @Test
    fun aPageMadeFromARequestInfoShowsThatReplay() {
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        val activity = controller.get()
        // The path ends in replays/2002, which the page is expected to read as broadcast id 2002.
        // Only the parsed id and the inflated layout are checked here.
        val page = ReplayViewerFragment.newInstance(CalreDexViewerRequestInfo("https://calredex.p.example/replays/2002"))

        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()

        assertEquals(2002L, page.viewerRequestInfo?.broadcastId)
        assertNotNull(page.requireView().findViewById(R.id.tv_title))
        // The page goes with the test, so its replay's answer can't make a player in a later test.
        controller.destroy()
    }
}
