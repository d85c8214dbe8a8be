package com.naver.prismplayer.api

import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GpopOptionsParserTest {

    @Test
    fun logSectionReadsPathKeysAndKeepsDefaultsForMissingOnes() {
        // observable_user skips the number 3, buffering_threshold keeps an entry with no
        // service_id as a null-id threshold and drops the bare string, and the android block
        // supplies the platform flags.
        val log = LogParser(
            JSONObject(
                """{"observable_user":["u1",3,"u2"],
                   "buffering_threshold":[{"service_id":7,"buffering":3},{"buffering":9},"bad"],
                   "android":{"nelo_qoe":true,"error_log_deny_list":["java.io"]}}"""
            )
        )!!

        assertEquals(listOf("u1", "u2"), log.observableUser)
        assertEquals(listOf(OptionsV1.BufferingThreshold(7, 3), OptionsV1.BufferingThreshold(null, 9)), log.bufferingThreshold)
        assertTrue(log.neloQoe)
        // deviceInfoLog is absent from the input, so it must equal the default log's value.
        assertEquals(OptionsV1.DEFAULT_LOG.deviceInfoLog, log.deviceInfoLog)
        assertEquals(listOf("java.io"), log.errorLogDenyList)
        // A null log section yields no log object at all rather than the defaults.
        assertNull(LogParser(null))
    }

    @Test
    fun playbackFallsBackPerFieldAndReadsAndroidTimeouts() {
        // wifi gives only max_resolution, so its initial bitrate comes from the defaults, and
        // cellular is absent and equals the defaults entirely; the timeouts are read from the
        // android block.
        val playback = PlaybackParser(
            JSONObject("""{"wifi":{"max_resolution":1080},"android":{"read_timeout_ms":3000}}""")
        )

        assertEquals(1080, playback.wifi.maxResolution)
        assertEquals(OptionsV1.DEFAULT_PARAMS.initialBitrate, playback.wifi.initialBitrate)
        assertEquals(OptionsV1.DEFAULT_PARAMS, playback.cellular)
        assertEquals(3000L, playback.readTimeoutMs)
        assertEquals(OptionsV1.DEFAULT_PLAYBACK.connectionTimeoutMs, playback.connectionTimeoutMs)
    }

    @Test
    fun lowLatencyDropsGroupsWithoutLatencyAndEntriesWithoutServiceId() {
        val abTest = AbTestParser(
            JSONObject(
                """{"ull":[
                    {"service_id":1,"group":[{"group_id":[1,"x",2],"live_latency":"low","warn_interval":0},{"group_id":[3]}]},
                    {"service_name":"no id"}]}"""
            )
        )

        // The group without live_latency and the entry without service_id are dropped, and the
        // non-integer group id is skipped, leaving 1 and 2.
        val lowLatency = abTest.ull.single()
        val group = lowLatency.group.single()
        assertEquals(1, lowLatency.serviceId)
        assertArrayEquals(intArrayOf(1, 2), group.groupId)
        assertEquals("low", group.liveLatency)
        // A warn_interval of 0 is read as null, so zero counts as unset.
        assertNull(group.warnInterval)
        // A null section yields an empty list, not null.
        assertEquals(emptyList<OptionsV1.AbTest.LowLatency>(), AbTestParser(null).ull)
    }

    @Test
    fun overridesNeedAServiceIdAndLeaveAbsentFieldsNull() {
        // Only the first element has a service_id and is kept, the bare number is ignored, and the
        // missing initial_bitrate stays null.
        val overrides = PlaybackParameterOverridesParser(
            JSONArray("""[{"service_id":5,"max_resolution":720},{"max_resolution":480},1]""")
        )

        val override = overrides.single()
        assertEquals(5, override.serviceId)
        assertEquals(720, override.maxResolution)
        assertNull(override.initialBitrate)
    }

    @Test
    fun liveIntervalDefaultsWhenTheKeyIsMissing() {
        // An empty live section equals the default, and a single key overrides only its own field.
        assertEquals(OptionsV1.DEFAULT_LIVE, LiveParser(JSONObject("{}")))
        assertEquals(5, LiveParser(JSONObject("""{"call_interval_at_starting":5}""")).callIntervalAtStarting)
    }

    @Test
    fun securityNeedsTheRecorderListAndPolicyFieldsAreOptional() {
        // Without screen_recorder there is no security section, and non-string entries in the
        // recorder list are dropped.
        assertNull(SecurityParser(JSONObject("{}")))
        assertEquals(listOf("rec"), SecurityParser(JSONObject("""{"screen_recorder":["rec",2]}"""))!!.screenRecorder)
        // metaBaseUrl alone is enough to build the policy; the other field stays null.
        assertEquals(OptionsV1.DvaMetaPolicy("https://m", null), DvaMetaPolicyParser(JSONObject("""{"metaBaseUrl":"https://m"}""")))
    }

    @Test
    fun popHostSplitterSplitsTheFirstLabel() {
        // The first host label becomes the pop name and the rest becomes the host, while a
        // single-label host or null gives null.
        assertEquals("pop1" to "cdn.example.com", PopHostSplitter("https://pop1.cdn.example.com/a"))
        assertNull(PopHostSplitter("https://localhost/a"))
        assertNull(PopHostSplitter(null))
    }
}
