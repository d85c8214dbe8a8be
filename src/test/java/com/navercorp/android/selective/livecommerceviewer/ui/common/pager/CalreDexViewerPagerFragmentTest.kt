package com.navercorp.android.selective.livecommerceviewer.ui.common.pager

import android.os.Looper
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.widget.ViewPager2
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerRequestInfo
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CalreDexViewerPagerFragmentTest {

    @Test
    fun pagerTellsThePagesWhenAPageIsShownAndWhileASwipeRuns() {
        PagerHelper.setContentsPageSelected(false)
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val pager = CalreDexViewerPagerFragment.newInstance(
            CalreDexViewerRequestInfo("https://calredex.p.example/externals/shop1/replays/2002")
        )
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, pager).commitNow()
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(PagerHelper.isContentsPageSelected())

        val view = pager.requireView() as ViewPager2
        view.beginFakeDrag()
        view.fakeDragBy(-10f)
        assertTrue(PagerHelper.isSwipping())
        view.endFakeDrag()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(PagerHelper.isSwipping())
    }
}
