package com.naver.prismplayer.player

/** What an [AudioFocusHandler] tells its player. */
interface AudioFocusListener {
    /** The focus change [android.media.AudioManager] reported (AUDIOFOCUS_GAIN, _LOSS, ...). */
    fun onAudioFocusChanged(audioFocus: Int)

    /** The volume ratio to play at (ducking). */
    fun onVolumeChanged(volume: Float)

    fun onPlayWhenReadyChanged(playWhenReady: Boolean)
}
