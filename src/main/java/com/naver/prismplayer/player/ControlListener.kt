package com.naver.prismplayer.player

/**
 * What the user's controls may do with a player's playback: [multiTapSeek] seeks with repeated taps
 * on the video (a pinch zoom then does not start), [forwardAble] lets the media session's fast
 * forward move a time-shifted live stream ahead.
 */
data class ControlListener @JvmOverloads constructor(
    val multiTapSeek: Boolean = false,
    val forwardAble: Boolean = true
)
