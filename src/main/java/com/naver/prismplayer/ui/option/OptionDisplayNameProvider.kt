/*
 * Turns playback settings (speed, video track, subtitle track, scale mode) into OptionDisplayName
 * values for option lists. Each method uses only its arguments and Android string resources, so
 * calls are independent and can be made in any order. Labels that do not apply are left as empty
 * strings, not omitted.
 */
package com.naver.prismplayer.ui.option

import android.content.Context
import com.naver.prismplayer.MediaText
import com.naver.prismplayer.player.quality.VideoTrack2
import com.naver.prismplayer.ui.R
import java.util.Locale

open class OptionDisplayNameProvider : OptionProvider {
    /**
     * Speed is read as hundredths. 200 gives "2배" and 125 gives "1.25배". Exactly 100 gives "1배",
     * which is then swapped for the SPEED_NORMAL resource.
     */
    override fun createOption(context: Context, speed: Int): OptionDisplayName {
        val speedName = if (speed % 100 == 0) {
            "${speed / 100}배"
        } else {
            "${speed / 100F}배"
        }.let {
            if (it == "1배") context.getString(R.string.SPEED_NORMAL) else it
        }
        return OptionDisplayName(speedName)
    }

    /**
     * A null track gives empty text and a height of 0 means automatic quality. Any other height
     * keeps the track's displayName as text, with the resolution tier in label1, label2 empty and
     * a frame-rate tag in label3.
     */
    override fun createQualityOption(context: Context, videoTrack: VideoTrack2?): OptionDisplayName {
        return if (videoTrack == null) {
            OptionDisplayName("")
        } else if (videoTrack.height == 0) {
            OptionDisplayName(context.getString(R.string.QUALITY_AUTO))
        } else {
            OptionDisplayName(
                videoTrack.displayName,
                when {
                    // Checked from the highest threshold down: 2160 gets UHD, 720 through 2159 get
                    // HD, and anything lower gets no tier label.
                    videoTrack.height >= RESOLUTION_2160P -> context.getString(R.string.QUALITY_UHD)
                    videoTrack.height >= RESOLUTION_720P -> context.getString(R.string.QUALITY_HD)
                    else -> ""
                },
                "",
                if (videoTrack.height >= RESOLUTION_1080P &&
                    videoTrack.frameRate >= MIN_FRAME_RATE
                ) {
                    context.getString(R.string.QUALITY_FRAME_RATE, videoTrack.frameRate.toInt())
                } else {
                    ""
                }
            )
        }
    }

    /**
     * A null track means subtitles are off. Otherwise the text is the language, then a space and
     * the label when one exists, then a suffix chosen by type.
     */
    override fun createPlayerOption(context: Context, mediaText: MediaText?): OptionDisplayName {
        return if (mediaText != null) {
            OptionDisplayName(
                "${mediaText.language}${mediaText.label?.let { " $it" } ?: ""}" +
                        when (mediaText.type?.lowercase(Locale.US)) {
                            // When fanName is null the suffix still ends in "-Fan." with nothing
                            // after the dot.
                            SUBTITLE_TYPE_FAN -> "-Fan.${mediaText.fanName ?: ""}"
                            SUBTITLE_TYPE_STT -> " (${context.getString(R.string.SUBTITLE_STT)})"
                            else -> ""
                        }
            )
        } else {
            OptionDisplayName(context.getString(R.string.SUBTITLE_NONE))
        }
    }

    /**
     * Only 0 maps to SCALE_FIT; every other value maps to SCALE_FULL.
     */
    override fun createSpeedOption(context: Context, scaleMode: Int): OptionDisplayName =
        OptionDisplayName(
            if (scaleMode == 0)
                context.getString(R.string.SCALE_FIT)
            else
                context.getString(R.string.SCALE_FULL)
        )

    companion object {
        private const val SUBTITLE_TYPE_FAN = "fan"
        private const val SUBTITLE_TYPE_STT = "stt"

        // Height and frame-rate thresholds that createQualityOption compares against, inclusive at
        // each bound.
        const val RESOLUTION_720P = 720
        const val RESOLUTION_1080P = 1080
        const val RESOLUTION_2160P = 2160
        const val MIN_FRAME_RATE = 48f
    }
}
