/*
 * Lists video dynamic ranges and checks whether the device can decode each one. NONE is always
 * supported; DOLBY_VISION needs a non-encoder codec that lists the Dolby Vision MIME type.
 */
package com.naver.prismplayer

import android.media.MediaCodecList
import com.google.android.exoplayer2.util.MimeTypes

/** The dynamic range a video track is encoded in. */
enum class HdrType {
    NONE, DOLBY_VISION;

    companion object {
        /** Read from the platform's decoder list each time, so no earlier caller's answer is kept. */
        private val dolbyVisionDecoder: Boolean
            get() = runCatching {
                // Searches ALL_CODECS, not only the regular ones, and any exception from the codec
                // list makes the answer false.
                MediaCodecList(MediaCodecList.ALL_CODECS).codecInfos.any { info ->
                    !info.isEncoder && info.supportedTypes.any { it.equals(MimeTypes.VIDEO_DOLBY_VISION, true) }
                }
            }.getOrDefault(false)

        /** Whether this device has a decoder for the type. */
        @JvmStatic
        fun isSupported(type: HdrType): Boolean = type == NONE || dolbyVisionDecoder

        /** A type that this device can't decode is played as plain video. */
        @JvmStatic
        fun isDisabled(type: HdrType): Boolean = !isSupported(type)
    }
}
