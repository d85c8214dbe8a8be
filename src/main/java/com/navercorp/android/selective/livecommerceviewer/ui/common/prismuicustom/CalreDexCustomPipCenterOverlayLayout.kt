/*
 * Shows or hides a picture-in-picture centre overlay from the player UI context. Once bound, it
 * hides itself when locked and switches visibility by player state: shown while loading or
 * initially buffering, shown during play or pause only when not muted, hidden on error, and left
 * unchanged for any other state.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common.prismuicustom

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.naver.prismplayer.player.PrismPlayerApi
import com.naver.prismplayer.ui.UiContext
import com.naver.prismplayer.ui.component.viewgroup.CenterOverlayLayout
import com.naver.prismplayer.utils.subscribe

class CalreDexCustomPipCenterOverlayLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : CenterOverlayLayout(context, attrs, defStyleAttr) {

    private var uiContext: UiContext? = null

    override fun bindUiContext(uiContext: UiContext) {
        this.uiContext = uiContext
        uiContext.isLocked.subscribe { locked ->
            if (locked) visibility = GONE
        }

        uiContext.playerState.subscribe {
            when (it) {
                PrismPlayerApi.PlayerState.LOADING, PrismPlayerApi.PlayerState.INITIAL_BUFFERING -> {
                    visibility = View.VISIBLE
                }
                PrismPlayerApi.PlayerState.PLAYING, PrismPlayerApi.PlayerState.PAUSED -> {
                    // Mute is read only when the state changes, so a mute change alone does not
                    // alter visibility here, and a muted play or pause keeps whatever visibility
                    // was set before.
                    val muteState = uiContext.isMuted.value
                    if (!muteState) visibility = View.VISIBLE
                }
                PrismPlayerApi.PlayerState.ERROR -> {
                    visibility = View.GONE
                }
                else -> {}
            }
        }
    }

    override fun unbindUiContext(uiContext: UiContext) {
        this.uiContext = null
    }

}
