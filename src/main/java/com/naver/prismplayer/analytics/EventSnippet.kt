/*
 * Holds a video track and a millisecond time behind accessor methods, since both fields are
 * private.
 */
package com.naver.prismplayer.analytics

import com.naver.prismplayer.player.quality.VideoTrack

/**
 * What a player was when an analytics event came: the video quality it played and when its
 * media was requested (milliseconds).
 */
class EventSnippet(private val videoQuality: VideoTrack?, private val requestTime: Long) {
    fun videoQuality(): VideoTrack? = videoQuality

    fun requestTime(): Long = requestTime
}
