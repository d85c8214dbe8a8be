/*
 * Callbacks from an overlay PiP window to the state behind it. A player state arrives twice per
 * change: as player state with a live flag, and as playback state with an initial-state flag.
 * onCleared ends the window's use of that state.
 */
package com.navercorp.android.selective.livecommerceviewer.prismplayer.pip.overlaypip

import com.naver.prismplayer.player.PrismPlayerApi.PlayerState

/** What the overlay PiP window tells the state behind it: its player's states, its moves and its end. */
interface OverlayPipListener {
    fun onPipMoved()

    fun onPipSizeChanged()

    /** The window closed: its work stops. */
    fun onCleared()

    fun onPlayerStateChanged(playerState: PlayerState, isLive: Boolean)

    /** The window shows again (the app came back to the front). */
    fun resumePolling()

    fun onPlayStarted()

    fun onPlaybackStateUpdated(state: PlayerState, isInitialState: Boolean)

    /** The window is not seen (the app went to the background). */
    fun onStop()
}
