/*
 * Tests how CalreDexPrismPlayerManager gets and keeps its player. A player passed to
 * handOverPlayer is returned by obtainPlayer once, and only for a matching id; any other request
 * builds a player through the engine factory placed in the installFakeConfig values. A manager
 * tied to a PrismPlayerView prepares a stream once, plays on for the same stream, and swaps to a
 * new player for another stream. It reports each player and each release to its
 * playerManagerListener.
 */
package com.navercorp.android.selective.livecommerceviewer.prismplayer

import android.content.Context
import android.net.Uri
import com.naver.prismplayer.Fake
import com.naver.prismplayer.MediaSource
import com.naver.prismplayer.installFakeConfig
import com.naver.prismplayer.player.PrismPlayerApi
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerRequestInfo
import com.navercorp.android.selective.livecommerceviewer.data.common.model.PlaybackInfo
import com.naver.prismplayer.player.PlayerListener
import com.naver.prismplayer.ui.PrismPlayerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CalreDexPrismPlayerManagerTest {

    /**
     * The source id is what separates the handed-over player for 1001 from a request for 1002.
     */
    private fun playerOf(sourceId: String): PrismPlayerApi =
        Fake().apply { values["source"] = MediaSource(sourceId, Uri.parse("https://media.example/$sourceId.m3u8")) }.of()

    @Test
    fun aHandedOverPlayerIsTakenUpAgainOnlyForItsOwnBroadcast() {
        val config = installFakeConfig()
        // Every player this factory creates has the source id new, so assertNotSame tells a
        // created player from the handed-over one.
        config.values["engineFactory"] = object : PrismPlayerApi.Factory {
            override fun create(context: Context, data: Any?): PrismPlayerApi = playerOf("new")
        }
        val requestInfo = CalreDexViewerRequestInfo("https://view.example/lives/1001")
        val pipPlayer = playerOf("1001")

        CalreDexPrismPlayerManager.handOverPlayer(pipPlayer)
        // The handed-over instance itself comes back, so the page continues with the player that
        // was already playing.
        assertSame(pipPlayer, CalreDexPrismPlayerManager.obtainPlayer(PlaybackInfo(id = "1001"), requestInfo))
        // Taken once: the next page gets a player of its own.
        assertNotSame(pipPlayer, CalreDexPrismPlayerManager.obtainPlayer(PlaybackInfo(id = "1001"), requestInfo))

        CalreDexPrismPlayerManager.handOverPlayer(pipPlayer)
        assertNotSame(pipPlayer, CalreDexPrismPlayerManager.obtainPlayer(PlaybackInfo(id = "1002"), requestInfo))
    }

    @Test
    fun aPagesStreamLoadsOnceOnItsPlayerAndAnotherStreamTakesANewPlayer() {
        val made = mutableListOf<Fake>()
        val players = mutableListOf<PrismPlayerApi>()
        installFakeConfig().values["engineFactory"] = object : PrismPlayerApi.Factory {
            override fun create(context: Context, data: Any?): PrismPlayerApi =
                Fake().also { made += it }.of<PrismPlayerApi>().also { players += it }
        }
        val listener = object : PlayerListener {}
        val manager = CalreDexPrismPlayerManager(
            PrismPlayerView(RuntimeEnvironment.getApplication()),
            CalreDexViewerRequestInfo("https://view.example/lives/1001"),
            listOf(listener),
        )
        // Records each player from onPlayerEvent, and null for each onPlayerReleased, so the order
        // of hand-offs and releases can be checked as one list.
        val handedOn = mutableListOf<PrismPlayerApi?>()
        manager.playerManagerListener = object : PlayerEventListener {
            override fun onPlayerEvent(prismPlayerApi: PrismPlayerApi) {
                handedOn += prismPlayerApi
            }

            override fun onPlayerReleased() {
                handedOn += null
            }
        }

        manager.setPlaybackInfo(PlaybackInfo("1001", playback = "https://media.example/1001.m3u8"))
        val first = made.single()
        // The listeners passed to the constructor are attached to the created player in one call,
        // as a list.
        assertTrue(first.calls.any { it.first == "addPlayerListener" && it.second == listOf(listener) })
        assertEquals(listOf("prepare"), first.names().filter { it == "prepare" })
        // The player now holds the stream and plays it: the same stream again only plays on.
        first.values["source"] = first.calls.first { it.first == "prepare" }.second[0]
        first.values["state"] = PrismPlayerApi.PlayerState.PLAYING
        manager.setPlaybackInfo(PlaybackInfo("1001", playback = "https://media.example/1001.m3u8"))
        assertEquals(1, made.size)
        assertEquals(1, first.names().count { it == "prepare" })
        // play is counted twice, once after the first prepare and once for the repeated stream,
        // while prepare stays at one.
        assertEquals(2, first.names().count { it == "play" })

        // Another stream (VOD addresses carry no id) goes on a new player, and the old one is let go.
        manager.setPlaybackInfo(PlaybackInfo("1001", playback = "https://media.example/1001-replay.m3u8"))
        assertEquals(2, made.size)
        assertTrue("release" in first.names())
        // prismPlayer now points at the second created player, not at the released first one.
        assertSame(players[1], manager.prismPlayer)
        // The PiP manager heard each player, and that the first was let go.
        assertEquals(listOf(players[0], null, players[1]), handedOn)
        // A playback info without a stream keeps what plays.
        manager.setPlaybackInfo(PlaybackInfo("1001"))
        assertEquals(2, made.size)
    }
}
