/*
 * Tests the HLS fast-convert path of PrismExoPlayer. Given a master manifest and a track template
 * in the selection, the player builds the media playlist itself instead of fetching it. The local
 * server answers every request with 404 and records the path, so any playlist fetch would show.
 * The test waits on the main looper for a ManifestChanged event that carries an HlsManifest. It
 * then checks the segment URLs, the total duration and that no .m3u8 was requested.
 */
package com.naver.prismplayer.player

import android.net.Uri
import android.os.Looper
import com.google.android.exoplayer2.source.hls.HlsManifest
import com.naver.prismplayer.EventListener
import com.naver.prismplayer.HlsManifestGroup
import com.naver.prismplayer.MediaStream
import com.naver.prismplayer.MediaStreamSet
import com.naver.prismplayer.installFakeConfig
import com.naver.prismplayer.manifest.hls.HlsMasterManifest
import com.naver.prismplayer.manifest.hls.HlsTemplateInfo
import com.naver.prismplayer.manifest.hls.HlsTrack
import com.naver.prismplayer.manifest.hls.StreamKind
import com.naver.prismplayer.player.quality.VideoTrack
import fi.iki.elonen.NanoHTTPD
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Collections
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class PrismExoPlayerHlsTest {

    /**
     * Synchronized, because the server thread appends while the test thread reads.
     */
    private val requested = Collections.synchronizedList(mutableListOf<String>())

    private val origin = object : NanoHTTPD("127.0.0.1", 0) {
        override fun serve(session: IHTTPSession): Response {
            requested += session.uri
            // Every answer is an empty 404; only the recorded path matters.
            return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "")
        }
    }.apply { start(NanoHTTPD.SOCKET_READ_TIMEOUT, true) }

    @After
    fun stop() = origin.stop()

    @Test
    fun withFastConvertThePlaylistsThePlayInfoDescribesAreBuiltNotFetched() {
        installFakeConfig()
        val host = "http://127.0.0.1:${origin.listeningPort}"
        // %05d is filled from start number 1 for each of the three durations, which gives
        // seg_00001 through seg_00003.
        val track = HlsTrack(
            "$host/720.m3u8", VideoTrack("720", width = 1280, height = 720, bitrate = 2_000_000), StreamKind.VIDEO,
            templateInfo = HlsTemplateInfo("$host/720/seg_%05d.ts", listOf(4.0, 4.0, 2.5), 1)
        )
        val manifests = HlsManifestGroup(listOf(HlsMasterManifest("$host/master.m3u8", mapOf(track.url to track))))
        val stream = MediaStream(Uri.parse("$host/master.m3u8"))
        val player = PrismExoPlayer(RuntimeEnvironment.getApplication(), looper = Looper.getMainLooper())
        val manifestsSeen = mutableListOf<HlsManifest>()
        player.eventListener = { event -> ((event as? PlayerEvent2.ManifestChanged)?.manifest as? HlsManifest)?.let { manifestsSeen += it } }

        // HLS_FAST_CONVERT in features, with the manifest group set, lets the playlist be built
        // from the template.
        player.prepare(
            PlayerTrackSelection(listOf(MediaStreamSet(0, listOf(stream))), features = setOf(EventListener.HLS_FAST_CONVERT), manifest = manifests),
            PlaybackParams(), true
        )
        val end = System.currentTimeMillis() + 10_000
        while (manifestsSeen.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS)
            Thread.sleep(5)
        }

        val media = manifestsSeen.first().mediaPlaylist
        assertEquals(listOf("$host/720/seg_00001.ts", "$host/720/seg_00002.ts", "$host/720/seg_00003.ts"), media.segments.map { it.url })
        // 4.0 + 4.0 + 2.5 s is 10.5 s, which is 10,500,000 µs.
        assertEquals(10_500_000L, media.durationUs)
        // The recorded paths serve as the failure message if any playlist was fetched.
        assertTrue(requested.toString(), requested.none { it.endsWith(".m3u8") })
        player.release()
    }
}
