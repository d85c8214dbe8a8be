/*
 * Tests LowLatencyAbTest, which places a device in a numbered A/B group and decides, per service
 * id, the low-latency and traffic states of a media. Groups in the config are matched by a
 * start–end range, a list or a single number. applyJsonConfig takes the group number directly.
 * applyRemoteConfig draws a number once and keeps it in the player's store, so later configs reuse
 * it.
 */
package com.naver.prismplayer.test

import com.naver.prismplayer.Media
import com.naver.prismplayer.MediaStreamSet
import com.naver.prismplayer.installFakeConfig
import com.naver.prismplayer.player.PrismPlayerApi
import com.naver.prismplayer.test.LowLatencyAbTest.AbGroup
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LowLatencyAbTestTest {

    /**
     * For service 7, low latency has the range 0 to 49 and the list 50, "x", 51, which holds a
     * non-number; traffic has the single group 3.
     */
    private val config = """
        {"ull": [{"service_id": 7, "group": [
            {"group_id": {"start": 0, "end": 49}, "live_latency": "low", "warn_interval": 5000},
            {"group_id": [50, "x", 51], "live_latency": "normal"}]}],
         "traffic": [{"service_id": 7, "group": [{"group_id": 3}]}]}
    """

    /**
     * Builds a media with one stream set; whether it is unstable and whether it is live are the
     * only inputs varied.
     */
    private fun live(unstable: Boolean, isLive: Boolean = true) =
        Media(listOf(MediaStreamSet(0, emptyList(), isUnstable = unstable)), isLive = isLive)

    @Test
    fun eachGroupGetsTheEntryOfItsRangeOrList() {
        // Group 10 falls in 0 to 49, the "low" entry with warn_interval 5000, giving A for
        // unstable live media.
        LowLatencyAbTest.applyJsonConfig(config, 10)
        assertEquals(AbGroup.A, LowLatencyAbTest.getLowLatencyState(live(unstable = true), 7))
        assertEquals(5000L, LowLatencyAbTest.findLowLatencyService(7)!!.warnInterval)
        // A stable stream gives OFF, and an unknown service id 8 does too.
        assertEquals(AbGroup.OFF, LowLatencyAbTest.getLowLatencyState(live(unstable = false), 7))
        assertEquals(AbGroup.OFF, LowLatencyAbTest.getLowLatencyState(live(unstable = true), 8))
        // Group 10 lies outside traffic group 3, yet live media is expected to get B.
        assertEquals(AbGroup.B, LowLatencyAbTest.getTrafficState(live(unstable = false), 7))

        LowLatencyAbTest.applyJsonConfig(config, 51)
        // 51 is still found in the list, past the "x" item, which gives B.
        assertEquals(AbGroup.B, LowLatencyAbTest.getLowLatencyState(live(unstable = true), 7))

        LowLatencyAbTest.applyJsonConfig(config, 80)
        // 80 matches no entry, so the state is OFF.
        assertEquals(AbGroup.OFF, LowLatencyAbTest.getLowLatencyState(live(unstable = true), 7))

        LowLatencyAbTest.applyJsonConfig(config, 3)
        assertEquals(AbGroup.A, LowLatencyAbTest.getTrafficState(live(unstable = false), 7))
        // Non-live media gives OFF even for group 3.
        assertEquals(AbGroup.OFF, LowLatencyAbTest.getTrafficState(live(unstable = false, isLive = false), 7))
    }

    @Test
    fun aRemoteConfigKeepsTheDevicesStoredGroup() {
        installFakeConfig()
        PrismPlayerApi.player.serviceId = 7
        // The store is cleared so that applyRemoteConfig has to draw a new group.
        val store = PrismPlayerApi.player.testStore
        store.clear()

        LowLatencyAbTest.applyRemoteConfig(JSONObject(config))
        val drawn = LowLatencyAbTest.group
        assertEquals(drawn, store.get<Int>("LowLatencyAbTest", "group"))

        // A second apply keeps the stored group instead of drawing again.
        LowLatencyAbTest.applyRemoteConfig(JSONObject(config))
        assertEquals(drawn, LowLatencyAbTest.group)
        // Same ranges as the config: for example 30 gives A, 50 gives B and 72 gives OFF; the
        // one-argument call is expected to use serviceId 7 set on the player.
        val expected = if (drawn <= 49) AbGroup.A else if (drawn <= 51) AbGroup.B else AbGroup.OFF
        assertEquals(expected, LowLatencyAbTest.getLowLatencyState(live(unstable = true)))
    }
}
