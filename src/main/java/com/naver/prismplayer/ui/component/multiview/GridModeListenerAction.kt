/*
 * Singleton listener action that tells a PlayerEventListener the multi-view layout type has
 * changed to MultiViewContainer.LayoutType.GRID.
 */
package com.naver.prismplayer.ui.component.multiview

import com.naver.prismplayer.ui.listener.PlayerEventListener

internal object GridModeListenerAction : (PlayerEventListener) -> Unit {
    override fun invoke(it: PlayerEventListener) {
        it.onMultiViewTypeChanged(MultiViewContainer.LayoutType.GRID)
    }
}
