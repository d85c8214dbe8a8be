package com.navercorp.android.selective.livecommerceviewer.ui.common.modalpager.product

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.navercorp.android.selective.livecommerceviewer.prismplayer.CalreDexPlayerConfig
import com.naver.prismplayer.player.PrismPlayerApi
import com.navercorp.android.selective.livecommerceviewer.LocalViewerApi
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerRequestInfo
import com.navercorp.android.selective.livecommerceviewer.tools.ViewerConstants
import com.navercorp.android.selective.livecommerceviewer.ui.common.CalreDexViewerRootActivity
import com.navercorp.android.selective.livecommerceviewer.ui.common.pager.CalreDexViewerPagerFragment
import com.navercorp.android.selective.livecommerceviewer.ui.replay.view.ReplayViewerFragment
import com.navercorp.android.selective.livecommerceviewer.ui.replay.viewmodel.CalreDexViewerReplayProductViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import viewerserver.ViewerServer
import java.time.Duration

/** The product tab's list of a replay's products, against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
class ProductModalFragmentTest {

    private val server: ViewerServer = LocalViewerApi.startStandIn()

    @After
    fun tearDown() {
        PrismPlayerApi.installedPlayer = null
        LocalViewerApi.stop(server)
    }

    private fun idleUntil(condition: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (condition()) return
            Thread.sleep(10)
        }
    }

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun aReplaysProductListMarksTheFirstProductOfTheReplaysIndexForItsTip() {
        PrismPlayerApi.install(CalreDexPlayerConfig(RuntimeEnvironment.getApplication()))
        val viewer = Robolectric.buildActivity(
            CalreDexViewerRootActivity::class.java,
            Intent().putExtra(ViewerConstants.LIVE_VIEWER_REQUEST_INFO, CalreDexViewerRequestInfo("${server.baseUrl}/replays/2001")),
        ).setup()
        val root = viewer.get()
        val pager = root.supportFragmentManager.fragments.single() as CalreDexViewerPagerFragment
        idleUntil { server.requests.toList().any { it.startsWith("GET /v2/broadcast/2001/replays/extras") } }
        val page = pager.childFragmentManager.fragments.first { it is ReplayViewerFragment }
        val tab = ProductModalFragment()
        page.requireView().id = View.generateViewId()
        page.childFragmentManager.beginTransaction().add(page.requireView().id, tab).commitNow()
        val viewModel = ViewModelProvider(page)[CalreDexViewerReplayProductViewModel::class.java]

        val list = tab.binding!!.productList
        idleUntil { list.childCount == 2 && viewModel.productTipIndex.value != null }

        assertTrue(texts(list).toString(), "Wool cardigan" in texts(list) && "Knit beanie" in texts(list))
        // The cardigan is the replay's first indexed product: its row gets the tip.
        assertEquals(0, viewModel.productTipIndex.value)
        viewer.destroy()
    }
}
