package com.naver.prismplayer.api.playinfo.dash

/** A DASH descriptor element: its scheme, value and id. */
open class Descriptor(val schemeIdUri: String, val value: String? = null, val id: String? = null)

/** The loudness normalisation that an NVOD role carries (NVODConstants.LOUDNESS_NORMALIZE). */
data class LoudnessNormalize(val mode: String?, val targetLoudness: Float?)
