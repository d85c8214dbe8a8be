/*
 * Tests an adaptive selection whose choice a TrackSelectionDelegate can override. selectedBy
 * builds the factory from playback parameters and a delegate and creates one selection over all
 * four renditions of the shared group. It then runs one updateSelectedTrack pass and returns the
 * chosen format. The meter's estimate leaves room for every rendition, so any lower pick must come
 * from the delegate or from what the device can play.
 */
package com.naver.prismplayer.player.trackselection

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.TrackGroup
import com.google.android.exoplayer2.trackselection.ExoTrackSelection
import com.google.android.exoplayer2.upstream.BandwidthMeter
import com.naver.prismplayer.Fake
import com.naver.prismplayer.player.PlaybackParams
import com.naver.prismplayer.player.quality.VideoTrack
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DelegatingAdaptiveTrackSelectionTest {

    private fun video(id: String, bitrate: Int, width: Int, height: Int, mime: String = "video/avc") =
        Format.Builder().setId(id).setSampleMimeType(mime).setPeakBitrate(bitrate).setWidth(width).setHeight(height).build()

    /**
     * One rendition carries the dolby-vision MIME type at 6,000,000 bit/s; the other three are
     * avc, and "dv" is expected only when the delegate's dolbyVision flag is set.
     */
    private val group = TrackGroup(
        video("dv", 6_000_000, 1920, 1080, "video/dolby-vision"),
        video("1080", 3_000_000, 1920, 1080),
        video("720", 1_500_000, 1280, 720),
        video("360", 500_000, 640, 360)
    )
    /**
     * The estimate is 20,000,000; with bandwidthFraction 0.7 that allows 14,000,000 bit/s, above
     * every peak bitrate in the group.
     */
    private val meter = Fake().apply { values["bitrateEstimate"] = 20_000_000L }.of<BandwidthMeter>()

    private fun selectedBy(delegate: TrackSelectionDelegate): Format {
        val params = PlaybackParams(bandwidthFraction = 0.7f, bufferedFractionToLiveEdgeForQualityIncrease = 0.75f)
        val selection = createFactory(params, delegate).createTrackSelections(
            arrayOf(ExoTrackSelection.Definition(group, 0, 1, 2, 3)), meter, MediaSource.MediaPeriodId(Any()), Timeline.EMPTY
        ).single()!!
        // Arguments: position 0, buffered duration 0, unknown available duration, no queued chunks
        // and no chunk iterators; one pass is enough to settle the choice.
        selection.updateSelectedTrack(0, 0, C.TIME_UNSET, emptyList(), emptyArray())
        return selection.selectedFormat
    }

    @Test
    fun aChosenQualityIsHeldWhateverTheBandwidth() {
        // A chosen 640x360 track maps to the "360" rendition even though the bandwidth allows
        // 1080.
        assertEquals("360", selectedBy(TrackSelectionDelegate(VideoTrack("q360", width = 640, height = 360), null)).id)
    }

    @Test
    fun withoutAChoiceTheBandwidthPicksAmongTheRenditionsTheDeviceCanPlay() {
        // With no choice and no flag, the highest avc rendition wins and "dv" is skipped; with
        // dolbyVision set, "dv" is picked.
        assertEquals("1080", selectedBy(TrackSelectionDelegate(null, null)).id)
        assertEquals("dv", selectedBy(TrackSelectionDelegate(null, null, dolbyVision = true)).id)
    }
}
