/*
 * Declares the media tracking events in playback order, from impression to complete, plus NONE.
 */
package com.naver.prismplayer.analytics.trackings

/**
 * The playback events that a media tracking URL is sent for. The names are the upper-cased event
 * names of the play info (VastConstants writes the same events in lower camel case); any other
 * name is [NONE].
 */
enum class TrackingEvent {
    NONE,
    IMPRESSION,
    START,
    FIRSTQUARTILE,
    MIDPOINT,
    THIRDQUARTILE,
    PROGRESS,
    COMPLETE
}
