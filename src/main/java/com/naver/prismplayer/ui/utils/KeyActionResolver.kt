package com.naver.prismplayer.ui.utils

import android.view.KeyEvent
import com.naver.prismplayer.player.PrismPlayerApi as Player

/**
 * Maps a key press to a KeyAction from the player state. Only PAUSED, PLAYING and BUFFERING are
 * handled, and back, volume, menu and call keys are excluded; both cases give UNKNOWN. D-pad left
 * and right give rewind and fast-forward. Play-pause and headset hook toggle on whether the player
 * is paused. PLAY works only while paused. STOP and PAUSE pause unless already paused. Any other
 * key gives SHOW, so MEDIA_PLAY while PLAYING is UNKNOWN but an unlisted key while BUFFERING is
 * SHOW.
 */
fun resolveKeyAction(keyCode: Int, playerState: Player.PlayerState): KeyAction {
    val validStates = setOf(
        Player.PlayerState.PAUSED,
        Player.PlayerState.PLAYING,
        Player.PlayerState.BUFFERING
    )

    val ignoreKeySet = setOf(
        KeyEvent.KEYCODE_BACK,
        KeyEvent.KEYCODE_VOLUME_UP,
        KeyEvent.KEYCODE_VOLUME_DOWN,
        KeyEvent.KEYCODE_VOLUME_MUTE,
        KeyEvent.KEYCODE_MENU,
        KeyEvent.KEYCODE_CALL,
        KeyEvent.KEYCODE_ENDCALL
    )
    if (validStates.contains(playerState) &&
        !ignoreKeySet.contains(keyCode)
    ) {
        return when (keyCode) {
            KeyEvent.KEYCODE_DPAD_LEFT -> KeyAction.REWIND

            KeyEvent.KEYCODE_DPAD_RIGHT -> KeyAction.FAST_FORWARD

            KeyEvent.KEYCODE_HEADSETHOOK,
            KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE -> {
                if (playerState != Player.PlayerState.PAUSED) KeyAction.PAUSE else KeyAction.PLAY
            }

            KeyEvent.KEYCODE_MEDIA_PLAY -> {
                if (playerState == Player.PlayerState.PAUSED) KeyAction.PLAY else KeyAction.UNKNOWN
            }

            KeyEvent.KEYCODE_MEDIA_STOP,
            KeyEvent.KEYCODE_MEDIA_PAUSE -> {
                if (playerState != Player.PlayerState.PAUSED) KeyAction.PAUSE else KeyAction.UNKNOWN
            }

            else -> {
                KeyAction.SHOW
            }
        }
    }
    return KeyAction.UNKNOWN
}
