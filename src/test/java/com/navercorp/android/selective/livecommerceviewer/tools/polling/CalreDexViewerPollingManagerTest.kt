/*
 * Drives CalreDexViewerPollingManager on real time and counts DT callbacks across Thread.sleep
 * pauses. Live info without an interval gives no DT ticks, a 20 ms interval gives repeated ticks,
 * and onError stops them.
 */
package com.navercorp.android.selective.livecommerceviewer.tools.polling

import com.google.gson.Gson
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerRequestInfo
import com.navercorp.android.selective.livecommerceviewer.data.common.model.ErrorInfo
import fenviria.viewer.liveinfo.LiveInfoResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.atomic.AtomicInteger

/** The replay page's watching-time polling runs only while enabled, at the live info's interval. */
@RunWith(RobolectricTestRunner::class)
class CalreDexViewerPollingManagerTest {

    /**
     * Atomic because ticks keep arriving while the test thread sleeps, so they come from another
     * thread.
     */
    private val dtCount = AtomicInteger()
    private val manager = CalreDexViewerPollingManager(
        CalreDexViewerRequestInfo("https://calredex.p.example/replays/2002"),
        object : PollingListener {
            override fun onPollingType(pollingType: PollingType) {
                if (pollingType == PollingType.DT) dtCount.incrementAndGet()
            }
        }
    )

    private fun liveInfo(json: String) = Gson().fromJson(json, LiveInfoResult::class.java)

    @Test
    fun dtIsPolledWhileEnabledWithAnIntervalAndStopsOnAnError() {
        manager.setPollingEnabled(true)
        // Live info without dtPollingIntervalInMillis starts no DT polling, even though polling is
        // enabled.
        manager.updateLiveInfo(liveInfo("""{"id":2002}"""))
        Thread.sleep(150)
        assertEquals(0, dtCount.get())

        manager.updateLiveInfo(liveInfo("""{"id":2002,"dtPollingIntervalInMillis":20}"""))
        Thread.sleep(150)
        // At 20 ms, 150 ms allows about seven ticks; asserting only two leaves room for slow
        // scheduling.
        assertTrue(dtCount.get() >= 2)

        manager.onError(ErrorInfo.SERVICE_ERROR)
        // The 50 ms pause lets a tick already in flight land before the baseline is read.
        Thread.sleep(50)
        val afterError = dtCount.get()
        Thread.sleep(150)
        assertEquals(afterError, dtCount.get())
        manager.release()
    }
}
