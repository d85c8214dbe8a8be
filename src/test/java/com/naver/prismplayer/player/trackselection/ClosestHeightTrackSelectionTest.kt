/*
 * Tests a factory that fixes the rendition nearest a requested bitrate. It also checks how video
 * tracks are named and how two- and three-letter language codes convert. The factory is driven
 * through createTrackSelections, the call a track selector makes, with one definition covering
 * every track in the group.
 */
package com.naver.prismplayer.player.trackselection

import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.TrackGroup
import com.google.android.exoplayer2.trackselection.ExoTrackSelection
import com.naver.prismplayer.Fake
import com.naver.prismplayer.player.quality.VideoTrack
import com.naver.prismplayer.utils.LanguageInfo
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ClosestHeightTrackSelectionTest {

    /**
     * Width is derived from height at 16:9, so 720 gives 1280 and 360 gives 640.
     */
    private fun video(bitrate: Int, height: Int) =
        Format.Builder().setSampleMimeType("video/avc").setPeakBitrate(bitrate).setHeight(height).setWidth(height * 16 / 9).build()

    @Test
    fun theFixedQualityFactoryPicksTheClosestRendition() {
        val group = TrackGroup(video(3_000_000, 1080), video(1_500_000, 720), video(500_000, 360))
        // 1,400,000 is 100,000 from the 1,500,000 rendition, against 900,000 from 500,000 and
        // 1,600,000 from 3,000,000, so index 1 (720p) is expected.
        val factory = ClosestHeightTrackSelection.ClosestHeightTrackSelectionFactory(1_400_000)

        // single() fails unless exactly one selection comes back for the one definition.
        val selection = factory.createTrackSelections(
            arrayOf(ExoTrackSelection.Definition(group, 0, 1, 2)), Fake().of(), MediaSource.MediaPeriodId(Any()), Timeline.EMPTY
        ).single()

        assertEquals(1, selection.selectedIndex)
        assertEquals(720, selection.selectedFormat.height)
    }

    @Test
    fun videoTracksAreNamedByTheirProfileAndLanguagesMapBetweenIsoCodes() {
        // A height of 1088 is named "1080p", so the label follows a standard profile rather than
        // the raw pixel height.
        assertEquals("1080p", VideoTrack("v1", width = 1920, height = 1088).displayName)
        assertEquals("ko", LanguageInfo.toIso2Language("kor"))
        assertEquals("kor", LanguageInfo.toIso3Language("ko"))
    }
}
