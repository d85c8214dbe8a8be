/*
 * Names the player-control action that a pressed key maps to.
 */
package com.naver.prismplayer.ui.utils

/** What a remote or media key asks the player controls to do. */
enum class KeyAction {
    REWIND,
    FAST_FORWARD,
    PLAY,
    PAUSE,
    SHOW,
    UNKNOWN
}
