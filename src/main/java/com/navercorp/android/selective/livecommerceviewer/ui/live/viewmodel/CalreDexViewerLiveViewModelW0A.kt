package com.navercorp.android.selective.livecommerceviewer.ui.live.viewmodel

import com.naver.prismplayer.player.PlayerError
import com.naver.prismplayer.player.PlayerListener

internal fun onError_Tags(model: CalreDexViewerLiveViewModel): PlayerListener {
    return object : PlayerListener {
        /**
         * The error flag is set before the player is cleared.
         */
        override fun onError(e: PlayerError) {
            model.setPlaybackError(true)
            model.setPlayer(null)
        }
    }
}
