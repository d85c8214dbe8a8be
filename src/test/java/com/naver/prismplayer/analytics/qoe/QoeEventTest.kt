/*
 * Checks that each QoE updater, applied to an Event through Kotlin's also, writes its own keys
 * into the event's values map and may reset logTime or mediaTime. Updaters are chained, so each
 * one sees the event left by the one before, and the expected map holds every key written along
 * the chain. The file also checks that the recent-event matcher compares name and age, and that
 * transaction ids are new 22-character URL-safe strings.
 */
package com.naver.prismplayer.analytics.qoe

import com.naver.prismplayer.analytics.EventSnippet
import com.naver.prismplayer.player.PlayerError
import com.naver.prismplayer.player.quality.VideoTrack
import com.naver.prismplayer.videoadvertise.Ad
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class QoeEventTest {

    @Test
    fun updatersPutTheirValuesAndTimesOnTheEvent() {
        // Only elapsedTime is given, and the offset updater turns 10 000 minus its 3000 into the
        // expected logTime of 7000.
        val ad = object : Ad {
            override fun elapsedTime() = 3000L
        }
        val event = Event("ams").also(OffsetLogTimeAmsUpdater(10_000, ad))
            .also(LoudnessUpdater(-23.7f, 2.9f))
            .also(SeekingStartUpdater(1234))

        assertEquals(7000L, event.logTime)
        assertEquals(1234L, event.mediaTime)
        // Loudness values are stored as Long and cut toward zero, so -23.7 becomes -23 and 2.9
        // becomes 2, not the nearest whole numbers.
        assertEquals(
            mapOf("amsApi" to false, "audioOutputIntegratedLoudness" to -23L, "audioLoudnessDifference" to 2L, "seeking" to true),
            event.values
        )
        // The live start updater zeroes a mediaTime of 50 and writes liveApi rather than amsApi.
        val start = Event("live", mediaTime = 50).also(PlaybackStartUpdater(live = true))
        assertEquals(0L, start.mediaTime)
        assertEquals(mapOf("liveApi" to true), start.values)
    }

    @Test
    fun errorsAreLoggedByCodeAndOtherFailuresWrapped() {
        val event = Event("error").also(ErrorUpdater(PlayerError(PlayerError.Source.Type.NETWORK.code)))
            .also(ErrorRecoveryUpdater(IllegalStateException("x")))

        // A PlayerError is logged by its code, so NETWORK appears as 1000, while the plain
        // IllegalStateException is logged as the UNKNOWN source code.
        assertEquals(mapOf("error" to 1000, "errorRecovery" to PlayerError.Source.Type.UNKNOWN.code), event.values)
    }

    @Test
    fun startAndAbrEventsReadThePlayersSnippet() {
        val adaptive = EventSnippet(VideoTrack("auto"), requestTime = 1234)
        val start = Event("start", mediaTime = 99).also(StartApiUpdater(adaptive, live = false)).also(AbrUpdater(adaptive))

        // StartApiUpdater takes logTime from the snippet's requestTime of 1234 and resets the
        // mediaTime of 99 to 0.
        assertEquals(1234L, start.logTime)
        assertEquals(0L, start.mediaTime)
        assertEquals(mapOf("playApi" to false, "abr" to true), start.values)
        // abr is true for the adaptive auto track, but a fixed 720 track or a null track gives
        // false.
        assertEquals(false, Event("abr").also(AbrUpdater(EventSnippet(VideoTrack("720", height = 720, width = 1280), 0))).values["abr"])
        assertEquals(false, Event("abr").also(AbrUpdater(EventSnippet(null, 0))).values["abr"])
    }

    @Test
    fun recentEventsMatchByNameWithinASecond() {
        val event = Event("buffering", logTime = 10_000)

        // 9 001 is 999 ms before 10 000 and matches, while 9 000 is a full second and does not, so
        // the window excludes its edge; a different name does not match even at 1 ms.
        assertTrue(RecentEventMatcher(event)(Event("buffering", logTime = 9_001)))
        assertFalse(RecentEventMatcher(event)(Event("buffering", logTime = 9_000)))
        assertFalse(RecentEventMatcher(event)(Event("seeking", logTime = 9_999)))
    }

    @Test
    fun transactionIdsAreUrlSafeAndNew() {
        val ids = List(20) { generateTransactionId() }

        // Each id must be 22 characters of letters, digits, underscore or dash, and twenty calls
        // must give twenty distinct values.
        ids.forEach { assertTrue(it, it.matches(Regex("[A-Za-z0-9_-]{22}"))) }
        assertEquals(20, ids.toSet().size)
        // The mock policy must list its stat policies in the order quality, then error.
        assertEquals(listOf("quality", "error"), MOCK_POLICY.trackings.statPolicies.map { it.type })
    }
}
