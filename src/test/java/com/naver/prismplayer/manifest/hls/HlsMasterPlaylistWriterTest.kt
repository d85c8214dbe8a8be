/*
 * Checks the text that buildMasterPlaylist writes for a list of HlsStream entries. Renditions come
 * first as EXT-X-MEDIA lines, audio then subtitles, each block after a blank line. After them
 * comes one EXT-X-STREAM-INF per video, pointing at the groups. The two language arguments choose
 * which audio and subtitle rendition is DEFAULT, and the base string is prefixed to every URI.
 */
package com.naver.prismplayer.manifest.hls

import com.google.android.exoplayer2.Format
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HlsMasterPlaylistWriterTest {

    /**
     * Setting both bandwidth and averageBandwidth makes the variant line carry both.
     */
    private val video = HlsStream(TrackType.VIDEO, "v720.m3u8", codecs = "avc1.4d401f", bandwidth = 2_000_000,
        averageBandwidth = 1_500_000, resolution = "1280x720", frameRate = 29.97f)
    private val english = HlsStream(TrackType.AUDIO, "a_en.m3u8", groupId = "aac", name = "English", language = "en",
        codecs = "mp4a.40.2", bandwidth = 128_000, channelCount = 2)
    /**
     * An eac3-joc sample mime with jocChannelCount 16 is written as CHANNELS="16/JOC" instead of
     * the plain channel count.
     */
    private val korean = HlsStream(TrackType.AUDIO, "a_ko.m3u8", Format.Builder().setSampleMimeType("audio/eac3-joc").build(),
        groupId = "aac", name = "Korean", language = "ko", codecs = "ec-3", bandwidth = 256_000, jocChannelCount = 16)
    private val subtitle = HlsStream(TrackType.SUBTITLE, "s_en.m3u8", name = "English", language = "en")

    @Test
    fun renditionsAreGroupedAndEachVideoIsWrittenPerGroupPairing() {
        // "ko" makes the Korean audio DEFAULT and "en" does the same for the subtitle. The group's
        // largest audio bandwidth is added to the video's: 2000000 + 256000 = 2256000. The codecs
        // list joins the video codec with each audio codec.
        val text = buildMasterPlaylist(StringBuilder(), "ko", "en", "https://cdn/", listOf(video, english, korean, subtitle)).toString()

        assertEquals(
            """

            #EXT-X-MEDIA:TYPE=AUDIO,URI="https://cdn/a_en.m3u8",GROUP-ID="aac",LANGUAGE="en",NAME="English",AUTOSELECT=YES,CHANNELS="2"
            #EXT-X-MEDIA:TYPE=AUDIO,URI="https://cdn/a_ko.m3u8",GROUP-ID="aac",LANGUAGE="ko",NAME="Korean",DEFAULT=YES,AUTOSELECT=YES,CHANNELS="16/JOC"

            #EXT-X-MEDIA:TYPE=SUBTITLES,URI="https://cdn/s_en.m3u8",GROUP-ID="default-text-group",LANGUAGE="en",NAME="English",DEFAULT=YES,AUTOSELECT=YES

            #EXT-X-STREAM-INF:AVERAGE-BANDWIDTH=1500000,BANDWIDTH=2256000,CODECS="avc1.4d401f,mp4a.40.2,ec-3",RESOLUTION=1280x720,FRAME-RATE=29.970,AUDIO="aac",SUBTITLES="default-text-group"
            https://cdn/v720.m3u8

            """.trimIndent(),
            text
        )
    }

    @Test
    fun audioOnlyContentMakesEachRenditionAVariant() {
        // With no video, each audio rendition becomes its own variant with its own bandwidth and
        // codecs. Null languages mean no DEFAULT=YES, and an empty base leaves the URIs relative.
        val text = buildMasterPlaylist(StringBuilder(), null, null, "", listOf(english)).toString()

        assertEquals(
            "\n#EXT-X-MEDIA:TYPE=AUDIO,URI=\"a_en.m3u8\",GROUP-ID=\"aac\",LANGUAGE=\"en\",NAME=\"English\",AUTOSELECT=YES,CHANNELS=\"2\"\n" +
                "#EXT-X-STREAM-INF:BANDWIDTH=128000,CODECS=\"mp4a.40.2\",AUDIO=\"aac\"\na_en.m3u8\n",
            text
        )
    }
}
