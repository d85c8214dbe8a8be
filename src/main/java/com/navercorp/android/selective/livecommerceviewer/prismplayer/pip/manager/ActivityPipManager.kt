/*
 * Forwards the base manager's broadcast, clip-status, thumbnail and player events to one
 * PipController, which drives the OS PiP layout. A new controller is built in the constructor and
 * on every release. Closing the PiP window triggers dispatchPipRefresh. When the activity is a
 * LifecycleOwner, its start and stop reach the current controller.
 */
package com.navercorp.android.selective.livecommerceviewer.prismplayer.pip.manager

import android.app.Activity
import android.view.View
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.naver.prismplayer.player.PrismPlayerApi
import com.naver.prismplayer.ui.PrismPlayerView
import com.navercorp.android.selective.livecommerceviewer.data.common.model.BroadcastState
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerRequestInfo
import com.navercorp.android.selective.livecommerceviewer.prismplayer.pip.compat.PipController
import com.navercorp.android.selective.livecommerceviewer.prismplayer.pip.overlaypip.OverlayPipBackInfo
import shortclip.ClipStatus

/**
 * The PiP manager of the viewer's own activity: the page's player goes into the OS PiP window
 * through [PipController], whose media buttons are live while the activity is started.
 */
class ActivityPipManager(
    private val activity: Activity,
    private val viewerRequestInfo: CalreDexViewerRequestInfo,
    endPrismPlayerView: PrismPlayerView,
    private val layoutOsPip: View,
) : BasePipManager(activity, viewerRequestInfo, endPrismPlayerView) {

    /**
     * Reads getPipController at each event, so it follows a controller swapped in by release.
     */
    private val lifecycleObserver = object : DefaultLifecycleObserver {
        override fun onStart(owner: LifecycleOwner) {
            getPipController()?.onStart()
        }

        override fun onStop(owner: LifecycleOwner) {
            getPipController()?.onStop()
        }
    }

    init {
        // This call builds the first controller. An activity that is not a LifecycleOwner never
        // passes onStart or onStop to the controller.
        release()
        (activity as? LifecycleOwner)?.lifecycle?.addObserver(lifecycleObserver)
    }

    override fun onPlaybackInfoChanged(playbackInfo: BroadcastState) {
        getPipController()?.onViewerStatusChanged(playbackInfo)
    }

    override fun onStatusChanged(status: ClipStatus) {
        getPipController()?.onPlayerStatusChanged(status)
    }

    override fun onImageUrlChanged(imageUrl: String) {
        getPipController()?.loadThumbnail(imageUrl)
    }

    override fun onPlayerEvent(prismPlayerApi: PrismPlayerApi) {
        // The controller gets the player when the page's player manager binds one, and loses it
        // (null) when that player is released or given up.
        getPipController()?.setPlayer(prismPlayerApi)
    }

    override fun onPlayerReleased() {
        getPipController()?.setPlayer(null)
    }

    /** The page asked for PiP (its PiP button): the OS window opens, or the permission is asked for. */
    override fun bindOverlayPip(backInfo: OverlayPipBackInfo?, isSwap: Boolean) {
        enterPip(true)
    }

    /** Builds a fresh OS PiP controller for the activity's PiP layout. */
    override fun release() {
        // Each call replaces the current controller; the new one receives a player only through a
        // later onPlayerEvent.
        setPipController(
            PipController(
                activity,
                layoutOsPip,
                viewerRequestInfo,
                object : PipController.PipListener {
                    override fun onClosePip() {
                        dispatchPipRefresh()
                    }
                },
            ),
        )
    }
}
