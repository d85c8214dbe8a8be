/*
 * Shows a floating in-app picture-in-picture window for a live or VOD viewer and passes its user
 * actions and playback state to an InAppPipListener. show() inflates the layout, binds the current
 * player and creates an InAppPipController, a FloatingPipController subclass that sizes, pads and
 * places the window and reacts to entrance, dismiss and layout events. The outer class listens to
 * both player and player-view events, and uses buffering, errors and broadcast status to toggle a
 * standby animation and a message panel. A player may be assigned before or after show(), but it
 * is bound only while pip mode is on. hidePip() closes the controller, unbinds the player and
 * reports that pip mode has ended.
 */
package com.navercorp.android.selective.livecommerceviewer.prismplayer.pip.compat

import android.animation.TimeInterpolator
import android.content.Context
import android.graphics.Point
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.animation.PathInterpolatorCompat
import com.airbnb.lottie.LottieAnimationView
import com.naver.prismplayer.player.PlayerError
import com.naver.prismplayer.player.PlayerListener
import com.naver.prismplayer.player.PrismPlayerApi
import com.naver.prismplayer.ui.PrismPlayerView
import com.naver.prismplayer.ui.extensions.resize
import com.naver.prismplayer.ui.listener.PlayerEventListener
import com.naver.prismplayer.ui.listener.ViewEvent
import com.naver.prismplayer.ui.pip.FloatingPipController
import com.naver.prismplayer.ui.pip.FloatingPipController.EntranceInfo
import com.naver.prismplayer.ui.utils.dpToPx
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkUiConfigsManager
import com.navercorp.android.selective.livecommerceviewer.data.common.model.BroadcastState
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerRequestInfo
import com.navercorp.android.selective.livecommerceviewer.prismplayer.background.BackgroundUiContext
import com.navercorp.android.selective.livecommerceviewer.prismplayer.loadForCalreDex
import com.navercorp.android.selective.livecommerceviewer.prismplayer.pip.manager.BasePipManager
import com.navercorp.android.selective.livecommerceviewer.tools.extension.dpToPx
import com.navercorp.android.selective.livecommerceviewer.tools.extension.setShowing
import com.navercorp.android.selective.livecommerceviewer.tools.extension.setVisible
import com.navercorp.android.selective.livecommerceviewer.tools.glide.loadAsBitmap
import com.navercorp.android.selective.livecommerceviewer.ui.common.prismuicustom.CalreDexCustomPipOverlayLayout
import kotlin.math.min
import logging.Logger
import res.R

@Suppress("TooManyFunctions")
class CalreDexInAppPip(
    val appContext: Context,
    private val requestInfo: CalreDexViewerRequestInfo,
    private val listener: InAppPipListener,
) : PlayerListener,
    PlayerEventListener {

    /**
     * Callbacks through which the window hands every user action and playback change back to its
     * owner; the window never restores, closes or stops playback by itself.
     */
    interface InAppPipListener {
        fun onRestoreRequested()
        fun onCloseRequested()
        fun onExpandRequested()
        fun onStopPip()
        fun onPipModeChanged(isPip: Boolean, isFromUser: Boolean)
        fun onPlaying()
        fun onPausedOrFinished()
    }

    /**
     * Inner class, so its overrides can read the outer playerView, overlayLayout and player and
     * call hidePip, detachPlayer and setPipMode directly.
     */
    private inner class InAppPipController(
        view: View,
    ) : FloatingPipController(appContext, view) {

        /**
         * Computed once at construction, so later changes to the config manager's padding do not
         * affect an existing window.
         */
        private val padding: Rect = createPadding()
        private val entranceAnimationSpec: Pair<Long, TimeInterpolator>? =
            100L to PathInterpolatorCompat.create(0.55f, 0.055f, 0.675f, 0.19f)

        private fun createPadding(): Rect {
            // Without a configured padding the window gets no padding at all, not a default.
            val inAppPadding = ShoppingLiveViewerSdkUiConfigsManager.inAppPipPadding ?: return Rect(0, 0, 0, 0)
            val inAppWindowBorder = dpToPx(8)

            return Rect().apply {
                // Each side is the configured padding minus dpToPx(8); a configured side smaller
                // than that value gives a negative inset.
                left = inAppPadding.left - inAppWindowBorder
                top = inAppPadding.top - inAppWindowBorder
                right = inAppPadding.right - inAppWindowBorder
                bottom = inAppPadding.bottom - inAppWindowBorder
            }
        }

        override fun getEntranceAnimation(): Pair<Long, TimeInterpolator>? = entranceAnimationSpec

        override fun getPadding(): Rect = padding

        /**
         * Portrait example, container 1080x1920 with ratio 0.5625: w = 648 and h = 648 / 0.5625 =
         * 1152; with ratio 1.78 the full width 1080 is used and h = 606.
         */
        override fun computeMaxSize(ratio: Float, outPoint: Point) {
            val w: Int
            val h: Int

            val screenWidth = getContainerWidth()
            val screenHeight = getContainerHeight()

            if (screenWidth < screenHeight) {
                w = if (ratio > 1.0f) screenWidth else (screenWidth * 0.6).toInt()
                h = (w / ratio).toInt()
            } else {
                // landscape: the height drives the size, keeping 74dp free
                h = ((screenHeight - 74.dpToPx(getContext())) *
                    if (ratio > 1.0f) 0.75 else 0.9).toInt()
                // Landscape example, container 1920x1080 where 74dp is 222px, ratio 0.5625: h =
                // (1080 - 222) * 0.9 = 772, w = 772 * 0.5625 = 434.
                w = (h * ratio).toInt()
            }

            outPoint.x = w
            outPoint.y = h
        }

        override fun computeMinSize(ratio: Float, outPoint: Point) {
            // Based on the shorter container side. Example: 1080x1920 with ratio 0.5625 gives x =
            // 1080 * 0.35 = 378 and y = 378 / 0.5625 = 672.
            val min = min(getContainerWidth(), getContainerHeight())

            outPoint.x = (min * if (ratio > 1.0f) 0.55 else 0.35).toInt()
            outPoint.y = (outPoint.x / ratio).toInt()
        }

        override fun getInitialBounds(): Rect {
            val point = getTargetSize()
            // Starts from the target size inside a copy of the container rect; copying keeps
            // getContainerRect() itself unchanged.
            return Rect(getContainerRect()).resize(point.x, point.y, 1f, 1f)
        }

        override fun cornerWindows(): MutableList<Rect> {
            // Square windows a quarter of the shorter container side, e.g. 270px for a 1080px-wide
            // portrait container; the four rects differ only in the 0f/1f pairs passed to resize.
            val width = (min(getContainerRect().width(), getContainerRect().height()) * 0.25f).toInt()
            return mutableListOf(
                Rect(getContainerRect()).resize(width, width, 0f, 0f),
                Rect(getContainerRect()).resize(width, width, 0f, 1f),
                Rect(getContainerRect()).resize(width, width, 1f, 0f),
                Rect(getContainerRect()).resize(width, width, 1f, 1f)
            )
        }

        /**
         * Pinch resizing and fling are both off, so the window size comes only from the computed
         * sizes and the scale limit below.
         */
        override fun isResizable(): Boolean = false

        override fun isFlingEnabled(): Boolean = false

        override fun getScaleLimit(): Float = 0.8f

        // half value only for a landscape container with a video ratio of at most 1
        private fun updateBackgroundDim(
            controller: InAppPipController,
            pip: CalreDexInAppPip,
        ) {
            val width = controller.getContainerWidth()
            val height = controller.getContainerHeight()
            // Example: a 1920x1080 container with video ratio 0.5625 gives 0.5; a 1080x1920
            // container gives 1.0 whatever the ratio.
            val dim = 1.0f.takeIf { width < height || controller.getVideoRatio() > 1.0f } ?: 0.5f

            (pip.playerView?.uiContext as? BackgroundUiContext)?.getDimValue()?.value = dim
        }

        override fun onLayoutChanged(x: Int, y: Int, width: Int, height: Int, scale: Float) {
            playerView?.setScaleBias(scale)

            // The dim is refreshed only when the window is at full scale, not at the intermediate
            // scales (down to 0.8) reached while it is being dragged.
            if (scale == 1f) {
                updateBackgroundDim(this, this@CalreDexInAppPip)
            }
        }

        override fun onEntranceChanged(entranceInfo: EntranceInfo) {
            when (entranceInfo.phase) {
                // When leaving starts, the overlay controls are hidden at once, so they do not
                // show during the exit animation.
                EntranceInfo.Phase.START -> {
                    if (entranceInfo.direction == EntranceInfo.Direction.OUT) {
                        overlayLayout?.hideControls(false)
                    }
                }
                EntranceInfo.Phase.FINISH -> {
                    playerView?.apply {
                        setBackgroundResource(R.drawable.bg_in_app_pip)

                        // Controllers are invalidated only when a player is assigned; with none
                        // there is nothing for them to reflect.
                        if (this@CalreDexInAppPip.player != null) {
                            overlayLayout?.invalidateControllers(false)
                        }
                    }

                    if (entranceInfo.direction == EntranceInfo.Direction.OUT) {
                        // Finishing an exit entrance tears the window down through the same path
                        // as an explicit hide.
                        hidePip()
                    }
                }
                else -> Unit
            }
        }

        override fun onDismissed(byUser: Boolean) {
            super.onDismissed(byUser)
            // A user dismissal fully detaches the controller and player, turns pip mode off
            // without marking it as user initiated, and asks the owner to close; other dismissals
            // only run the base behaviour.
            if (byUser) {
                detach()
                detachPlayer()
                setPipMode(false, false)
                requestClose()
            }
        }

        override fun onAction(rotation: Int, position: Int) {
            super.onAction(rotation, position)
            // Only rotation 1 is forwarded, as a restore request; the position argument is not
            // used here.
            if (rotation == 1) {
                listener.onRestoreRequested()
            }
        }
    }

    /**
     * Setting the same instance is ignored. The old player is detached before the field changes,
     * because detachPlayer() removes the listener from whatever player the field holds. A new
     * player is bound right away only in pip mode; otherwise show() binds it later.
     */
    var player: PrismPlayerApi? = null
        set(value) {
            if (field == value) return
            detachPlayer()
            field = value
            if (value == null) {
                Logger.i(TAG, "인앱 pip > setPlayer > null > ${requestInfo.toLogString()}")
                detachPlayer()
            } else {
                val isPipMode = pipMode
                Logger.i(TAG, "인앱 pip > setPlayer > not null > pipMode:$isPipMode > ${requestInfo.toLogString()}")
                if (isPipMode) {
                    attachPlayer()
                }
            }
        }
    /**
     * The view fields below stay null until show() runs, so each use of them is null-safe.
     */
    private var playerView: PrismPlayerView? = null
    private var standbyView: LottieAnimationView? = null
    private var overlayLayout: CalreDexCustomPipOverlayLayout? = null
    private var pipController: InAppPipController? = null
    private var entranceRect: Rect? = null
    private var pipView: View? = null
    /**
     * Set only by pausePlayer(), so resumeIfHidden() restarts only playback that this class paused
     * itself.
     */
    private var resumeAfterHide = false
    /**
     * Read only in show(), so an image URL received after show() does not update the window
     * already on screen.
     */
    private var standByImageUrl: String? = null
    /**
     * Kept so that show() can apply a status received before the window existed.
     */
    private var liveStatus: BroadcastState? = null
    /**
     * Changed only through setPipMode(), so the listener is notified of every change.
     */
    private var pipMode = false

    @Suppress("CyclomaticComplexMethod", "LongMethod")
    fun show(entranceRect: Rect) {
        this.playerView = LayoutInflater.from(appContext)
            .inflate(R.layout.layout_in_app_pip, null) as PrismPlayerView
        // Clips the player to its background outline, which onEntranceChanged later sets to the
        // in-app pip drawable.
        playerView!!.clipToOutline = true
        standbyView = playerView!!.findViewById<LottieAnimationView>(R.id.lottie_pip_loading)
        overlayLayout = playerView!!.findViewById(R.id.pip_overlay_layout)
        val pipContainer = playerView!!.findViewById<View>(R.id.layout_pip_container)!!
        // The close and stop buttons both hide the window first, then ask the owner to close or
        // stop.
        pipContainer.findViewById<ImageView>(R.id.iv_pip_standby)?.loadAsBitmap(standByImageUrl)
        pipContainer.findViewById<ImageView>(R.id.iv_pip_reload)?.setOnClickListener { listener.onExpandRequested() }
        pipContainer.findViewById<ImageView>(R.id.iv_pip_close)?.setOnClickListener {
            hidePip()
            requestClose()
        }
        pipContainer.findViewById<ImageView>(R.id.iv_pip_stop)?.setOnClickListener {
            hidePip()
            requestStop()
        }
        pipView = pipContainer
        playerView!!.uiContext.scaleMode.value = 2
        // Binds only when a player is already assigned; attachPlayer() returns early otherwise.
        attachPlayer()

        this.entranceRect = entranceRect

        pipController = InAppPipController(playerView as View).apply {
            setEntranceRect(entranceRect)
            // 0.5625 is 9 / 16, a portrait aspect ratio, set before the controller sizes the
            // window.
            setAspectRatio(0.5625f)
        }

        // With no player there are no player callbacks to drive the message panel, so the last
        // known broadcast status is shown instead.
        if (player == null) {
            liveStatus?.let { applyLiveStatus(it) }
        }

        // Pip mode is turned on last, after the views and the controller exist, and is reported as
        // not user initiated.
        setPipMode(true, false)
    }

    private fun applyLiveStatus(status: BroadcastState) {
        // Only TEMPORARY shows the reload button; statuses not listed here leave the panel as it
        // is.
        when (status) {
            BroadcastState.STANDBY, BroadcastState.NONE -> {
                showMessage(BasePipManager.defaultMessage(), true)
            }
            BroadcastState.TEMPORARY -> {
                showMessage(BasePipManager.temporaryMessage(), true, true)
            }
            BroadcastState.BLIND -> {
                showMessage(BasePipManager.blindMessage(), true)
            }
            else -> Unit
        }
    }

    /**
     * Always hides the standby animation first, then sets reload visibility and text; bg shows or
     * hides the whole panel, so onPlayStarted's ("", false) clears it.
     */
    private fun showMessage(text: String, bg: Boolean, showReload: Boolean = false) {
        setStandbyVisible(false)
        pipView?.findViewById<ImageView>(R.id.iv_pip_reload)
            ?.setVisible(showReload)

        (pipView?.findViewById<TextView>(R.id.tv_pip_message))
            ?.apply {
                this.text = text
            }

        pipView?.setVisible(bg)
    }

    private fun setStandbyVisible(visible: Boolean) {
        // The loading animation is shown only while the overlay is GONE; if overlayLayout is null
        // the comparison is false and the animation stays hidden.
        val showStandBy = visible && (overlayLayout?.visibility == View.GONE)
        standbyView?.setShowing(showStandBy)
    }

    private fun attachPlayer() {
        val player = player ?: return
        // Binds the view and registers this object for both view and player callbacks;
        // detachPlayer() undoes all three.
        playerView?.bindPlayer(player)
        playerView?.addEventListener(this@CalreDexInAppPip)
        player.addPlayerListener(this@CalreDexInAppPip)
    }

    private fun detachPlayer() {
        playerView?.unbindPlayer()
        playerView?.removeEventListener(this@CalreDexInAppPip)
        player?.removePlayerListener(this@CalreDexInAppPip)
    }

    private fun handlePlayerState() {
        // Maps the player's current state onto the two listener callbacks; a null player or any
        // other state reports nothing.
        when (player?.state) {
            PrismPlayerApi.PlayerState.PLAYING -> {
                listener.onPlaying()
            }
            PrismPlayerApi.PlayerState.PAUSED, PrismPlayerApi.PlayerState.FINISHED -> {
                listener.onPausedOrFinished()
            }
            else -> Unit
        }
    }

    private fun setPipMode(enabled: Boolean, show: Boolean) {
        pipMode = enabled
        listener.onPipModeChanged(enabled, show)
    }

    private fun requestClose() {
        listener.onCloseRequested()
    }

    private fun requestStop() {
        listener.onStopPip()
    }

    /**
     * pipController is cleared after close(), so a second call does not close it again. The
     * pipMode check means the listener hears about leaving pip mode only once.
     */
    fun hidePip(byUser: Boolean = false) {
        pipController?.let {
            it.close()
        }
        pipController = null
        detachPlayer()
        if (pipMode) {
            setPipMode(false, byUser)
        }
    }

    fun onLiveStatusReceived(status: BroadcastState) {
        Logger.i(TAG, "인앱 pip > onReceiveLiveStatus > status:$status > ${requestInfo.toLogString()}")
        liveStatus = status
        applyLiveStatus(status)
    }

    fun onStandByImageReceived(imageUrl: String) {
        Logger.i(TAG, "인앱 pip > onReceiveStandByInfo > imageUrl:$imageUrl > ${requestInfo.toLogString()}")
        standByImageUrl = imageUrl
    }

    fun showStandBy() {
        showMessage(BasePipManager.defaultMessage(), true)
    }

    fun resumeIfHidden() {
        // The flag is cleared before play(), so repeated calls resume at most once per pause.
        if (resumeAfterHide) {
            resumeAfterHide = false
            player?.play()
        }
    }

    fun pausePlayer() {
        // The flag is set only when a player exists, so pausing with no player leaves nothing to
        // resume.
        player?.run {
            pause()
            resumeAfterHide = true
        }
    }

    fun hide() {
        hidePip()
    }

    // region - override's

    override fun onViewEvent(viewEvent: ViewEvent) {
        // Type -11 reports the player state and may replay a finished VOD; -10 hides and requests
        // close; -1 hides and requests stop; all other types are ignored.
        when (viewEvent.type) {
            -11 -> {
                handlePlayerState()
                replayVodIfNeeded()
            }
            -10 -> {
                hidePip()
                requestClose()
            }
            -1 -> {
                hidePip()
                requestStop()
            }
            else -> Unit
        }
    }

    override fun onStateChanged(state: PrismPlayerApi.PlayerState) {
        Logger.i(TAG, "인앱 pip > onStateChanted > state:$state > ${requestInfo.toLogString()}")
        // The standby animation follows buffering: it is shown during initial and later buffering
        // and hidden in every other state.
        when (state) {
            PrismPlayerApi.PlayerState.INITIAL_BUFFERING,
            PrismPlayerApi.PlayerState.BUFFERING -> setStandbyVisible(true)
            else -> setStandbyVisible(false)
        }
    }

    override fun onPlayStarted() {
        Logger.i(TAG, "인앱 pip > onPlayStarted > ${requestInfo.toLogString()}")
        showMessage("", false)
    }

    override fun onError(error: PlayerError) {
        Logger.e(TAG, "인앱 pip > onError > message:${error.message} > ${requestInfo.toLogString()}", error)
        // Any player error shows the same message and reload button as a TEMPORARY broadcast
        // status.
        showMessage(BasePipManager.temporaryMessage(), true, true)
    }
    // endregion

    private fun replayVodIfNeeded() {
        // Live streams are never replayed. A VOD is reloaded from its current source and played,
        // but only once it has reached FINISHED.
        if (requestInfo.isLive) return
        val player = player ?: return
        val source = player.source ?: return

        if (player.state == PrismPlayerApi.PlayerState.FINISHED) {
            Logger.i(TAG, "인앱 pip > replayVodIfNeed > ${requestInfo.toLogString()}")
            player.loadForCalreDex(source)
            player.play()
        }
    }

    companion object {
        private val TAG = CalreDexInAppPip::class.java.simpleName
    }
}
