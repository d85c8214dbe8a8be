package com.naver.prismplayer.player

/** How the ExoPlayer engine treats audio focus for the media it is made for. */
interface StreamFilter {
    /** A volume change asks for audio focus again. */
    val requestFocusOnVolumeChange: Boolean

    /** Playback the user asked for goes on when audio focus is denied. */
    val ignoreAudioFocusLoss: Boolean
}
