/*
 * Checks PollingController's timing in virtual time. Rx's computation scheduler is swapped for a
 * TestScheduler, so advanceTimeBy moves every interval at once and nothing depends on the wall
 * clock. Intervals come from the short clip result, ticks happen only while the page is selected,
 * and onStop or a clip without intervals ends them.
 */
package com.navercorp.android.selective.livecommerceviewer.tools.polling

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkManager
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerRequestInfo
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import shortclip.ClipStatus
import shortclip.ShortClipResult

@RunWith(RobolectricTestRunner::class)
class PollingControllerTest {

    /**
     * One virtual clock is shared by every interval, and ticks collects the triggered polling
     * types in order.
     */
    private val scheduler = TestScheduler()
    private val ticks = mutableListOf<PollingType>()

    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        ShoppingLiveViewerSdkManager.applicationContext = app
        // Gives the active network WIFI transport before any controller exists, so polling runs
        // with a connected network.
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        // Every computation-scheduler lookup now returns the TestScheduler, and this must happen
        // before the controller builds its intervals.
        RxJavaPlugins.setComputationSchedulerHandler { scheduler }
    }

    @After
    fun tearDown() = RxJavaPlugins.reset()

    /**
     * The seventh and eighth constructor arguments are the polling and DT intervals in
     * milliseconds; the rest stay fixed or null.
     */
    private fun clip(polling: Long?, dt: Long?) = ShortClipResult(
        1L, "vid", null, null, ClipStatus.ONAIR, "stat", polling, dt,
        null, null, null, null, null, null, null, null, null,
    )

    /**
     * The controller is set up for both INFO and DT polling.
     */
    private fun controller() = PollingController(
        listOf(PollingType.INFO, PollingType.DT),
        CalreDexViewerRequestInfo("https://calredex.p.example/shortclips/1"),
        object : PollingListener2 {
            override fun onPollingTypeTriggered(pollingType: PollingType) {
                ticks += pollingType
            }
        },
    )

    @Test
    fun aSelectedPagePollsAtTheClipsIntervalsClampedToFiveSeconds() {
        val polling = controller()
        // Intervals alone start nothing: 20 virtual seconds pass with no tick, because the page is
        // not yet selected.
        polling.onUpdateShortClipResult(clip(polling = 3000L, dt = 8000L))
        scheduler.advanceTimeBy(20, TimeUnit.SECONDS)
        assertEquals(emptyList<PollingType>(), ticks)

        polling.setPageSelected(true)
        // The 3000 ms polling interval is raised to the 5 s floor.
        scheduler.advanceTimeBy(10, TimeUnit.SECONDS)
        // DT starts at once and then every 8 s; INFO waits one 5 s period before each tick.
        assertEquals(listOf(PollingType.DT, PollingType.INFO, PollingType.DT, PollingType.INFO), ticks)

        polling.onStop()
        ticks.clear()
        scheduler.advanceTimeBy(30, TimeUnit.SECONDS)
        assertEquals(emptyList<PollingType>(), ticks)
    }

    @Test
    fun aClipWithoutIntervalsStopsPolling() {
        val polling = controller()
        polling.setPageSelected(true)
        // 6000 ms is above the 5 s floor and is kept, so the first INFO tick lands at 6 s.
        polling.onUpdateShortClipResult(clip(polling = 6000L, dt = null))
        scheduler.advanceTimeBy(6, TimeUnit.SECONDS)
        assertEquals(listOf(PollingType.INFO), ticks)

        // A polling interval of 0 with DT null stops every tick.
        polling.onUpdateShortClipResult(clip(polling = 0L, dt = null))
        scheduler.advanceTimeBy(30, TimeUnit.SECONDS)
        assertEquals(listOf(PollingType.INFO), ticks)
    }
}
