/*
 * Turns loudness parameters into audio normalisation settings. createLoudnessEffect returns null
 * only when no mode is given. Otherwise it decodes the metadata as Base64, logging and dropping
 * the bytes if decoding fails, and picks a NormalizeMode from the mode with a target that defaults
 * to -16. A small helper also finds an ad-aware player through a controls extra.
 */
package com.naver.prismplayer.player

import android.util.Base64
import com.naver.prismplayer.logger.Logger
import com.naver.prismplayer.player.audio.AudioNormalizeParams
import model.PlaybackModel.LoudnessParams
import videoad.VideoAdPlayer

internal fun createLoudnessEffect(params: LoudnessParams): AudioNormalizeParams? {
    // Missing metadata does not make the result null; it only leaves the decoded bytes null.
    return params.mode?.let { loudnessMode->
        params.metadata?.let { loudnessMetadata ->
            val data = runCatching {
                // The standard alphabet is used only when the encoding is base64 in any case;
                // every other value is decoded as URL-safe.
                if(params.encoding.equals(ENCODING_BASE64, ignoreCase = true)) {
                    Base64.decode(loudnessMetadata, Base64.DEFAULT)
                } else {
                    Base64.decode(loudnessMetadata, Base64.URL_SAFE)
                }
            }.also { result ->
                result.exceptionOrNull()?.let {
                    Logger.warn("Loudness", "Loudness Metadata Error", it)
                }
            }
            data.getOrNull()
        }.let { param ->
            AudioNormalizeParams(
                when (loudnessMode.lowercase()) {
                    // The match ignores case. For gaudio, STRICT needs decoded bytes, so missing
                    // or undecodable metadata falls back to CLIENT.
                    MODE_GAUDIO -> if (param == null) AudioNormalizeParams.NormalizeMode.CLIENT else AudioNormalizeParams.NormalizeMode.STRICT
                    MODE_TRANSPARENT -> AudioNormalizeParams.NormalizeMode.TRANSPARENT
                    else -> AudioNormalizeParams.NormalizeMode.NONE
                },
                params.target ?: -16F,
                param
            )
        }
    }
}

/** The loudness normalisation of an ad, from the loudness params its ad carries. */
internal fun VideoAdPlayer.AdParams.toAudioNormalizeParams(): AudioNormalizeParams? =
    loudnessParams?.let { createLoudnessEffect(it) }

/**
 * Null when the extra is absent or is not an AdAwarePlayer.
 */
internal fun PlayerControls.findAdPlayer(): AdAwarePlayer? {
    return getExtra(EXTRA_FIND_AD_PLAYER) as? AdAwarePlayer
}

private const val MODE_TRANSPARENT = "transparent"
private const val MODE_GAUDIO = "gaudio"
private const val ENCODING_BASE64 = "base64"
private const val EXTRA_FIND_AD_PLAYER = "FIND_AD_PLAYER"
