/*
 * Checks two things: parse, which reads per-frame rectangles of named views from JSON, and
 * FrameMetadataDispatcher, which pairs each rendered frame with the NmssTrack in force at that
 * frame's time. The first test traces normalised geometry and the lookup of a frame's rectangle by
 * time. The second test feeds track changes and frames in a fixed order, ending with a jump back
 * in time.
 */
package com.naver.prismplayer.multiview

import com.google.android.exoplayer2.metadata.NmssTrack
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MultiViewTest {

    @Test
    fun geometryIsNormalisedPerFrameAndStopsAtTheFirstMissingFrame() {
        val json = """{"a":{"0":[480,0,960,540],"1":[0,270,960,540]},
            "b":{"0":[0,0,1920,1080],"1":[0,0,1920,1080],"2":[0,0,1,1]}}"""
        // Pixel boxes are normalised by the given size, as x, y, width, height. For example, 480 /
        // 1920 = 0.25 left, (480 + 960) / 1920 = 0.75 right, and 540 / 1080 = 0.5 bottom.
        val tracks = parse(json, 1920, 1080)

        assertEquals(listOf("a", "b"), tracks.map { it.name }.sorted())
        val a = tracks.first { it.name == "a" }
        // Both tracks report two frames, although b lists three frame keys.
        assertEquals(listOf(2, 2), tracks.map { it.size })
        assertEquals(33L, a.durationMs)
        val first = a.findRectAt(0)!!
        assertEquals(0.25f, first.left, 1e-6f)
        assertEquals(0.75f, first.right, 1e-6f)
        assertEquals(0.5f, first.bottom, 1e-6f)
        // between frames the next frame's rectangle is used; past the last there is none
        assertEquals(0.25f, a.findRectAt(10)!!.top, 1e-6f)
        assertNull(a.findRectAt(34))
        // Input that is not JSON yields an empty list rather than an exception.
        assertTrue(parse("not json", 1, 1).isEmpty())
    }

    @Test
    fun framesReportTheTrackInForceAtTheirStartAndASeekBackClearsTheCache() {
        val reported = mutableListOf<Pair<Long, String>>()
        // The callback gets the frame's second argument and the id of the track in force.
        val dispatcher = FrameMetadataDispatcher { time, id -> reported += time to id }
        dispatcher.onNmssTrack(NmssTrack("cam1", 100))
        dispatcher.onNmssTrack(NmssTrack("cam2", 200))
        // A frame at 50 precedes every track start, so nothing is reported for it.
        dispatcher.onVideoFrame(50, 1, null)
        dispatcher.onVideoFrame(150, 2, null)
        dispatcher.onVideoFrame(250, 3, null)
        // cam3 begins at 10, which is before frames already seen, and the later frame at 150
        // reports cam3, not cam1. The earlier tracks were therefore dropped on the jump back.
        dispatcher.onNmssTrack(NmssTrack("cam3", 10))
        dispatcher.onVideoFrame(150, 4, null)

        assertEquals(listOf(2L to "cam1", 3L to "cam2", 4L to "cam3"), reported)
    }
}
