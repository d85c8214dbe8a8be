/*
 * Wraps ExoPlayer's default selector and changes only the order of the decoders it returns, never
 * which decoders are in the list.
 */
package com.naver.prismplayer.player.exocompat

import com.google.android.exoplayer2.mediacodec.MediaCodecInfo
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector
import com.google.android.exoplayer2.util.MimeTypes
import com.naver.prismplayer.Feature

/**
 * Picks decoders by the source's features: without [Feature.VIDEO_HW_DECODER], software video
 * decoders come first (hardware ones stay as fallbacks).
 */
class FeatureCodecSelector(private val features: Set<Feature>) : MediaCodecSelector {
    override fun getDecoderInfos(mimeType: String, requiresSecureDecoder: Boolean, requiresTunnelingDecoder: Boolean): List<MediaCodecInfo> {
        val infos = MediaCodecSelector.DEFAULT.getDecoderInfos(mimeType, requiresSecureDecoder, requiresTunnelingDecoder)
        // Non-video types, and sources that allow hardware decoding, keep ExoPlayer's default
        // order.
        if (features.contains(Feature.VIDEO_HW_DECODER) || !MimeTypes.isVideo(mimeType)) {
            return infos
        }
        // Sorting by the flag puts software decoders (false) first; the sort is stable, so each
        // kind keeps the default ranking.
        return infos.sortedBy { it.hardwareAccelerated }
    }
}
