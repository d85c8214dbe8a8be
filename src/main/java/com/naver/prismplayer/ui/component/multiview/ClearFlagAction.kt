/*
 * Singleton listener action that calls onScreenModeChanged(false) on whichever PlayerEventListener
 * it is applied to.
 */
package com.naver.prismplayer.ui.component.multiview

import com.naver.prismplayer.ui.listener.PlayerEventListener

internal object ClearFlagAction : (PlayerEventListener) -> Unit {
    override fun invoke(it: PlayerEventListener) {
        it.onScreenModeChanged(false)
    }
}
