/*
 * Checks how VideoTrackSelector picks a stream or track for a wanted resolution: an exact match
 * first, then the auto stream, then the nearest below or above. It also checks that the name of
 * the group a picked track came from is returned with it.
 */
package com.naver.prismplayer.player

import android.net.Uri
import com.naver.prismplayer.MediaStream
import com.naver.prismplayer.player.quality.LegacyVideoTrack
import com.naver.prismplayer.player.quality.VideoTrack2
import com.naver.prismplayer.player.quality.VideoTrackGroup
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VideoTrackSelectorTest {

    /**
     * A resolution of 0 is the auto stream in these checks.
     */
    private fun stream(resolution: Int) =
        MediaStream(Uri.parse("http://127.0.0.1/$resolution.m3u8"), LegacyVideoTrack("v$resolution", resolution))

    @Test
    fun findStreamPicksExactThenAutoThenNearestBelowFallbackThenNearestAbove() {
        val auto = stream(0)
        val s360 = stream(360)
        val s480 = stream(480)
        val s1080 = stream(1080)
        val all = listOf(s360, auto, s480, s1080)

        assertEquals(s480, VideoTrackSelector.findStream(all, 480))
        // 720 has no exact match, so auto wins by default; DEFAULT_HIGH instead takes 480, the
        // nearest below.
        assertEquals(auto, VideoTrackSelector.findStream(all, 720))
        assertEquals(s480, VideoTrackSelector.findStream(all, 720, VideoTrackSelector.SelectionPolicy.DEFAULT_HIGH))
        // Only higher streams exist, so the nearest above, 1080, is taken over 1440.
        assertEquals(s1080, VideoTrackSelector.findStream(listOf(s1080, stream(1440)), 720))
        // A stream without a video track ranks lowest instead of failing the search.
        val noTrack = MediaStream(Uri.parse("http://127.0.0.1/audio.m3u8"))
        assertEquals(s360, VideoTrackSelector.findStream(listOf(noTrack, s360), 720))
    }

    @Test
    fun findVideoTrackWithNameNamesTheGroupOfTheChosenTrack() {
        val low = VideoTrackGroup<VideoTrack2>("low", listOf(LegacyVideoTrack("a", 360)))
        val high = VideoTrackGroup<VideoTrack2>("high", listOf(LegacyVideoTrack("b", 720), LegacyVideoTrack("c", 1080)))

        // The empty group is skipped and 1080 is found in the second group, whose name comes back
        // with the track.
        val (track, name) = VideoTrackSelector.findVideoTrackWithName(listOf(VideoTrackGroup<VideoTrack2>("empty", emptyList()), high, low), 1080)
        assertEquals("c" to "high", track?.id to name)
        // No groups at all gives a pair of nulls rather than an exception.
        assertEquals(null to null, VideoTrackSelector.findVideoTrackWithName(emptyList(), 720))
    }
}
