/*
 * Turns a three-argument lambda into a PlayerHandle.PlayerEventListener by forwarding each
 * onFocusChanged call to it unchanged.
 */
package com.naver.prismplayer.player

class FocusListenerAdapter(
    private val observer: (PlayerHandle, Boolean, PrismPlayerApi) -> Unit
) : PlayerHandle.PlayerEventListener {

    override fun onFocusChanged(
        playerFocus: PlayerHandle,
        focused: Boolean,
        player: PrismPlayerApi
    ) {
        observer(playerFocus, focused, player)
    }
}
