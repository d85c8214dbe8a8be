/*
 * Runs the full viewer activity against a local HTTP server from LocalViewerApi, opening live,
 * replay and short-clip pages and checking the contents drawer layered over them. Each test opens
 * a CalreDexViewerRootActivity whose request info points at the server and finds the drawer on the
 * single pager fragment. It then waits with idleUntil for the server to log the expected request
 * and for the views to fill. The server's request log and JSON state confirm which calls were made
 * and what was recorded. The player is installed before each test, and the viewers, player and
 * server are released after it.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common.contents

import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.navercorp.android.selective.livecommerceviewer.LocalViewerApi
import com.navercorp.android.selective.livecommerceviewer.R
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerRequestInfo
import com.navercorp.android.selective.livecommerceviewer.tools.ViewerConstants
import com.navercorp.android.selective.livecommerceviewer.ui.common.CalreDexViewerRootActivity
import com.navercorp.android.selective.livecommerceviewer.ui.common.pager.CalreDexViewerPagerFragment
import com.navercorp.android.selective.livecommerceviewer.ui.common.pager.PagerHelper
import com.navercorp.android.selective.livecommerceviewer.ui.replay.view.ReplayViewerFragment
import com.navercorp.android.selective.livecommerceviewer.prismplayer.CalreDexPlayerConfig
import com.naver.prismplayer.player.PrismPlayerApi
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import viewerserver.ViewerServer
import java.time.Duration

/** The contents layer over the viewer's pages, against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
class ContentsDrawerTest {

    /**
     * Started when the test instance is built; JUnit builds a new instance per test, so each test
     * has its own server, which tearDown stops.
     */
    private val server: ViewerServer = LocalViewerApi.startStandIn()

    /**
     * Installs the player configuration before each test; tearDown clears installedPlayer again.
     */
    @Before
    fun installPlayer() = PrismPlayerApi.install(CalreDexPlayerConfig(RuntimeEnvironment.getApplication()))

    /** The viewers opened; each is closed, its players with it. */
    private val viewers = mutableListOf<ActivityController<CalreDexViewerRootActivity>>()

    @After
    fun tearDown() {
        // Activities are destroyed before the player is cleared and the server is stopped.
        viewers.forEach { it.destroy() }
        PrismPlayerApi.installedPlayer = null
        LocalViewerApi.stop(server)
    }

    /**
     * Polls up to 200 times. Each pass advances the main looper by 50 ms of virtual time and
     * sleeps 10 ms of real time, so work on other threads, such as HTTP replies, can arrive. It
     * returns as soon as the condition holds; otherwise it returns silently after the last pass
     * and leaves the following assertion to fail.
     */
    private fun idleUntil(condition: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (condition()) return
            Thread.sleep(10)
        }
    }

    /**
     * Builds the activity through its whole setup lifecycle and records its controller for
     * tearDown; the path is appended to the server's baseUrl.
     */
    private fun openViewer(path: String): CalreDexViewerRootActivity = Robolectric.buildActivity(
        CalreDexViewerRootActivity::class.java,
        Intent().putExtra(ViewerConstants.LIVE_VIEWER_REQUEST_INFO, CalreDexViewerRequestInfo("${server.baseUrl}/$path")),
    ).setup().also { viewers += it }.get()

    /**
     * The root activity must hold exactly one fragment, the pager, and its contentsDrawer must be
     * non-null by then.
     */
    private fun drawerOf(root: CalreDexViewerRootActivity) =
        (root.supportFragmentManager.fragments.single() as CalreDexViewerPagerFragment).contentsDrawer!!

    /**
     * Collects the text of every TextView under the view, depth first; other leaf views contribute
     * nothing.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun openingShowsTheBroadcastsContentsATapOpensThatBroadcastAndBackCloses() {
        val root = openViewer("lives/1001")
        val drawer = drawerOf(root)

        drawer.open()
        // Waiting for the contents request for broadcast 1001 to appear in the log keeps the list
        // from being checked before loading has begun.
        idleUntil { server.requests.toList().any { it.startsWith("GET /v1/components/broadcast/1001/contents") } }
        val list = drawer.drawer.findViewById<RecyclerView>(R.id.rv_contents)!!
        // The item count alone is not enough: child rows must also be laid out before their texts
        // can be read.
        idleUntil { list.adapter!!.itemCount > 0 && list.childCount > 0 }

        assertTrue(PagerHelper.isContentsPageSelected())
        // Its sections, each a title and its items: the broadcasts it recommends, its products, the
        // clips it recommends or that were made from it, the exhibitions.
        assertEquals(10, list.adapter!!.itemCount)
        val shown = texts(list)
        listOf("Lives and replays", "Trail gear, part 1: tents", "Autumn knits, the replay", "Products", "Baby spinach 500 g")
            .forEach { assertTrue("$it in $shown", it in shown) }

        // Picks the row whose texts include that title; tapping it switches the viewer to
        // broadcast 1003, which is awaited through the activity's request info.
        val live = (0 until list.childCount).map { list.getChildAt(it) }.first { "Trail gear, part 1: tents" in texts(it) }
        live.performClick()
        idleUntil { root.viewerRequestInfo?.liveId == 1003L }

        // The tap is logged, then the viewer shows the broadcast tapped.
        assertTrue(server.state.root.getAsJsonArray("recommendLogs").any { it.asJsonObject.get("contentId").asString == "1003" })
        assertEquals(1003L, root.viewerRequestInfo?.liveId)

        // Looked up again after the switch instead of reusing the drawer found before it.
        val drawerOfNewPages = drawerOf(root)
        drawerOfNewPages.open()
        idleUntil { PagerHelper.isContentsPageSelected() }
        // Back must close the drawer: the contents page is deselected and the drawer's child at
        // index 1 is no longer open.
        root.onBackPressedDispatcher.onBackPressed()
        idleUntil { !PagerHelper.isContentsPageSelected() }
        assertFalse(drawerOfNewPages.drawer.isDrawerOpen(drawerOfNewPages.drawer.getChildAt(1)))
    }

    @Test
    fun aReplaysNudgeAndAFlickLeftOpenTheLayerWithTheReplaysContents() {
        val root = openViewer("replays/2001")
        val drawer = drawerOf(root)
        // The resumed ReplayViewerFragment among the pager's children; its view holds the nudge.
        val page = (root.supportFragmentManager.fragments.single() as CalreDexViewerPagerFragment)
            .childFragmentManager.fragments.first { it is ReplayViewerFragment && it.isResumed }
        // Waits for the replay extras request, so the page has loaded before the nudge is clicked.
        idleUntil { server.requests.toList().any { it.startsWith("GET /v2/broadcast/2001/replays/extras") } }

        // Clicking the nudge by itself opens the layer and triggers the contents request for
        // replay 2001.
        page.requireView().findViewById<View>(R.id.view_lottie_nudge)!!.performClick()
        idleUntil { PagerHelper.isContentsPageSelected() }
        val list = drawer.drawer.findViewById<RecyclerView>(R.id.rv_contents)!!
        idleUntil { list.adapter!!.itemCount > 0 }
        assertTrue(server.requests.toList().any { it.startsWith("GET /v1/components/broadcast/2001/contents") })
        assertTrue("Camping cookware, just ended" in texts(list))

        root.onBackPressedDispatcher.onBackPressed()
        idleUntil { !PagerHelper.isContentsPageSelected() }
        // A finger's flick from right to left over the page.
        val start = SystemClock.uptimeMillis()
        // Three events 40 ms apart, moving from x=300 through 200 to 60 at y=200, are dispatched
        // straight to the drawer layout; this 240 px leftward travel must open the contents page.
        listOf(MotionEvent.ACTION_DOWN to 300f, MotionEvent.ACTION_MOVE to 200f, MotionEvent.ACTION_UP to 60f).forEachIndexed { i, (action, x) ->
            drawer.drawer.dispatchTouchEvent(MotionEvent.obtain(start, start + i * 40L, action, x, 200f, 0))
        }
        idleUntil { PagerHelper.isContentsPageSelected() }
        assertTrue(PagerHelper.isContentsPageSelected())
    }

    @Test
    fun contentsThatFailToLoadShowTheEmptyMessage() {
        val root = openViewer("shortclips/9999")
        val drawer = drawerOf(root)

        drawer.open()
        idleUntil { server.requests.toList().any { it.startsWith("GET /v1/components/shortclip/9999/contents") } }
        val empty = drawer.drawer.findViewById<View>(R.id.tv_contents_empty)!!
        // Visibility is polled because the server's reply arrives off the main thread.
        idleUntil { empty.visibility == View.VISIBLE }

        assertEquals(View.VISIBLE, empty.visibility)
        assertEquals(View.GONE, drawer.drawer.findViewById<View>(R.id.view_loading)!!.visibility)
    }
}
