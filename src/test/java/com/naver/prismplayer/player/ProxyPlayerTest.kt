/*
 * Plays an HLS stream through ProxyPlayer against a local server whose playlist body echoes the
 * requested path. It checks that the player's uri points at a different loopback port that still
 * returns the origin's body. Under Robolectric the platform MediaPlayer prepares any source in 50
 * ms, so one 50 ms idle of the main looper takes the player from PREPARING to PLAYING.
 */
package com.naver.prismplayer.player

import android.net.Uri
import android.os.Looper
import com.naver.prismplayer.MediaStream
import com.naver.prismplayer.MediaStreamSet
import com.naver.prismplayer.StreamFormat
import com.naver.prismplayer.installFakeConfig
import com.naver.prismplayer.player.PlayerControls.PlayerState
import fi.iki.elonen.NanoHTTPD
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import java.net.URL
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ProxyPlayerTest {

    /** The media host, a local server with one live playlist. */
    private val origin = object : NanoHTTPD("127.0.0.1", 0) {
        // The body ends with the request path as a comment line, so a read through the proxy shows
        // which path reached the origin.
        override fun serve(session: IHTTPSession): Response =
            newFixedLengthResponse(Response.Status.OK, "application/vnd.apple.mpegurl", "#EXTM3U\n#${session.uri}")
    }.apply { start(NanoHTTPD.SOCKET_READ_TIMEOUT, true) }

    @After
    fun stop() = origin.stop()

    @Test
    fun anHlsStreamIsPlayedThroughTheLoopbackProxy() {
        installFakeConfig()
        // The platform decoder's stand-in takes any source: 10 s, prepared in 50 ms.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(10_000, 50) }
        val player = ProxyPlayer(RuntimeEnvironment.getApplication(), null)
        val states = mutableListOf<PlayerState>()
        player.eventListener = { if (it is PlayerEvent2.PlaybackStateEvent) states += it.state }
        val stream = MediaStream(Uri.parse("http://127.0.0.1:${origin.listeningPort}/live/master.m3u8"), streamFormat = StreamFormat.HLS)

        player.setLooping(true)
        player.prepare(PlayerTrackSelection(listOf(MediaStreamSet(0, listOf(stream)))), PlaybackParams(), true)
        shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS)

        val played = player.metadata!!.uri
        assertEquals("127.0.0.1", played.host)
        assertNotEquals(origin.listeningPort, played.port)
        assertEquals("#EXTM3U\n#/live/master.m3u8", URL(played.toString()).readText())
        assertEquals(PlayerState.PLAYING, player.state)
        assertEquals(PlayerState.PREPARING, states.first())
        assertEquals(PlayerState.PLAYING, states.last())

        player.release()
    }
}
