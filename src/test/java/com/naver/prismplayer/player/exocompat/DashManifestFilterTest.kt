/*
 * Checks that DashManifestFilter drops representations carried in MPEG-2 transport streams and
 * single-file ones without a segment index. Any adaptation set left empty is dropped with them.
 * The manifest is parsed with ExoPlayer's DashManifestParser before filtering.
 */
package com.naver.prismplayer.player.exocompat

import android.net.Uri
import com.google.android.exoplayer2.source.dash.manifest.DashManifestParser
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DashManifestFilterTest {

    /**
     * v-ts is mp2t by its own mimeType, v-single has only a BaseURL and no index, and the audio
     * set is mp2t by the set's mimeType, so only v-mp4 is expected to remain.
     */
    private val mpd = """
        <MPD xmlns="urn:mpeg:dash:schema:mpd:2011" type="static" mediaPresentationDuration="PT10S" minBufferTime="PT2S">
          <Period id="p0" start="PT0S">
            <AdaptationSet contentType="video" mimeType="video/mp4">
              <Representation id="v-ts" mimeType="video/mp2t" codecs="avc1.4d401f" bandwidth="900000" width="640" height="360">
                <SegmentTemplate media="ts/${'$'}Number${'$'}.ts" duration="2" startNumber="1"/>
              </Representation>
              <Representation id="v-mp4" codecs="avc1.4d401f" bandwidth="2000000" width="1280" height="720">
                <SegmentTemplate media="v/${'$'}Number${'$'}.m4s" initialization="v/init.mp4" duration="2" startNumber="1"/>
              </Representation>
              <Representation id="v-single" codecs="avc1.4d401f" bandwidth="500000" width="426" height="240">
                <BaseURL>single.mp4</BaseURL>
              </Representation>
            </AdaptationSet>
            <AdaptationSet contentType="audio" mimeType="video/mp2t">
              <Representation id="a-ts" codecs="mp4a.40.2" bandwidth="128000">
                <SegmentTemplate media="a/${'$'}Number${'$'}.ts" duration="2" startNumber="1"/>
              </Representation>
            </AdaptationSet>
          </Period>
        </MPD>
    """.trimIndent()

    @Test
    fun transportStreamAndUnindexedSingleFileRepresentationsAreDropped() {
        val manifest = DashManifestParser().parse(Uri.parse("http://127.0.0.1/a.mpd"), mpd.byteInputStream())

        // The filter is applied as a function to the parsed manifest.
        val filtered = DashManifestFilter().invoke(manifest)

        val sets = filtered.getPeriod(0).adaptationSets
        // One of the two sets remains because the audio set lost its only representation.
        assertEquals("the all-mp2t audio set is gone", 1, sets.size)
        assertEquals(listOf("v-mp4"), sets[0].representations.map { it.format.id })
        // Top-level fields such as the duration pass through unchanged.
        assertEquals(manifest.durationMs, filtered.durationMs)
    }
}
