/*
 * Checks the display texts that OptionDisplayNameProvider builds, using the Robolectric
 * application's resources. Speeds are passed in percent, quality options as VideoTrack values, and
 * subtitles as a MediaText, or as null for the off entry.
 */
package com.naver.prismplayer.ui.option

import android.net.Uri
import com.naver.prismplayer.MediaText
import com.naver.prismplayer.player.quality.VideoTrack
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class OptionDisplayNameProviderTest {
    private val context = RuntimeEnvironment.getApplication()
    private val names = OptionDisplayNameProvider()

    @Test
    fun speedsDropWholeDecimalsAndTheNormalSpeedIsNamed() {
        // 150 percent is shown as 1.5 and 200 as a whole 2 with no trailing .0; 100 is named
        // rather than given a number.
        assertEquals("1.5배", names.createOption(context, 150).text)
        assertEquals("2배", names.createOption(context, 200).text)
        assertEquals("Normal", names.createOption(context, 100).text)
    }

    @Test
    fun qualityBadgesFollowHeightAndFrameRate() {
        assertEquals("Auto", names.createQualityOption(context, VideoTrack("auto")).text)
        // A track 2160 lines high gets the UHD badge and an empty second label, and its 59.94 fps
        // is shown truncated to 59.
        val uhd = names.createQualityOption(context, VideoTrack("4k", width = 3840, height = 2160, frameRate = 59.94f))
        assertEquals(listOf("UHD", "", "59 fps"), listOf(uhd.label1, uhd.label2, uhd.label3))
        val hd = names.createQualityOption(context, VideoTrack("video_0_1_720", width = 1280, height = 720, frameRate = 60f))
        // A 720-line track is named 720p with an HD badge, and at 60 fps its frame-rate label is
        // empty.
        assertEquals(listOf("720p", "HD", ""), listOf(hd.text, hd.label1, hd.label3))
    }

    @Test
    fun subtitlesNameTheirLanguageLabelAndKind() {
        assertEquals("Off", names.createPlayerOption(context, null).text)
        assertEquals("ko Korean (Auto-generated)",
            names.createPlayerOption(context, MediaText(Uri.EMPTY, "ko", "Korean", type = "STT")).text)
        // A fan subtitle is shown as the language, a hyphen, Fan. and the fan name.
        assertEquals("en-Fan.Jay", names.createPlayerOption(context, MediaText(Uri.EMPTY, "en", type = "fan", fanName = "Jay")).text)
    }
}
