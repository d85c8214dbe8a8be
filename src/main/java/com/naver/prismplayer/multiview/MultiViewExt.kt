/*
 * Multiview extensions: one attaches a MultiViewPlayerListener through a PlayerBuilder, the other
 * passes a frame metadata listener, or null, to a player as an action.
 */
package com.naver.prismplayer.multiview

import com.naver.prismplayer.PlayerBuilder
import com.naver.prismplayer.player.Player

fun PlayerBuilder.multiviewTrackChanges(observer: (data: String) -> Unit) {
    // Does nothing when getPlayer() returns null.
    getPlayer()?.also { addPlayerListener(MultiViewPlayerListener(it, observer)) }
}

fun Player.setMultiViewFrameMetadataListener(listener: MultiViewListener?) {
    sendAction("MULTIVIEW_FRAME_METADATA", listener)
}
