/*
 * Tests the text and the availability rule of a watch-time reward policy, whose duration is given
 * in milliseconds.
 */
package reward

import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CalreDexRewardDurationTimePolicyResultTest {

    @Before
    fun setUp() {
        ShoppingLiveViewerSdkManager.applicationContext = RuntimeEnvironment.getApplication()
    }

    /**
     * Only the duration and the point vary; the other constructor arguments are fixed.
     */
    private fun policy(durationTime: Long?, point: Int?) =
        CalreDexRewardDurationTimePolicyResult(null, null, 1L, 2, durationTime, point)

    @Test
    fun minutesAreCutDownAndAMissingPointReadsAsZero() {
        // 150,000 ms is 2.5 minutes, which is cut down to 2, and a null point is shown as 0.
        assertEquals("2 min · 0 points", policy(150_000L, null).formatDurationMinutes)
    }

    @Test
    fun aPolicyIsARewardOnlyWithATimeAndPoints() {
        // A policy needs both a nonzero time and a point value, so a zero time or a null point
        // makes it unavailable.
        assertTrue(policy(60_000L, 10).isAvailable)
        assertFalse(policy(0L, 10).isAvailable)
        assertFalse(policy(60_000L, null).isAvailable)
    }
}
