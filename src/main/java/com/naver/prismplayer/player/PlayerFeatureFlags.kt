package com.naver.prismplayer.player

/** Switches of the ExoPlayer engine's behaviour. */
object PlayerFeatureFlags {
    /** With no surface the video renderer is turned off (and on again with one). */
    @JvmStatic
    var disableVideoWithoutSurface: Boolean = true

    /** With no video track chosen, playback goes back to the stream set made of default streams. */
    @JvmStatic
    var fallbackToDefaultStreamSet: Boolean = false

    /** A paused player gets its shared surface again when the screen turns on in the background. */
    @JvmStatic
    var screenOnRecoveryEnabled: Boolean = true
}
