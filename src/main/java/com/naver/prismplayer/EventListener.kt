/*
 * Defines the playback feature flags a Media can turn on, under two extra alias names, along with
 * the set the player supports and helpers that test a flag against a nullable set.
 * supportedFeatures widens the fixed set with DOLBY_DVA only when a Dolby Vision decoder is
 * present.
 */
package com.naver.prismplayer

/**
 * Playback features that a [Media] turns on; the same flag set is also named Feature and
 * PlayerFeature by its callers.
 */
enum class EventListener {
    PLAYBACK_CACHE,
    CHUNKLESS_PREPARATION,
    BANDWIDTH_THROTTLING,
    VIDEO_HW_DECODER,
    AUDIO_PROCESSOR,
    GAUDIO_AUDIO_PROCESSOR,
    INDEPENDENT_SEGMENTS,
    HLS_FAST_CONVERT,
    LOW_LATENCY_DASH,
    ULTRA_LOW_LATENCY,
    TRICK_AUDIO_INTO_VIDEO,
    TRACE_PLAYBACK_START_TIME,
    DVA_VIDEO_FILTER,
    DVA_VIDEO_FILTER_SWITCHABLE,
    DOLBY_DVA,
    OEM,
    EXO,
    ACTIVE_PREPARATION;

    companion object {
        @JvmField
        val SUPPORTED_FEATURES: Set<EventListener> =
            setOf(PLAYBACK_CACHE, CHUNKLESS_PREPARATION, VIDEO_HW_DECODER, INDEPENDENT_SEGMENTS)

        /** [SUPPORTED_FEATURES], with DOLBY_DVA on a device that decodes Dolby Vision. */
        @JvmStatic
        fun supportedFeatures(): Set<EventListener> =
            if (HdrType.isSupported(HdrType.DOLBY_VISION)) SUPPORTED_FEATURES + DOLBY_DVA else SUPPORTED_FEATURES
    }
}

typealias Feature = EventListener
typealias PlayerFeature = EventListener

/**
 * A null set counts as not containing the flag, so null features enable nothing.
 */
fun EventListener.isEnabled(features: Set<EventListener>?): Boolean = features?.contains(this) == true

/**
 * supports and isForcedIn give the same answer as isEnabled.
 */
fun EventListener.supports(features: Set<EventListener>?): Boolean = isEnabled(features)

fun EventListener.isForcedIn(features: Set<EventListener>?): Boolean = isEnabled(features)
