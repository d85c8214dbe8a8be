/*
 * Checks that HlsVariantSelector moves one variant of a multivariant playlist to the front: the
 * one nearest a target height or, without a height, nearest a target bitrate.
 */
package com.naver.prismplayer.player.exocompat

import android.net.Uri
import com.google.android.exoplayer2.source.hls.playlist.HlsMultivariantPlaylist
import com.google.android.exoplayer2.source.hls.playlist.HlsPlaylistParser
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HlsVariantSelectorTest {

    private val master = HlsPlaylistParser().parse(
        Uri.parse("http://127.0.0.1/master.m3u8"),
        """
        #EXTM3U
        #EXT-X-STREAM-INF:BANDWIDTH=800000,CODECS="avc1.4d401e,mp4a.40.2",RESOLUTION=640x360
        360.m3u8
        #EXT-X-STREAM-INF:BANDWIDTH=2500000,CODECS="avc1.4d401f,mp4a.40.2",RESOLUTION=1280x720
        720.m3u8
        #EXT-X-STREAM-INF:BANDWIDTH=5000000,CODECS="avc1.640028,mp4a.40.2",RESOLUTION=1920x1080
        1080.m3u8
        """.trimIndent().byteInputStream()
    ) as HlsMultivariantPlaylist

    /**
     * The variants' file names in their new order.
     */
    private fun firstOf(selector: HlsVariantSelector) = selector(master).variants.map { it.url.lastPathSegment }

    @Test
    fun theVariantClosestToTheTargetHeightStartsThePlaylist() {
        // 700 is nearest 720, which is 20 away; 360 and 1080 keep their order behind it.
        assertEquals(listOf("720.m3u8", "360.m3u8", "1080.m3u8"), firstOf(HlsVariantSelector(targetHeight = 700)))
    }

    @Test
    fun withoutAHeightTheClosestBitrateLeads() {
        // 4_000_000 is nearest 5_000_000; the rest stay in their order even though 720 is closer
        // than 360.
        assertEquals(listOf("1080.m3u8", "360.m3u8", "720.m3u8"), firstOf(HlsVariantSelector(targetBitrate = 4_000_000)))
    }
}
