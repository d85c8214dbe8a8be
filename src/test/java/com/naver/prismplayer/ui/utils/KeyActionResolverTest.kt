/*
 * Checks resolveKeyAction, which turns a key code and the player's state into a KeyAction. The
 * play/pause toggle pauses while BUFFERING and plays while PAUSED. The separate play and stop keys
 * give UNKNOWN in these states, back is not handled, and in LOADING even DPAD left gives UNKNOWN.
 */
package com.naver.prismplayer.ui.utils

import android.view.KeyEvent
import com.naver.prismplayer.player.PrismPlayerApi.PlayerState
import org.junit.Assert.assertEquals
import org.junit.Test

class KeyActionResolverTest {
    @Test
    fun toggleKeysFollowThePlayStateAndOtherStatesIgnoreKeys() {
        // BUFFERING is treated like playing, so the toggle pauses.
        assertEquals(KeyAction.PAUSE, resolveKeyAction(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, PlayerState.BUFFERING))
        assertEquals(KeyAction.PLAY, resolveKeyAction(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, PlayerState.PAUSED))
        assertEquals(KeyAction.UNKNOWN, resolveKeyAction(KeyEvent.KEYCODE_MEDIA_PLAY, PlayerState.PLAYING))
        assertEquals(KeyAction.UNKNOWN, resolveKeyAction(KeyEvent.KEYCODE_MEDIA_STOP, PlayerState.PAUSED))
        assertEquals(KeyAction.REWIND, resolveKeyAction(KeyEvent.KEYCODE_DPAD_LEFT, PlayerState.PLAYING))
        assertEquals(KeyAction.SHOW, resolveKeyAction(KeyEvent.KEYCODE_DPAD_CENTER, PlayerState.PAUSED))
        assertEquals(KeyAction.UNKNOWN, resolveKeyAction(KeyEvent.KEYCODE_BACK, PlayerState.PLAYING))
        assertEquals(KeyAction.UNKNOWN, resolveKeyAction(KeyEvent.KEYCODE_DPAD_LEFT, PlayerState.LOADING))
    }
}
