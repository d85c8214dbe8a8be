/*
 * Checks HlsPlaylistLoader, which builds HLS playlists from HlsMasterManifest data looked up by
 * URI. The master URI gives a multivariant playlist of the video tracks with their audio
 * renditions. A track URI gives a media playlist whose segments come from the track's template,
 * durations and first sequence number. Each load runs through an ExoPlayer Loader, and failures
 * come back as the exception the Loader reported. A cache of built playlists is consulted by URI
 * before the manifests.
 */
package com.naver.prismplayer.player.exocompat

import android.net.Uri
import android.os.Looper
import android.util.LruCache
import com.google.android.exoplayer2.source.hls.HlsTrackMetadataEntry
import com.google.android.exoplayer2.source.hls.playlist.HlsMediaPlaylist
import com.google.android.exoplayer2.source.hls.playlist.HlsMultivariantPlaylist
import com.google.android.exoplayer2.source.hls.playlist.HlsPlaylist
import com.google.android.exoplayer2.upstream.Loader
import com.naver.prismplayer.EncryptionMethod
import com.naver.prismplayer.manifest.hls.HlsMasterManifest
import com.naver.prismplayer.manifest.hls.HlsSegmentKey
import com.naver.prismplayer.manifest.hls.HlsTemplateInfo
import com.naver.prismplayer.manifest.hls.HlsTrack
import com.naver.prismplayer.manifest.hls.StreamKind
import com.naver.prismplayer.player.quality.AudioTrack
import com.naver.prismplayer.player.quality.VideoTrack
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class HlsPlaylistLoaderTest {

    private val host = "http://127.0.0.1"

    /**
     * Width follows a 16:9 ratio; the template numbers three segments of 4, 4 and 2.5 s starting
     * at 26, all under one AES-128 key.
     */
    private fun video(height: Int, bitrate: Int, template: String? = "$host/$height/seg_%05d.ts") = HlsTrack(
        "$host/$height.m3u8",
        VideoTrack("v$height", width = height * 16 / 9, height = height, bitrate = bitrate, mimeType = "video/avc", codecs = "avc1.4d401f"),
        StreamKind.VIDEO,
        templateInfo = HlsTemplateInfo(template, listOf(4.0, 4.0, 2.5), 26),
        segmentKey = HlsSegmentKey(EncryptionMethod.AES128, "$host/key")
    )

    private val audio = HlsTrack(
        "$host/audio.m3u8", AudioTrack("a", 128_000, channelCount = 2, sampleRate = 48_000), StreamKind.AUDIO,
        groupId = "aud", name = "main"
    )

    /**
     * Tracks are keyed by their playlist URL, which is what load is asked for.
     */
    private fun manifest(vararg tracks: HlsTrack) = HlsMasterManifest("$host/master.m3u8", tracks.associateBy { it.url })

    /**
     * A fresh cache of four entries is used unless a test passes a prefilled one.
     */
    private fun load(uri: String, vararg manifests: HlsMasterManifest, cache: LruCache<String, HlsPlaylist> = LruCache(4)): HlsPlaylist? {
        val loadable = HlsPlaylistLoader(Uri.parse(uri), manifests.toList(), cache)
        var failure: IOException? = null
        var done = false
        // As the engine runs it: on a Loader thread, the result read back on the calling looper.
        Loader("playlist").startLoading(loadable, object : Loader.Callback<HlsPlaylistLoader> {
            override fun onLoadCompleted(loadable: HlsPlaylistLoader, elapsedRealtimeMs: Long, loadDurationMs: Long) {
                done = true
            }

            override fun onLoadCanceled(loadable: HlsPlaylistLoader, elapsedRealtimeMs: Long, loadDurationMs: Long, released: Boolean) {
                done = true
            }

            override fun onLoadError(loadable: HlsPlaylistLoader, elapsedRealtimeMs: Long, loadDurationMs: Long, error: IOException, errorCount: Int): Loader.LoadErrorAction {
                failure = error
                done = true
                return Loader.DONT_RETRY
            }
        }, 0)
        // Wait up to 5 s, running main looper tasks so that the Loader's callback, posted to this
        // thread, can set done.
        val until = System.currentTimeMillis() + 5_000
        while (!done && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        // Errors seen by onLoadError are thrown here so that tests can catch them by type.
        failure?.let { throw it }
        return loadable.playlist
    }

    @Test
    fun theMasterKeyGivesVideoVariantsWithTheAudioRenditions() {
        val master = load("$host/master.m3u8", manifest(video(720, 2_000_000), video(360, 800_000), audio)) as HlsMultivariantPlaylist

        assertEquals(listOf("$host/720.m3u8", "$host/360.m3u8"), master.variants.map { it.url.toString() })
        assertEquals(720, master.variants[0].format.height)
        assertEquals(listOf("aud"), master.audios.map { it.groupId })
        val info = master.variants[0].format.metadata!!.get(0) as HlsTrackMetadataEntry
        // The peak is the video bitrate plus the audio's: 2_000_000 + 128_000.
        assertEquals(2_128_000, info.variantInfos.single().peakBitrate)
        assertEquals("aud", info.variantInfos.single().audioGroupId)

        // With no video, the audio track is itself the only variant and no renditions are listed.
        val audioOnly = load("$host/master.m3u8", manifest(audio)) as HlsMultivariantPlaylist
        assertEquals(listOf("$host/audio.m3u8"), audioOnly.variants.map { it.url.toString() })
        assertTrue(audioOnly.audios.isEmpty())
    }

    @Test
    fun aTrackKeyGivesItsTemplatedEncryptedSegments() {
        val media = load("$host/720.m3u8", manifest(video(720, 2_000_000))) as HlsMediaPlaylist

        // Template %05d fills in the numbers from 26 upward.
        assertEquals(listOf("$host/720/seg_00026.ts", "$host/720/seg_00027.ts", "$host/720/seg_00028.ts"), media.segments.map { it.url })
        // Start times add up the durations, 0, 4 and 8 s, in microseconds.
        assertEquals(listOf(0L, 4_000_000L, 8_000_000L), media.segments.map { it.relativeStartTimeUs })
        // Each IV is the sequence number in hex: 26, 27 and 28.
        assertEquals(listOf("1a", "1b", "1c"), media.segments.map { it.encryptionIV })
        assertEquals("$host/key", media.segments[0].fullSegmentEncryptionKeyUri)
        assertEquals(26L, media.mediaSequence)
        assertEquals(HlsMediaPlaylist.PLAYLIST_TYPE_VOD, media.playlistType)
        assertTrue(media.hasEndTag)
        // 4 + 4 + 2.5 = 10.5 s.
        assertEquals(10_500_000L, media.durationUs)
    }

    @Test
    fun templateTokensArePaddedAlignedAndConverted() {
        fun first(template: String) =
            (load("$host/720.m3u8", manifest(video(720, 1, template))) as HlsMediaPlaylist).segments[0].url

        // %-4d pads 26 on the right to width 4; %4s pads it on the left.
        assertEquals("s26  .ts", first("s%-4d.ts"))
        assertEquals("s  26.ts", first("s%4s.ts"))
        // %x gives 1a, and a doubled percent sign is left as it is.
        assertEquals("100%%-1a.ts", first("100%%-%x.ts"))
        assertEquals("plain.ts", first("plain.ts"))
        try {
            // The zero flag on a string is rejected, and the Loader wraps that non-IO failure in
            // UnexpectedLoaderException.
            first("s%04s.ts")
            fail("zero padding of a string")
        } catch (expected: Loader.UnexpectedLoaderException) {
            assertTrue(expected.cause is NumberFormatException)
        }
    }

    @Test
    fun anUnknownKeyOrATrackWithoutTemplateFailsUnlessCached() {
        try {
            // The manifest has no track for this URI.
            load("$host/other.m3u8", manifest(video(720, 1)))
            fail("no playlist for an unknown key")
        } catch (expected: HlsPlaylistLoader.PlaylistException) {
        }
        try {
            load("$host/720.m3u8", manifest(video(720, 1, template = null)))
            fail("no playlist without a template")
        } catch (expected: HlsPlaylistLoader.PlaylistException) {
        }
        val cached = load("$host/master.m3u8", manifest(video(720, 1)))!!
        // The cache is checked first, so a URI the manifests lack still returns the cached
        // playlist instance.
        val cache = LruCache<String, HlsPlaylist>(4).apply { put("$host/other.m3u8", cached) }
        assertSame(cached, load("$host/other.m3u8", manifest(audio), cache = cache))
    }
}
