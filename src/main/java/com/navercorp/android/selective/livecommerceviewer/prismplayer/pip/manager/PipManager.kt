/*
 * Links player and broadcast callbacks from BasePipManager to two PIP parts: an in-app PIP session
 * and, when FeatureFlags allows OS PIP, an OS PIP controller. The lifecycle hooks pass the
 * broadcast state, the standby image, the player instance and show/hide requests to whichever part
 * is set. Safe calls skip a part that is not set. release() builds both parts with listeners that
 * turn in-app PIP callbacks into logged events. Each event goes first to every registered
 * PipEventListener and then to the viewer event listener. The constructor calls release() once, so
 * the parts exist before any callback arrives.
 */
package com.navercorp.android.selective.livecommerceviewer.prismplayer.pip.manager

import android.app.Activity
import android.graphics.Rect
import android.view.View
import com.naver.prismplayer.player.PrismPlayerApi
import com.naver.prismplayer.ui.PrismPlayerView
import com.navercorp.android.selective.livecommerceviewer.data.common.model.BroadcastState
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerRequestInfo
import com.navercorp.android.selective.livecommerceviewer.prismplayer.pip.compat.PipController
import com.navercorp.android.selective.livecommerceviewer.prismplayer.pip.compat.CalreDexInAppPip
import com.navercorp.android.selective.livecommerceviewer.prismplayer.pip.overlaypip.OverlayPipBackInfo
import com.navercorp.android.selective.livecommerceviewer.tools.ClickLogger
import com.navercorp.android.selective.livecommerceviewer.tools.FeatureFlags
import analytics.AnalyticsEvent
import logging.Logger

class PipManager(
    private val activity: Activity,
    private val viewerRequestInfo: CalreDexViewerRequestInfo,
    private val endPrismPlayerView: PrismPlayerView,
    private val layoutOsPip: View
): BasePipManager(activity, viewerRequestInfo, endPrismPlayerView) {
    companion object {
        /**
         * Class simple name, used as the log tag and as the prefix of every log message.
         */
        private val logTag = PipManager::class.java.simpleName
    }

    /**
     * Runs after the constructor properties are assigned, so release() can already use activity,
     * viewerRequestInfo and layoutOsPip here.
     */
    init {
        release()
    }

    /**
     * The same BroadcastState goes to both the in-app session and the OS PIP controller, so both
     * react to one live status.
     */
    override fun onPlaybackInfoChanged(liveStatus: BroadcastState) {
        getPipCompatSession()?.onLiveStatusReceived(liveStatus)
        getPipController()?.onViewerStatusChanged(liveStatus)
    }

    override fun onImageUrlChanged(imageUrl: String) {
        getPipCompatSession()?.onStandByImageReceived(imageUrl)
    }

    override fun onPlayerReady() {
        getPipCompatSession()?.showStandBy()
        getPipController()?.showRestrictedMessage()
    }

    override fun onPlaybackEnded() {
        getPipCompatSession()?.resumeIfHidden()
        getPipController()?.onStart()
    }

    override fun onPlayerError() {
        getPipCompatSession()?.pausePlayer()
        getPipController()?.onStop()
    }

    /**
     * Neither argument is used here. The in-app PIP is shown at the player view's current
     * rectangle in window coordinates, taken from getViewBounds().
     */
    override fun bindOverlayPip(overlayPipBackInfo: OverlayPipBackInfo?, shouldNotify: Boolean) {
        Logger.log(logTag, "$logTag > startPip > ${viewerRequestInfo.toLogString()}")
        getPipCompatSession()?.show(getViewBounds())
    }

    /**
     * Both parts are given null as their player here, and onPlayerEvent gives them the new one.
     */
    override fun onPlayerReleased() {
        Logger.log(logTag, "$logTag > onEndPlayerHasFocusNot > ${viewerRequestInfo.toLogString()}")
        getPipCompatSession()?.player = null
        getPipController()?.setPlayer(null)
    }

    override fun onPlayerEvent(player: PrismPlayerApi) {
        Logger.log(logTag, "$logTag > onEndPlayerHasFocus > ${viewerRequestInfo.toLogString()}")
        getPipCompatSession()?.player = player
        getPipController()?.setPlayer(player)
    }

    override fun onPipReady() {
        Logger.log(logTag, "$logTag > finishPip > ${viewerRequestInfo.toLogString()}")
        getPipCompatSession()?.hidePip()
    }

    /**
     * Despite the name, this replaces the current session with a fresh CalreDexInAppPip and,
     * only when FeatureFlags allows OS PIP, a fresh PipController; otherwise any earlier
     * controller is left as set.
     */
    override fun release() {
        setPipCompatSession(
            CalreDexInAppPip(
                activity,
                viewerRequestInfo,
                object : CalreDexInAppPip.InAppPipListener {
                    // A mode change that hands off to OS PIP skips the general dispatchPipEvent
                    // but still sends the in-app mode change. For example, (true, true) reaches
                    // only dispatchInAppPipModeChanged, while (true, false) reaches both.
                    override fun onPipModeChanged(pipMode: Boolean, transToOsPip: Boolean) {
                        if (!transToOsPip) {
                            dispatchPipEvent(pipMode)
                        }
                        dispatchInAppPipModeChanged(pipMode, transToOsPip)
                    }

                    override fun onStopPip() {
                        pipBackPressed()
                    }

                    // When the session reports it is paused or finished, the report is forwarded
                    // as a play-button click. A playing report below is forwarded as a
                    // pause-button click.
                    override fun onPausedOrFinished() {
                        clickInAppPipPlay()
                    }

                    override fun onCloseRequested() {
                        clickInAppPipClose()
                    }

                    override fun onExpandRequested() {
                        dispatchPipRefresh()
                    }

                    override fun onPlaying() {
                        clickInAppPipPause()
                    }

                    override fun onRestoreRequested() {
                        moveInAppPip()
                    }
                }
            )
        )
        // Without the flag no new controller is set, so getPipController() keeps whatever was set
        // before.
        if (FeatureFlags.isOsPipAvailable()) {
            setPipController(
                PipController(
                    activity,
                    layoutOsPip,
                    viewerRequestInfo,
                    object : PipController.PipListener {
                        // Closing OS PIP is handled the same way as an expand request from the
                        // in-app session: both go to dispatchPipRefresh().
                        override fun onClosePip() {
                            dispatchPipRefresh()
                        }
                    }
                )
            )
        }
    }

    override fun onPipStopped() {
        getPipCompatSession()?.hide()
    }

    /**
     * Each private dispatcher below logs first. It then notifies every PipEventListener from
     * getListeners() in order, and then the viewer event listener if one is set.
     */
    private fun pipBackPressed() {
        Logger.log(logTag, "$logTag > pipBackPressedEvent > ${viewerRequestInfo.toLogString()}")

        getListeners().forEach { it.onPipBackPressed() }
        getViewerEventListener()?.onInAppPipBackPressed()
    }

    private fun clickInAppPipPlay() {
        Logger.log(logTag, "$logTag > clickInAppPipPlayBtn > ${viewerRequestInfo.toLogString()}")

        getListeners().forEach { it.onClickInAppPipPlayBtn() }
        getViewerEventListener()?.onClickInAppPipPlayBtn()
    }

    private fun clickInAppPipClose() {
        Logger.log(logTag, "$logTag > clickInAppPipClose > ${viewerRequestInfo.toLogString()}")
        // Close and move clicks also send an analytics event, passing ClickLogger live, replay and
        // short clip variants of the event.
        ClickLogger.logClick(
            AnalyticsEvent.LIVE_LIVE_PIP_CLOSE,
            replayEvent = AnalyticsEvent.LIVE_LIVE_REPLAY_PIP_CLOSE,
            shortClipEvent = AnalyticsEvent.LIVE_SHORT_CLIP_PIP_CLOSE
        )

        getListeners().forEach { it.onClosePip() }
        getViewerEventListener()?.onClickInAppPipCloseBtn()
    }

    private fun clickInAppPipPause() {
        Logger.log(logTag, "$logTag > clickInAppPipPauseBtn > ${viewerRequestInfo.toLogString()}")

        getListeners().forEach { it.onClickInAppPipPauseBtn() }
        getViewerEventListener()?.onClickInAppPipPauseBtn()
    }

    private fun moveInAppPip() {
        Logger.log(logTag, "$logTag > moveInAppPip > ${viewerRequestInfo.toLogString()}")
        ClickLogger.logClick(
            AnalyticsEvent.LIVE_LIVE_PIP_MOVE,
            replayEvent = AnalyticsEvent.LIVE_LIVE_REPLAY_PIP_MOVE,
            shortClipEvent = AnalyticsEvent.LIVE_SHORT_CLIP_PIP_MOVE
        )

        getListeners().forEach { it.onMoveInAppPip() }
        getViewerEventListener()?.onMoveInAppPip()
    }

    private fun dispatchInAppPipModeChanged(pipMode: Boolean, transToOsPip: Boolean) {
        Logger.log(logTag, "$logTag > InAppPipEvent > pip:$pipMode > transToOsPip:$transToOsPip > ${viewerRequestInfo.toLogString()}")

        getListeners().forEach { it.onInAppPipModeChanged(pipMode, transToOsPip) }
        getViewerEventListener()?.onInAppPipModeChanged(pipMode, transToOsPip)
    }

    /**
     * Builds the player view's rectangle in window coordinates from its location and size. A view
     * at (40, 200) with width 360 and height 640 gives Rect(40, 200, 400, 840).
     */
    private fun getViewBounds(): Rect {
        val location = IntArray(2)
        endPrismPlayerView.getLocationInWindow(location)
        return Rect(
            location[0],
            location[1],
            location[0] + endPrismPlayerView.width,
            location[1] + endPrismPlayerView.height
        )
    }
}
