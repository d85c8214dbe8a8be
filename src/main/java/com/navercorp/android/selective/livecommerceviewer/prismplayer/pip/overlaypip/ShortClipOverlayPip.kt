/*
 * Only one window exists at a time: start closes the current one, then builds a new window on the
 * application context and shows it. show binds the given player to the inflated view, listens to
 * it, stores backInfo in OverlayPipBackInfoHolder and marks PiP active; release undoes all of
 * that. The window ends in one of two ways. restore releases the window and hands the player to
 * CalreDexPrismPlayerManager before opening the viewer activity, while close releases the window
 * and then the player itself.
 */
package com.navercorp.android.selective.livecommerceviewer.prismplayer.pip.overlaypip

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.view.LayoutInflater
import com.naver.prismplayer.player.PlayerListener
import com.naver.prismplayer.player.PrismPlayerApi
import com.naver.prismplayer.ui.PrismPlayerView
import com.naver.prismplayer.ui.pip.FloatingPipController
import com.navercorp.android.selective.livecommerceviewer.R
import com.navercorp.android.selective.livecommerceviewer.prismplayer.CalreDexPrismPlayerManager
import com.navercorp.android.selective.livecommerceviewer.prismplayer.pip.manager.BasePipManager
import com.navercorp.android.selective.livecommerceviewer.tools.ViewerConstants
import com.navercorp.android.selective.livecommerceviewer.ui.common.CalreDexViewerRootActivity

/**
 * A short clip's overlay PiP: when the viewer is left for it, the clip's player goes on in a
 * floating window over the app ([FloatingPipController]), its state kept by
 * [ShortClipOverlayPipViewModel] (the clip polled, the watching time reported) and shown by
 * [CalreDexViewerShortClipOverlayPipViewController]. A tap on the window opens the viewer on the
 * clip again, whose page takes the window's player over; dragging it out closes it.
 */
class ShortClipOverlayPip private constructor(
    private val context: Context,
    private val player: PrismPlayerApi,
    private val backInfo: OverlayPipBackInfo,
) {
    /**
     * Inflated without a parent; FloatingPipController places the view.
     */
    private val view = LayoutInflater.from(context).inflate(R.layout.layout_short_clip_overlay_pip, null) as PrismPlayerView
    private val viewModel = ShortClipOverlayPipViewModel(backInfo.viewerRequestInfo)
    private val controller: OverlayPipController = CalreDexViewerShortClipOverlayPipViewController(view, player, viewModel)

    private val playerListener = object : PlayerListener {
        override fun onStateChanged(state: PrismPlayerApi.PlayerState) {
            // Each state change goes to the view model twice, as player state and as playback
            // state, with the flag false both times.
            viewModel.onPlayerStateChanged(state, false)
            viewModel.onPlaybackStateUpdated(state, false)
        }

        override fun onPlayStarted() = viewModel.onPlayStarted()
    }

    private val window = object : FloatingPipController(context, view) {
        override fun onEntranceChanged(entranceInfo: EntranceInfo) {
            // Only the START phase hides the shadow; every other phase shows it.
            if (entranceInfo.phase == EntranceInfo.Phase.START) controller.hideShadow() else controller.showShadow()
        }

        // A tap opens the viewer again; a drag moves the window.
        override fun onAction(rotation: Int, position: Int) {
            if (rotation == 1) viewModel.onPipMoved() else restore()
        }

        // Any dismissal, by the user or not, closes the window and releases the player.
        override fun onDismissed(byUser: Boolean) = close()
    }

    private fun show(entranceRect: Rect) {
        view.bindPlayer(player)
        player.addPlayerListener(playerListener)
        window.setEntranceRect(entranceRect)
        window.setAspectRatio(ASPECT_RATIO)
        // The view model starts from the player's present state instead of waiting for its next
        // change.
        viewModel.onPlayerStateChanged(player.state, false)
        OverlayPipBackInfoHolder.setInfo(backInfo)
        BasePipManager.setPipActive()
    }

    /** The window goes; its player stays for [restore], or is let go. */
    private fun release() {
        // Identity check: a window that was already replaced by a newer one leaves current alone.
        if (current === this) current = null
        window.detach()
        controller.unbind()
        viewModel.onCleared()
        player.removePlayerListener(playerListener)
        view.unbindPlayer()
        // The PiP-active flag and the back info are cleared on every exit, whether restore or
        // close.
        BasePipManager.resetPipActive()
        OverlayPipBackInfoHolder.clear()
    }

    /** The viewer opens on the clip again; its page plays on the window's player. */
    private fun restore() {
        // release must come first: it unbinds the player from this view and removes the listener
        // before the player goes to the next page's manager.
        release()
        CalreDexPrismPlayerManager.handOverPlayer(player)
        // Starting an activity from the application context needs FLAG_ACTIVITY_NEW_TASK, since
        // that context has no task of its own.
        context.startActivity(
            Intent(context, CalreDexViewerRootActivity::class.java)
                .putExtra(ViewerConstants.LIVE_VIEWER_REQUEST_INFO, backInfo.viewerRequestInfo)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }

    private fun close() {
        release()
        // After release, nothing here refers to the player any more, so it is released for good.
        player.release()
    }

    companion object {
        private const val ASPECT_RATIO = 9f / 16f

        /** The window shown, if any. */
        var current: ShortClipOverlayPip? = null
            private set

        /** Shows [player], which a page gave up, in the floating window from [entranceRect]. */
        fun start(context: Context, player: PrismPlayerApi, backInfo: OverlayPipBackInfo, entranceRect: Rect) {
            // The previous window's player is released, not handed over.
            current?.close()
            // The application context lets the window outlive the activity that started it.
            current = ShortClipOverlayPip(context.applicationContext, player, backInfo).also { it.show(entranceRect) }
        }
    }
}
