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

    /** Stream selection passes over streams marked default. */
    @JvmStatic
    var ignoreDefaultTrack: Boolean = false
}

/** Whether [createSelection] passes over a stream marked default and picks by height and bitrate. */
fun ignoreDefaultTrack(): Boolean = PlayerFeatureFlags.ignoreDefaultTrack
