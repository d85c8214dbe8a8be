/*
 * Declares the single offset basis that trackings use.
 */
package com.naver.prismplayer.analytics.trackings

/**
 * What a tracking's offset is measured against: the time the content has played.
 */
enum class TriggerType {
    ELAPSED_TIME
}
