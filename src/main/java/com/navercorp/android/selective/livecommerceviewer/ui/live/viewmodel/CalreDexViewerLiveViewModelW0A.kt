/*
 * Creates a player event listener that, on any playback error, first flags the error on the model
 * and then clears the model's player.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.live.viewmodel

import com.naver.prismplayer.player.PlayerError
import com.naver.prismplayer.player.PlayerEventListener

internal fun onError_Tags(model: CalreDexViewerLiveViewModel): PlayerEventListener {
    return object : PlayerEventListener {
        override fun onError(e: PlayerError) {
            model.setPlaybackError(true)
            model.setPlayer(null)
        }
    }
}
