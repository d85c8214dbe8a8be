/*
 * Checks three helpers of the quality package by calling them directly on literal inputs: turning
 * text tracks into media texts, building automatic tracks, and rounding bitrates.
 */
package com.naver.prismplayer.player.quality

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ResolutionKtTest {

    @Test
    fun onlyTheStreamsOwnSubtitleTracksBecomeMediaTextsNamedByTheirRendition() {
        // Of these three tracks, the expected ids show that "text_0" is dropped, "subs:English"
        // becomes "English" and "7" is kept unchanged.
        val tracks = listOf(
            TextTrack("subs:English", "English CC", "en", mimeType = "text/vtt"),
            TextTrack("text_0", "Korean", "ko"),
            TextTrack("7", null, "ja")
        )

        val texts = tracks.toMediaTexts()

        assertEquals(listOf("English", "7"), texts.map { it.id })
        assertEquals("English CC", texts[0].label)
        // The language is expected to be "English", taken from the id, not the "en" code the track
        // was built with.
        assertEquals("English", texts[0].language)
        assertEquals("text/vtt", texts[0].mimeType)
    }

    @Test
    fun autoTracksAreAdaptiveAndNamedPerStreamSetAndKind() {
        val video = createAutoTrack(1)
        val audio = createAutoTrack(1, isAudio = true)

        // Video auto tracks report type 0 and audio ones type 1.
        assertEquals(0, video.trackType())
        assertEquals(1, audio.trackType())
        assertTrue(audio.isAdaptive)
        assertEquals("AUTO", video.displayName)
        // Ids must differ between kinds and between stream sets 0 and 1.
        assertTrue(video.id != audio.id && video.id != createAutoTrack(0).id)
    }

    @Test
    fun bitratesAbove150LoseTheirLastDigit() {
        // 1234 drops its last digit to 1230, and 151 gives 150; 149 is not above 150, so it stays
        // as is.
        assertEquals(1230, 1234.roundBitrate())
        assertEquals(150, 151.roundBitrate())
        assertEquals(149, 149.roundBitrate())
    }
}
