/*
 * Tests how media become a playable source. One test plays a concatenated media end to end through
 * PrismPlayerApi from a local HTTP server. It samples the duration on every loop turn to show that
 * the duration follows whichever source is playing. The other test calls createSelection and
 * createMultiSelection directly, with no network. It walks height caps, chosen tracks, default
 * flags, ads and empty sets through the choice of stream set, stream and track ids.
 */
package com.naver.prismplayer.player

import com.naver.prismplayer.toneWav
import android.net.Uri
import android.os.Looper
import com.naver.prismplayer.DefaultEngineFactory
import com.naver.prismplayer.Media
import com.naver.prismplayer.MediaStream
import com.naver.prismplayer.MediaStreamSet
import com.naver.prismplayer.installFakeConfig
import com.naver.prismplayer.player.PrismPlayerApi.PlayerState
import com.naver.prismplayer.player.quality.AudioTrack
import com.naver.prismplayer.player.quality.VideoTrack2
import fi.iki.elonen.NanoHTTPD
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayInputStream
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ConcatenatedSourceTest {


    /**
     * Tones of one and two seconds, so the durations sampled below are 1,000 and 2,000 ms.
     */
    private val files = mapOf("/first.wav" to toneWav(1), "/second.wav" to toneWav(2))
    /**
     * A copy-on-write list, because the server thread appends while the test thread reads.
     */
    private val requests = CopyOnWriteArrayList<String>()

    private val origin = object : NanoHTTPD("127.0.0.1", 0) {
        override fun serve(session: IHTTPSession): Response {
            requests += session.uri
            val body = files.getValue(session.uri)
            return newFixedLengthResponse(Response.Status.OK, "audio/wav", ByteArrayInputStream(body), body.size.toLong())
        }
    }.apply { start(NanoHTTPD.SOCKET_READ_TIMEOUT, true) }

    @After
    fun stop() = origin.stop()

    /**
     * Drives the main looper in 20 ms steps with short real sleeps until condition holds. The 15 s
     * limit leaves room for two sources to play back to back, and the loop never fails by itself.
     */
    private fun runUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS)
            Thread.sleep(5)
        }
    }

    /**
     * Builds a Media with one stream set holding one stream per path on the local server.
     */
    private fun mediaOf(vararg paths: String) = Media(listOf(MediaStreamSet(0, paths.map {
        MediaStream(Uri.parse("http://127.0.0.1:${origin.listeningPort}$it"))
    })))

    @Test
    fun concatenatedMediaPlaysItsSourcesBackToBack() {
        installFakeConfig().values["engineFactory"] = DefaultEngineFactory()
        val player = PrismPlayerApi.create()
        val first = mediaOf("/first.wav")
        // The outer media's own stream sets are the first item's, and concatenatedMedia lists both
        // items in play order.
        val media = Media(first.mediaStreamSets, concatenatedMedia = listOf(first, mediaOf("/second.wav")))

        player.setMedia(media)
        runUntil { player.state == PlayerState.LOADED }
        player.play()
        // The duration is the playing source's: the first's, then the second's.
        val durations = mutableListOf<Long>()
        // Records the duration on every turn before testing for FINISHED. The filter below drops
        // readings of zero or less, and distinct collapses the rest to one value per source.
        runUntil { durations += player.duration; player.state == PlayerState.FINISHED }

        assertEquals(PlayerState.FINISHED, player.state)
        assertEquals(listOf("/first.wav", "/second.wav"), requests.distinct())
        assertEquals(listOf(1_000L, 2_000L), durations.filter { it > 0 }.distinct())
    }

    /**
     * Width follows 16:9 with integer division, so height 720 gives 1280, 360 gives 640 and 0
     * gives 0.
     */
    private fun video(id: String, height: Int, flags: Int = 0) =
        MediaStream(Uri.parse("http://host/$id.m3u8"), VideoTrack2(id, width = height * 16 / 9, height = height, selectionFlag = flags))

    @Test
    fun selectionPicksTheStreamSetAndStreamByTheChosenTracks() {
        val audio = MediaStream(Uri.parse("http://host/a.m3u8"), AudioTrack("a128", 128_000))
        val progressive = MediaStreamSet(0, listOf(MediaStream(Uri.parse("http://host/v.mp4"))))
        val hls = MediaStreamSet(1, listOf(video("v360", 360), video("v720", 720), audio))
        val media = Media(listOf(progressive, hls))

        // Nothing chosen: the HLS set, the stream nearest the height cap, and its audio track.
        val selection = createSelection(media, playbackParams = PlaybackParams(maxVideoHeight = 720))
        assertEquals(1, selection.selectedGroupIndex)
        assertEquals("v720", selection.stream?.id)
        // Track ids are keyed by slot: 0 for the video and 1 for the audio.
        assertEquals(mapOf(0 to "v720", 1 to "a128"), selection.selectedTrackIds)

        // A chosen video track caps the height and is kept as chosen.
        val chosen = createSelection(media, mapOf(0 to "v360"), PlaybackParams(maxVideoHeight = 1080))
        // A chosen v360 under a 1080 cap yields v360, not the taller v720.
        assertEquals("v360", chosen.stream?.id)
        assertEquals(mapOf(0 to "v360"), chosen.selectedTrackIds)
        // Tracks without heights: the chosen one is the one fetched.
        val heightless = Media(listOf(MediaStreamSet(0, listOf(video("low", 0), video("high", 0)))))
        // With both heights at 0 the cap cannot tell the streams apart, so the chosen id alone
        // picks high.
        assertEquals("high", createSelection(heightless, mapOf(0 to "high")).stream?.id)

        // A stream marked default wins unless default tracks are ignored.
        val marked = Media(listOf(MediaStreamSet(0, listOf(video("v360", 360, PlayerControls.PlayerConstants.TRACK_FLAG_DEFAULT), video("v720", 720)))))
        assertEquals("v360", createSelection(marked, playbackParams = PlaybackParams(maxVideoHeight = 720)).stream?.id)
        assertEquals("v720", createSelection(marked, playbackParams = PlaybackParams(maxVideoHeight = 720), ignoreDefault = true).stream?.id)

        // An ad keeps no text or multi-track choice; a single concatenated item plays as plain media.
        val ad = Media(listOf(hls), isAd = true)
        val adSelection = createSelection(ad, mapOf(0 to "v360", 2 to "ko", 3 to "cam2"))
        // Of the requested keys 0, 2 and 3, only key 0 is kept for an ad.
        assertEquals(mapOf(0 to "v360"), adSelection.selectedTrackIds)
        assertTrue(adSelection.isAd)
        // The outer media holds a single concatenated item, so the result is not a
        // ConcatenatedSource.
        assertFalse(createMultiSelection(Media(listOf(hls), concatenatedMedia = listOf(media))) is ConcatenatedSource)

        // Sets without streams are passed over; with none left there is nothing to play.
        val empty = MediaStreamSet(2, emptyList())
        assertEquals(1, createSelection(Media(listOf(empty, progressive))).selectedGroupIndex)
        // A media whose only set is empty makes createSelection throw. runCatching turns that into
        // null, so the check is only that no selection comes back.
        assertNull(runCatching { createSelection(Media(listOf(empty))) }.getOrNull())
    }
}
