/*
 * Checks that the viewer's pager fills its pages from the video-pager list endpoint and asks for
 * the next list once the last page is reached. A local NanoHTTPD server answers every request with
 * the same three-item list and records only the pager's list requests in a shared list. The test
 * opens the root activity on the list's middle item and waits until the adapter holds three items.
 * It then jumps to the last item and checks the second list request and the extras carried into
 * that page's arguments.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common.pager

import android.content.Intent
import android.os.Looper
import android.view.ViewGroup
import androidx.viewpager2.widget.ViewPager2
import com.navercorp.android.selective.livecommerceviewer.LocalViewerApi
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerRequestInfo
import com.navercorp.android.selective.livecommerceviewer.tools.ViewerConstants
import com.navercorp.android.selective.livecommerceviewer.ui.common.CalreDexViewerRootActivity
import fi.iki.elonen.NanoHTTPD
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.Collections

@RunWith(RobolectricTestRunner::class)
class CalreDexViewerPagerFragmentTest {

    /**
     * Synchronized because NanoHTTPD serves each request on its own thread while the test reads
     * the list on the main thread.
     */
    private val requests: MutableList<String> = Collections.synchronizedList(mutableListOf())

    private val server = object : NanoHTTPD("localhost", 0) {
        override fun serve(session: IHTTPSession): Response {
            // The live pages ask for their own broadcasts too; only the pager's list is counted.
            if (session.uri.startsWith("/v1/video-pager")) requests += session.uri + "?" + session.queryParameterString
            // Every list request gets this same body: index 1 is the opened live 2, and nextLink's
            // url is what the second request must carry as linkInfo.
            val body = """{"currentIndex":1,"nextLink":{"url":"after-3"},"contents":[
                {"id":1,"linkUrl":"https://view.example/replays/1"},
                {"id":2,"linkUrl":"https://view.example/lives/2"},
                {"id":3,"linkUrl":"https://view.example/lives/3","extras":{"tr":"swipe"}}]}"""
            return newFixedLengthResponse(Response.Status.OK, "application/json", body)
        }
    }

    @Before
    fun setUp() {
        // Started before each test and stopped in tearDown, so no two tests share a server.
        LocalViewerApi.start(server)
    }

    @After
    fun tearDown() {
        LocalViewerApi.stop(server)
    }

    /**
     * Advances the main looper 50 ms at a time and sleeps 10 ms of real time so the server threads
     * can answer, for up to 200 rounds. It returns quietly on timeout and leaves the assertions
     * that follow to fail.
     */
    private fun idleUntil(condition: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (condition()) return
            Thread.sleep(10)
        }
    }

    @Test
    fun swipingGoesThroughThePagerApiListAndAsksForTheNextListAtItsEnd() {
        // swipeId 77 becomes the path of the list request checked below, /v1/video-pager/77.
        val opened = CalreDexViewerRequestInfo("https://view.example/lives/2?swipeId=77&tr=ad")
        val root = Robolectric.buildActivity(
            CalreDexViewerRootActivity::class.java,
            Intent().putExtra(ViewerConstants.LIVE_VIEWER_REQUEST_INFO, opened),
        ).setup().get()
        val pagerFragment = root.supportFragmentManager.fragments.single() as CalreDexViewerPagerFragment
        // The pager fragment's root view holds the ViewPager2 as its first child.
        val pager = (pagerFragment.requireView() as ViewGroup).getChildAt(0) as ViewPager2

        idleUntil { pager.adapter!!.itemCount == 3 }
        assertTrue(requests.any { it.startsWith("/v1/video-pager/77?") })
        // The pages around the one opened come from the list; the one opened stays in view.
        assertEquals(3, pager.adapter!!.itemCount)
        assertEquals(1, pager.currentItem)

        // Index 2 is the list's last item; jumping there without smooth scroll is what leads to
        // the second list request.
        pager.setCurrentItem(2, false)
        // (the live pages ask for their live's info too)
        val pagerRequests = { requests.filter { it.startsWith("/v1/video-pager/") } }
        // Waits for exactly two list requests: the first load and the next-list request.
        idleUntil { pagerRequests().size == 2 }
        // The last page of the list was reached: the next list is asked for with its link.
        assertTrue(pagerRequests()[1], pagerRequests()[1].contains("linkInfo=after-3"))
        // Each page fragment keeps its request info in its arguments; the page for live 3 is
        // picked out by liveId, and single fails if none or several match.
        val page = pagerFragment.childFragmentManager.fragments.map {
            @Suppress("DEPRECATION")
            it.requireArguments().get(ViewerConstants.LIVE_VIEWER_REQUEST_INFO) as CalreDexViewerRequestInfo
        }.single { it.liveId == 3L }
        // The next broadcast's page keeps the item's extras.
        assertEquals("swipe", page.trCode)
    }
}
