package com.navercorp.android.selective.livecommerceviewer.prismplayer

import android.content.Context
import android.net.Uri
import com.naver.prismplayer.Fake
import com.naver.prismplayer.MediaSource
import com.naver.prismplayer.installFakeConfig
import com.naver.prismplayer.player.PrismPlayerApi
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerRequestInfo
import com.navercorp.android.selective.livecommerceviewer.data.common.model.PlaybackInfo
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CalreDexPrismPlayerManagerTest {

    private fun playerOf(sourceId: String): PrismPlayerApi =
        Fake().apply { values["source"] = MediaSource(sourceId, Uri.parse("https://media.example/$sourceId.m3u8")) }.of()

    @Test
    fun aHandedOverPlayerIsTakenUpAgainOnlyForItsOwnBroadcast() {
        val config = installFakeConfig()
        config.values["engineFactory"] = object : PrismPlayerApi.Factory {
            override fun create(context: Context, data: Any?): PrismPlayerApi = playerOf("new")
        }
        val requestInfo = CalreDexViewerRequestInfo("https://view.example/lives/1001")
        val pipPlayer = playerOf("1001")

        CalreDexPrismPlayerManager.handOverPlayer(pipPlayer)
        assertSame(pipPlayer, CalreDexPrismPlayerManager.obtainPlayer(PlaybackInfo(id = "1001"), requestInfo))
        // Taken once: the next page gets a player of its own.
        assertNotSame(pipPlayer, CalreDexPrismPlayerManager.obtainPlayer(PlaybackInfo(id = "1001"), requestInfo))

        CalreDexPrismPlayerManager.handOverPlayer(pipPlayer)
        assertNotSame(pipPlayer, CalreDexPrismPlayerManager.obtainPlayer(PlaybackInfo(id = "1002"), requestInfo))
    }
}
