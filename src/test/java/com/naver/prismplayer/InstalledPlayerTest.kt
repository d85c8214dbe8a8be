/*
 * Covers the process-wide player. PrismPlayerApi.player throws until a config is installed, and a
 * second install is ignored while the installed player is alive. Only after release does a new
 * install give a new player. The second test feeds hlsMedia a master playlist and then a media
 * playlist. It checks the streams, subtitles, live flag and seek thumbnails derived from them.
 */
package com.naver.prismplayer

import android.net.Uri
import com.naver.prismplayer.player.PrismPlayerApi
import com.naver.prismplayer.player.quality.VideoTrack2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class InstalledPlayerTest {

    @Test
    fun aSecondInstallWaitsUntilTheFirstIsReleased() {
        // Both shared slots are cleared so the test starts with no player, whatever earlier tests
        // installed.
        PrismPlayerApi.sharedPlayer = null
        PrismPlayerApi.installedPlayer = null
        // With nothing installed, reading player throws IllegalArgumentException.
        assertThrows(IllegalArgumentException::class.java) { PrismPlayerApi.player }

        installFakeConfig()
        val first = PrismPlayerApi.player
        assertSame(RuntimeEnvironment.getApplication(), first.context)

        // This config has no application; it is ignored, and player is still the first instance.
        PrismPlayerApi.install(Fake().of<PlayerConfig>())
        assertSame(first, PrismPlayerApi.player)

        first.release()
        // After release an install replaces the player, so this config needs an application again.
        PrismPlayerApi.install(Fake().apply { values["application"] = RuntimeEnvironment.getApplication() }.of<PlayerConfig>())
        assertNotSame(first, PrismPlayerApi.player)
    }

    @Test
    fun aMasterPlaylistGivesAStreamPerResolutionAndItsSubtitlesAMediaPlaylistItsOneStream() {
        val master = Uri.parse("http://host/v/master.m3u8")
        // The trailing lambda gets the image playlist URI, resolved against the master, and
        // returns that playlist's text. Its EXTINF durations of 10, 10 and 4 give thumbnail start
        // times of 0, 10 000 and 20 000 ms.
        val media = hlsMedia(master, """
            #EXTM3U
            #EXT-X-MEDIA:TYPE=SUBTITLES,GROUP-ID="subs",NAME="English",LANGUAGE="en",URI="en.vtt"
            #EXT-X-STREAM-INF:BANDWIDTH=900000,RESOLUTION=1280x720,SUBTITLES="subs"
            low/720.m3u8
            #EXT-X-STREAM-INF:BANDWIDTH=2500000,RESOLUTION=1280x720,SUBTITLES="subs"
            high/720.m3u8
            #EXT-X-STREAM-INF:BANDWIDTH=64000,CODECS="mp4a.40.2"
            audio.m3u8
            #EXT-X-STREAM-INF:BANDWIDTH=5000000,RESOLUTION=1920x1080,SUBTITLES="subs"
            1080.m3u8
            #EXT-X-IMAGE-STREAM-INF:BANDWIDTH=10000,RESOLUTION=160x90,URI="img/images.m3u8"
        """.trimIndent(), isLive = true) { images ->
            assertEquals("http://host/v/img/images.m3u8", images.toString())
            "#EXTM3U\n#EXT-X-TARGETDURATION:10\n#EXT-X-IMAGES-ONLY\n#EXTINF:10,\nt0.jpg\n#EXTINF:10,\nt10.jpg\n#EXTINF:4,\nt20.jpg\n#EXT-X-ENDLIST\n"
        }
        // One stream a resolution (of two at 720p, the higher bandwidth's), none for an audio-only variant.
        val streams = media.mediaStreamSets.single().mediaStreams
        // Relative variant URIs resolve against the master's directory, and stream order follows
        // the playlist.
        assertEquals(listOf("http://host/v/high/720.m3u8", "http://host/v/1080.m3u8"), streams.map { it.uri.toString() })
        // The track's bitrate holds the resolution height, 720 and 1080, not the BANDWIDTH value.
        assertEquals(listOf(720, 1080), streams.map { (it.track as VideoTrack2).bitrate })
        // The isLive passed to hlsMedia marks both the media and each stream.
        assertTrue(media.isLive && streams.all { it.isLive })
        val text = media.mediaTexts!!.single()
        // The subtitle rendition's relative URI resolves against the master, and its LANGUAGE
        // attribute becomes the language.
        assertEquals("http://host/v/en.vtt" to "en", text.uri.toString() to text.language)
        // The image stream's segments are the seek thumbnails, each at its start.
        assertEquals(listOf("http://host/v/img/t0.jpg" to 0L, "http://host/v/img/t10.jpg" to 10_000L, "http://host/v/img/t20.jpg" to 20_000L),
            media.mediaResource.thumbnails.map { it.uri.toString() to it.time })

        val playlist = Uri.parse("http://host/v/720.m3u8")
        // A playlist without variants becomes one stream at its own URI with no track.
        val single = hlsMedia(playlist, "#EXTM3U\n#EXT-X-TARGETDURATION:4\n#EXTINF:4,\ns0.ts\n#EXT-X-ENDLIST\n", isLive = false)
        assertEquals(listOf(playlist), single.mediaStreamSets.single().mediaStreams.map { it.uri })
        assertEquals(null, single.mediaStreamSets.single().mediaStreams.single().track)
    }
}
