/*
 * Decoder capability checks for high-bitrate full HD and for Dolby Vision; the Dolby Vision
 * callback runs at once on the caller's thread.
 */
package com.naver.prismplayer.utils

import android.media.MediaCodecInfo
import com.naver.prismplayer.HdrType

/**
 * Both conditions must hold: an upper bitrate of at least 2.5 Mbps and support for 1920x1080. A
 * null capability gives false.
 */
object PrismUtils {
    /** The lowest decoder bitrate, in bits per second, that counts as high. */
    private const val HIGH_BITRATE = 2_500_000

    /** Whether a video decoder with [capability] decodes full HD at a high bitrate. */
    @JvmStatic
    fun isHighBitrateSupported(capability: MediaCodecInfo.VideoCapabilities?): Boolean =
        capability != null && capability.bitrateRange.upper >= HIGH_BITRATE &&
            capability.isSizeSupported(1920, 1080)
}

/** Tells [callback] whether this device decodes Dolby Vision. */
fun checkDolbyVisionSupport(callback: (Boolean) -> Unit) = callback(HdrType.isSupported(HdrType.DOLBY_VISION))
