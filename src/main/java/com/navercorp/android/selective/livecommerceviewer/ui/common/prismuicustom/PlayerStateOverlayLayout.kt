/*
 * Shows or hides a centered overlay according to the player state, the ad state and the
 * overlayHidden flag from the bound UiContext. Visibility is set by the playerState and
 * overlayHidden observers registered in bindUiContext, by onStart, and by the finished flag that
 * onFinished sets and onStart clears.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common.prismuicustom

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.naver.prismplayer.player.PrismPlayerApi.PlayerState
import com.naver.prismplayer.ui.UiContext
import com.naver.prismplayer.ui.component.viewgroup.CenterOverlayLayout

/**
 * PlayerState 에 따라 중앙에 아이템을 표시하는 Layout
 *
 */
class PlayerStateOverlayLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : CenterOverlayLayout(context, attrs, defStyleAttr) {
    private var uiContext: UiContext? = null
    private var finished: Boolean = false

    /**
     * Only PAUSED or PLAYING can make the view visible here, and not during an ad or while the
     * overlay is hidden; other states leave visibility as it is.
     */
    override fun onStart() {
        finished = false
        val states = arrayOf(PlayerState.PAUSED, PlayerState.PLAYING)
        val state = uiContext?.playerState?.value
        if (state in states) {
            if (uiContext?.adState?.value == true) {
                return
            }
            if (uiContext?.overlayHidden?.value == true) {
                return
            }
            visibility = View.VISIBLE
        }
    }

    override fun bindUiContext(uiContext: UiContext) {
        this.uiContext = uiContext

        uiContext.playerState.observe { state ->
            when (state) {
                PlayerState.LOADING, PlayerState.INITIAL_BUFFERING -> visibility = View.VISIBLE
                PlayerState.PLAYING, PlayerState.PAUSED -> {
                    // After onFinished, play and pause no longer reshow the overlay until onStart
                    // resets the flag.
                    if (uiContext.adState.value == true || finished) {
                        return@observe
                    }
                    visibility = View.VISIBLE
                }
                PlayerState.ERROR -> visibility = View.GONE
                PlayerState.FINISHED -> {
                    visibility = View.VISIBLE
                }
                else -> Unit
            }
        }

        // This observer only hides; showing again depends on a later state change or onStart.
        uiContext.overlayHidden.observe { hide ->
            if (hide) {
                visibility = View.GONE
            }
        }
    }

    override fun unbindUiContext(uiContext: UiContext) {
        this.uiContext = null
    }

    override fun onFinished() {
        finished = true
    }

    val viewCache = mutableMapOf<Int, View>()

    fun clearViewCache() {
        viewCache.clear()
    }

    fun findCachedView(viewId: Int): View? {
        // A hit from findViewById is stored but a miss is not, so missing ids are looked up again.
        // clearViewCache is needed once the child views are replaced.
        return viewCache[viewId] ?: findViewById<View>(viewId)?.also { viewCache[viewId] = it }
    }
}
