/*
 * Drives a picture-in-picture window for a shopping live, replay or short-clip viewer on top of a
 * PrismPlayerApi player and an overlay layout. Callers push broadcast state, clip status,
 * standby-player activity and the player in through the public methods; each update refreshes the
 * overlay (loading animation, message panel, standby thumbnail) and, while in PiP mode, the system
 * PiP action buttons. Button taps come back as same-package broadcasts caught by a receiver that
 * lives between onStart and onStop. Starting PiP is wrapped in a stored closure, so it can run at
 * once or be replayed 500 ms after onStart when markPipPendingIfPermitted was called earlier.
 */
package com.navercorp.android.selective.livecommerceviewer.prismplayer.pip.compat

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AppOpsManager
import android.app.PendingIntent
import android.app.PictureInPictureParams
import android.app.RemoteAction
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.drawable.Icon
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Rational
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.RemoteActionCompat

import shortclip.ClipStatus
import com.airbnb.lottie.LottieAnimationView
import com.naver.prismplayer.player.LiveLatencyMode
import com.naver.prismplayer.player.PlayerError
import com.naver.prismplayer.player.PlayerListener
import com.naver.prismplayer.player.PrismPlayerApi
import com.naver.prismplayer.player.PrismPlayerApi.PlayerState
import com.naver.prismplayer.scheduler.Scheduler
import com.naver.prismplayer.ui.pip.BasePipController
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkManager
import com.navercorp.android.selective.livecommerceviewer.data.common.model.BroadcastState
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerRequestInfo
import com.navercorp.android.selective.livecommerceviewer.prismplayer.getAspectRatio
import com.navercorp.android.selective.livecommerceviewer.prismplayer.loadForCalreDex
import com.navercorp.android.selective.livecommerceviewer.prismplayer.pip.manager.BasePipManager
import com.navercorp.android.selective.livecommerceviewer.tools.extension.setVisible
import com.navercorp.android.selective.livecommerceviewer.tools.glide.ThumbnailType
import com.navercorp.android.selective.livecommerceviewer.tools.glide.loadThumbnail
import io.reactivex.disposables.CompositeDisposable
import logging.Logger
import resource.R

/**
 * Registers itself as the player's PlayerListener while a player is set; the activity must forward
 * onStart and onStop so the receiver registration stays balanced.
 */
@SuppressLint("NewApi")
class PipController(
    private val activity: Activity,
    private val layoutOsPip: View,
    private val viewerRequestInfo: CalreDexViewerRequestInfo,
    private val listener: PipListener
) : PlayerListener {

    companion object {
        private val TAG: String = PipController::class.java.simpleName

        /**
         * Intent action and extra key shared by createRemoteAction and mediaControlReceiver; a
         * mismatch would make PiP buttons do nothing.
         */
        private const val ACTION_MEDIA_CONTROL = "media_control"
        private const val EXTRA_ACTION_TYPE = "extra_action_type"
        /**
         * The codes go by the action carried, not the icon: ACTION_PLAY rides on the pause-icon
         * button shown while playing and pauses, ACTION_PAUSE rides on the play-icon button and
         * plays.
         */
        private const val ACTION_PLAY = 1
        private const val ACTION_PAUSE = 2
        private const val ACTION_CLOSE = 3
        private const val ACTION_REPLAY = 4
    }

    /**
     * Holds the follow-up action refreshes scheduled after entering PiP; cleared by
     * setPlayer(null).
     */
    private val disposables = CompositeDisposable()
    /**
     * The overlay views are looked up on first use and the !! makes a missing id fail right then.
     */
    private val loadingViewLazy: LottieAnimationView by lazy {
        layoutOsPip.findViewById<LottieAnimationView>(R.id.view_loading)!!
    }
    private val nonePlayerViewLazy: ConstraintLayout by lazy {
        layoutOsPip.findViewById<ConstraintLayout>(R.id.view_none_player)!!
    }
    private val standbyImageLazy: ImageView by lazy {
        layoutOsPip.findViewById<ImageView>(R.id.iv_standby)!!
    }
    /**
     * Null when the service cast fails, in which case hasPipPermission reports no permission.
     */
    private val appOpsManagerLazy: AppOpsManager? by lazy {
        activity.getSystemService(Context.APP_OPS_SERVICE) as? AppOpsManager
    }
    /**
     * One builder is reused, so a source rect hint or aspect ratio set in startPip carries over
     * into later setPictureInPictureParams calls from updatePipActions.
     */
    private val pipBuilderLazy: PictureInPictureParams.Builder by lazy {
        PictureInPictureParams.Builder()
    }
    /**
     * Reused buffer filled by getGlobalVisibleRect just before entering PiP.
     */
    private val sourceRect = Rect()
    private val mainHandlerLazy: Handler by lazy {
        Handler(Looper.getMainLooper())
    }

    /**
     * Set by startPip; stays null if startPip was never called, making the delayed invoke in
     * onStart a no-op.
     */
    private var onPipStarted: (() -> Unit)? = null
    /**
     * True between onStop and the next onStart; onVisibilityChanged uses it to finish the activity
     * once the overlay is hidden.
     */
    private var isStopped: Boolean = false
    /**
     * Set by markPipPendingIfPermitted and consumed once by the next onStart.
     */
    private var pipStartPending: Boolean = false

    private val viewerEventListener: ShoppingLiveViewerSdkManager.CalreDexViewerEventListener?
        get() = ShoppingLiveViewerSdkManager.viewerEventListener

    /**
     * Last broadcast state pushed in; null until onViewerStatusChanged runs, which yields no live
     * actions.
     */
    private var viewerPlayState: BroadcastState? = null
    /**
     * When true, a standby broadcast keeps its standby player visible instead of the default
     * message.
     */
    private var isStandbyPlayerActive: Boolean = false
    private var playerStatus: ClipStatus? = null

    private var player: PrismPlayerApi? = null

    /**
     * Only handles intents with ACTION_MEDIA_CONTROL; a missing extra becomes 0, which matches no
     * branch in handleMediaAction.
     */
    private val mediaControlReceiver: BroadcastReceiver =
        object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent?) {
                if (intent == null || intent.action != ACTION_MEDIA_CONTROL) return
                val actionType = intent.getIntExtra(EXTRA_ACTION_TYPE, 0)

                handleMediaAction(actionType)
            }
        }

    /**
     * Wraps a platform RemoteAction whose PendingIntent broadcasts ACTION_MEDIA_CONTROL back to
     * this app with requestCode as the action type.
     */
    private fun createRemoteAction(
        context: Context,
        iconRes: Int,
        title: String,
        requestCode: Int,
        desc: String = "",
        mutable: Boolean = false
    ): RemoteActionCompat {
        // With mutable set, tint mode DST keeps the icon's own colours instead of letting the
        // system tint it.
        val icon = Icon.createWithResource(context, iconRes).also {
            if (mutable) {
                it.setTintMode(PorterDuff.Mode.DST)
            }
        }
        // setPackage limits delivery to this app's own receiver.
        val data = Intent(ACTION_MEDIA_CONTROL)
            .setPackage(context.packageName)
            .putExtra(EXTRA_ACTION_TYPE, requestCode)
        // requestCode doubles as the PendingIntent request code, so each action type gets its own
        // PendingIntent rather than one with overwritten extras.
        val pendingIntent =
            PendingIntent.getBroadcast(context, requestCode, data, PendingIntent.FLAG_IMMUTABLE)
        return RemoteActionCompat.createFromRemoteAction(RemoteAction(icon, title, desc, pendingIntent))
    }

    private fun setLoadingVisible(isVisible: Boolean) {
        // 일시정지 메시지 표시화면 일때는 로딩화면 비노출
        loadingViewLazy.setVisible(isVisible && nonePlayerViewLazy.visibility == View.GONE)
    }


    /**
     * Both buffering states show the animation and every other state hides it, still subject to
     * the message-panel check in setLoadingVisible.
     */
    private fun updateLoadingForState(playerState: PlayerState) {
        when (playerState) {
            PlayerState.INITIAL_BUFFERING -> {
                setLoadingVisible(true)
            }
            PlayerState.BUFFERING               -> {
                setLoadingVisible(true)
            }
            else                               -> {
                setLoadingVisible(false)
            }

        }
    }

    /**
     * Always hides the loading animation first; a null text keeps whatever message the TextView
     * already shows.
     */
    private fun showNonePlayerMessage(text: String?, visible: Boolean) {
        setLoadingVisible(false)
        if (text != null) {
            nonePlayerViewLazy.findViewById<TextView>(R.id.tv_none_player_message)?.text = text
        }
        nonePlayerViewLazy.setVisible(visible)
    }

    /**
     * LIVE and other states fall into the empty branch and leave the panel as it is; onPlayStarted
     * is what hides it.
     */
    private fun updateNonePlayerForState(broadcastState: BroadcastState) {
        when (broadcastState) {
            BroadcastState.NONE      -> {
                showNonePlayerMessage(BasePipManager.defaultMessage(), true)
            }
            BroadcastState.STANDBY   -> {
                // An active standby player is left visible instead of being covered by the
                // message.
                if (!isStandbyPlayerActive) {
                    showNonePlayerMessage(BasePipManager.defaultMessage(), true)
                }
            }
            BroadcastState.TEMPORARY -> {
                showNonePlayerMessage(BasePipManager.temporaryMessage(), true)
            }
            BroadcastState.BLIND     -> {
                showNonePlayerMessage(BasePipManager.blindMessage(), true)
            }
            else                     -> {}
        }
    }

    /**
     * Does nothing outside PiP mode, so actions are only pushed while the window exists; the
     * request type picks the builder, e.g. a live request in TEMPORARY state yields only the
     * refresh action.
     */
    private fun updatePipActions() {
        if(activity.isInPictureInPictureMode.not()) return

        val actions = when {
            viewerRequestInfo.isLive -> buildActions(player, viewerPlayState)
            viewerRequestInfo.isReplay       -> filterActionsForPlayer(player)
            viewerRequestInfo.isShortClip   -> filterActionsForPlayerLite(player)
            else                                   -> emptyList()
        }
        // Re-applies every parameter currently held by pipBuilderLazy, not just the actions.
        activity.setPictureInPictureParams(
            pipBuilderLazy.setActions(actions.map { it.toRemoteAction() }).build())
    }

    /**
     * RESTRICT reuses the not-opened message; other statuses leave the panel unchanged.
     */
    private fun updateNonePlayerForPlayerStatus(clipStatus: ClipStatus) {
        when (clipStatus) {
            ClipStatus.READY       -> showNonePlayerMessage(BasePipManager.readyMessage(), true)
            ClipStatus.NOT_OPENED  -> showNonePlayerMessage(BasePipManager.notOpenedMessage(), true)
            ClipStatus.RESTRICT    -> showNonePlayerMessage(BasePipManager.notOpenedMessage(), true)
            else                   -> {}
        }
    }

    /**
     * Yields at most one action: a pause-icon button while PLAYING, a play-icon one while PAUSED,
     * a replay one when FINISHED, and an empty list otherwise.
     */
    private fun buildActionsForState(player: PrismPlayerApi): List<RemoteActionCompat> {
        return ArrayList<RemoteActionCompat>().apply {
            when (player.state) {
                PrismPlayerApi.PlayerState.PLAYING  -> {
                    val remoteAction =
                        createRemoteAction(activity, R.drawable.ic_pip_pause, "정지", ACTION_PLAY)
                    add(remoteAction)
                }
                PrismPlayerApi.PlayerState.PAUSED   -> {
                    val remoteAction =
                        createRemoteAction(
                            activity,
                            R.drawable.ic_pip_play,
                            "재생",
                            ACTION_PAUSE
                        )
                    add(remoteAction)
                }
                PrismPlayerApi.PlayerState.FINISHED -> {
                    val remoteAction =
                        createRemoteAction(
                            activity,
                            R.drawable.ic_pip_play,
                            "리플레이",
                            ACTION_REPLAY
                        )
                    add(remoteAction)
                }
                else                                -> {}
            }
        }
    }


    // Permission for Picture-in-Picture mode (+ support older platforms)
    private fun hasPipPermission(): Boolean = when {
        // Android Q and above use unsafeCheckOpNoThrow, older platforms checkOpNoThrow; the elvis
        // binds before ==, so a missing AppOpsManager turns into MODE_ERRORED and the check is
        // false.
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q -> {
            appOpsManagerLazy?.unsafeCheckOpNoThrow(
                AppOpsManager.OPSTR_PICTURE_IN_PICTURE,
                android.os.Process.myUid(),
                activity.packageName
            ) ?: AppOpsManager.MODE_ERRORED == AppOpsManager.MODE_ALLOWED
        }
        else                                           -> {
            appOpsManagerLazy?.checkOpNoThrow(
                AppOpsManager.OPSTR_PICTURE_IN_PICTURE,
                android.os.Process.myUid(),
                activity.packageName
            ) ?: AppOpsManager.MODE_ERRORED == AppOpsManager.MODE_ALLOWED
        }
    }

    // 라이브 PiP 액션목록
    private fun buildActions(
        player: PrismPlayerApi?,
        broadCastState: BroadcastState?
    ): List<RemoteActionCompat> {
        // Branch order matters: standby and live states show play controls only when a player
        // exists, live also needs a latency mode other than LOW_LATENCY, and a TEMPORARY state
        // shows one refresh action built through BasePipController.createRemoteAction.
        val actions = when {
            broadCastState?.isStandby() == true && player != null -> {
                buildActionsForState(player).filterIndexed { index, _ ->
                    index < activity.maxNumPictureInPictureActions
                }
            }
            broadCastState?.isLive() == true && player != null &&
                    player.liveLatencyMode != LiveLatencyMode.LOW_LATENCY                            -> {
                buildActionsForState(player).filterIndexed { index, _ ->
                    index < activity.maxNumPictureInPictureActions
                }
            }
            // The refresh button carries ACTION_CLOSE, so tapping it calls listener.onClosePip.
            broadCastState?.isTemporary() == true                                  -> {
                listOf(
                    BasePipController.createRemoteAction(
                        activity,
                        R.drawable.ic_pip_refresh,
                        "리프레쉬",
                        ACTION_CLOSE
                    )
                )
            }
            else                                                          -> emptyList()
        }
        return actions
    }

    /**
     * Collapses the track's proportions to one of two fixed ratios; if getAspectRatio returns a
     * value above 1 the window is 16:9, otherwise 9:16, including when no player or video track is
     * set.
     */
    private fun buildAspectRatio(): Rational {
        val ratio = getAspectRatio(player?.videoTrack?.width, player?.videoTrack?.height)
        return if (ratio > 1f) {
            Rational(16, 9)
        } else {
            Rational(9, 16)
        }
    }

    /**
     * Keeps only as many actions as the activity reports in maxNumPictureInPictureActions; no
     * player means no actions.
     */
    private fun filterActionsForPlayer(player: PrismPlayerApi?): List<RemoteActionCompat> {
        val remoteActionCompats = when (player) {
            null -> {
                emptyList()
            }
            else -> {
                buildActionsForState(player).filterIndexed { index, _ ->
                    index < activity.maxNumPictureInPictureActions
                }
            }
        }
        return remoteActionCompats
    }

    /**
     * Used for short clips and works the same way as filterActionsForPlayer.
     */
    private fun filterActionsForPlayerLite(player: PrismPlayerApi?): List<RemoteActionCompat> {
        val remoteActionCompats = when (player) {
            null -> {
                emptyList()
            }
            else -> {
                buildActionsForState(player).filterIndexed { index, _ ->
                    index < activity.maxNumPictureInPictureActions
                }
            }
        }
        return remoteActionCompats
    }

    /**
     * Runs on the broadcast from a PiP button; the player calls do nothing when no player is set.
     */
    private fun handleMediaAction(actionType: Int) {
        when (actionType) {
            ACTION_PLAY -> {
                player?.pause()
                viewerEventListener?.onClickOsPipPauseBtn()
            }
            ACTION_PAUSE -> {
                player?.play()
                viewerEventListener?.onClickOsPipPlayBtn()
            }
            // Delegates to the owner through PipListener.
            ACTION_CLOSE -> {
                listener.onClosePip()
            }
            // Reloads the player's current source and plays from the start; it stops quietly if
            // there is no player or source.
            ACTION_REPLAY -> {
                val player = player ?: return
                val source = player.source ?: return
                player.loadForCalreDex(source)
                player.play()
            }
        }
    }

    // Public functions
    fun onVisibilityChanged(isVisible: Boolean) {
        // Finishing here closes the activity when the PiP overlay is hidden after onStop.
        layoutOsPip.setVisible(isVisible)
        if (!isVisible && isStopped) {
            activity.finish()
        }
    }

    /**
     * Starting PiP is deferred to the next onStart, and only when the app-op is allowed right now.
     */
    fun markPipPendingIfPermitted() {
        if (hasPipPermission()) {
            pipStartPending = true
        }
    }

    /**
     * Stores the state before updatePipActions so that buildActions sees the new state.
     */
    fun onViewerStatusChanged(status: BroadcastState) {
        viewerPlayState = status
        updatePipActions()
        updateNonePlayerForState(broadcastState = status)
    }

    fun onPlayerStatusChanged(status: ClipStatus) {
        playerStatus = status
        updateNonePlayerForPlayerStatus(clipStatus = status)
    }

    /**
     * enableCacheOnly asks the thumbnail loader to use cached images only.
     */
    fun loadThumbnail(url: String) {
        standbyImageLazy.loadThumbnail(
            model = url,
            enableCacheOnly = true,
            thumbnailType = ThumbnailType.THUMBNAIL
        )
    }

    fun onStandbyActiveChanged(isActive: Boolean) {
        Logger.d(TAG, TAG + " > onReceiveStandbyPlayerActiveInfo isActive:" + isActive + " > " + viewerRequestInfo.toLogString())
        isStandbyPlayerActive = isActive
        // Only matters in standby: the default message is shown while the standby player is
        // inactive and hidden while it is active.
        viewerPlayState?.takeIf { it.isStandby() }?.let {
            showNonePlayerMessage(BasePipManager.defaultMessage(), !isActive)
        }
    }

    /**
     * Android 13 and above need an explicit export flag; NOT_EXPORTED keeps other apps from
     * sending media-control broadcasts.
     */
    fun onStart() {
        isStopped = false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(
                mediaControlReceiver,
                IntentFilter(ACTION_MEDIA_CONTROL),
                Context.RECEIVER_NOT_EXPORTED
            )
        } else {
            activity.registerReceiver(mediaControlReceiver, IntentFilter(ACTION_MEDIA_CONTROL))
        }
        // Replays the last start closure 500 ms later; onStop removes the callback if the activity
        // stops first.
        if (pipStartPending) {
            mainHandlerLazy.postDelayed({
                onPipStarted?.invoke()
            }, 500)
            pipStartPending = false
        }
    }

    /**
     * Must follow a matching onStart, since unregisterReceiver on a receiver that is not
     * registered throws.
     */
    fun onStop() {
        isStopped = true
        activity.unregisterReceiver(mediaControlReceiver)
        mainHandlerLazy.removeCallbacksAndMessages(null)
    }

    /**
     * Clears scheduled refreshes on null before the equality check, so setPlayer(null) twice still
     * clears them.
     */
    fun setPlayer(player: PrismPlayerApi?) {
        if(player == null) {
            disposables.clear()
        }
        if (this.player == player) {
            return
        }
        // Moves this listener from the old player to the new one so only one player calls back
        // here.
        this.player?.removePlayerListener(this)
        this.player = player
        player?.addPlayerListener(this)
        updatePipActions()
    }

    /**
     * onError gets NO_SYSTEM_FEATURE when the device lacks PiP, NO_PERMISSION when the app-op is
     * denied, and ERROR when entering fails or throws; onSuccess runs only when
     * enterPictureInPictureMode returns true.
     */
    fun startPip(
        targetView: View,
        onSuccess: () -> Unit,
        onError: (PipError) -> Unit
    ) {
        if (!hasPipSystemFeature()) {
            Logger.w(TAG, TAG + " > starPip > no hasPipSystemFeature")
            onError(PipError.NO_SYSTEM_FEATURE)
            return
        }

        // Stored, not just run, so onStart can replay the same start with the same view and
        // callbacks.
        onPipStarted = {
            val result: Boolean
            try {
                // The view's visible bounds become the source rect hint for the enter animation.
                targetView.getGlobalVisibleRect(sourceRect)
                result = activity.enterPictureInPictureMode(
                    pipBuilderLazy.setSourceRectHint(sourceRect)
                        .setAspectRatio(buildAspectRatio()).build()
                )
                Logger.d(TAG, TAG + " > startPip() > success:" + result)
                if (result) {
                    onSuccess.invoke()
                    // Refreshes the actions twice after entry through Scheduler with delays 1 and
                    // 2, each cancellable through disposables.
                    disposables.addAll(
                        Scheduler.schedule(1) {
                            updatePipActions()
                        },
                        Scheduler.schedule(2) {
                            updatePipActions()
                        },
                    )
                } else {
                    onError.invoke(PipError.ERROR)
                }
            } catch (e: Throwable) {
                Logger.e(TAG, TAG + " > startPip() > error => " + e.message, e)
                // PipError constants are singletons, so the throwable stored here is shared by
                // every holder of ERROR until it is set again.
                PipError.ERROR.error = e
                onError.invoke(PipError.ERROR)
            }
        }

        if (hasPipPermission()) {
            onPipStarted?.invoke()
        } else {
            Logger.d(TAG, TAG + " > starPip > no permission")
            onError(PipError.NO_PERMISSION)
        }
    }

    /**
     * Only live requests show a message on player errors: the default one while the standby player
     * is active, the temporary one otherwise.
     */
    override fun onError(e: PlayerError) {
        Logger.e(TAG, TAG + " > onError > isStandbyPlayerActive:" + isStandbyPlayerActive + " > message:" + e.message + " > " + viewerRequestInfo.toLogString(), e)
        if (viewerRequestInfo.isLive) {
            if (isStandbyPlayerActive) {
                showNonePlayerMessage(BasePipManager.defaultMessage(), true)
            } else {
                showNonePlayerMessage(BasePipManager.temporaryMessage(), true)
            }
        }
    }

    override fun onPlayStarted() {
        Logger.d(TAG, TAG + " > onPlayStarted > " + viewerRequestInfo.toLogString())
        // Hides the message panel but keeps its last text.
        showNonePlayerMessage(null, false)
    }

    override fun onStateChanged(state: PlayerState) {
        // Outside PiP mode neither the actions nor the loading animation follow player state
        // changes.
        if(activity.isInPictureInPictureMode.not()) return
        updatePipActions()
        updateLoadingForState(state)
    }

    fun getPlayer(): PrismPlayerApi? {
        return player
    }

    /**
     * FIT_CENTER shows the whole standby image; CENTER_CROP fills the view and may cut edges.
     */
    fun setScaleFit(isScaleFit: Boolean) {
        standbyImageLazy.scaleType =
            if (isScaleFit) {
                ImageView.ScaleType.FIT_CENTER
            } else {
                ImageView.ScaleType.CENTER_CROP
            }
    }

    fun showRestrictedMessage() {
        showNonePlayerMessage(BasePipManager.restrictedMessage(), true)
    }


    /**
     * A missing PackageManager counts as no PiP support.
     */
    private fun hasPipSystemFeature(): Boolean {
        return activity.packageManager?.hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)
            ?: false
    }


    /**
     * error is a var on the enum, so it is shared state rather than a per-call value.
     */
    enum class PipError(var error: Throwable? = null) {
        NO_SYSTEM_FEATURE,
        NO_PERMISSION,
        ERROR
    }

    /**
     * Receives the ACTION_CLOSE tap from the PiP refresh button.
     */
    interface PipListener {
        fun onClosePip()
    }
}
