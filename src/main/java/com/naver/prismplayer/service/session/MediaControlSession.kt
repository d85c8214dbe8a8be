/*
 * Binds the player that holds focus in PlayerHandle.FOCUS_MANAGER to an Android media session and
 * a foreground notification, and leaves the notification contents and the handling of each action
 * to subclasses. isForegroundCapable calls initMediaSession and then registerActionReceiver.
 * Together they create the PlayerMediaController, bind the focused player, start the notification
 * and register a receiver for notification button broadcasts. Commands reach handleAction by four
 * routes: media-session callbacks mapped back from PlaybackStateCompat flags, media button key
 * events, those broadcasts, and onCommand. Player state, timeline and live progress events refresh
 * the playback state and rebuild the notification from controlInfo. A focus change rebinds the
 * player or deactivates the session, and release tears everything down.
 */
package com.naver.prismplayer.service.session

import android.app.Notification
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.KeyEvent

import androidx.annotation.MainThread
import androidx.core.app.NotificationManagerCompat

import com.naver.prismplayer.MediaDimension
import com.naver.prismplayer.MediaText
import com.naver.prismplayer.MultiTrack
import com.naver.prismplayer.live.LiveStatus
import com.naver.prismplayer.logger.Logger
import com.naver.prismplayer.metadata.MetadataEntry
import com.naver.prismplayer.player.LiveLatencyMode
import com.naver.prismplayer.player.PlaybackParams
import com.naver.prismplayer.player.PlayerError
import com.naver.prismplayer.player.PlayerListener as PlayerEventListener
import com.naver.prismplayer.player.PlayerHandle
import com.naver.prismplayer.player.PrismPlayerApi as PrismPlayer
import com.naver.prismplayer.player.quality.AudioTrack
import com.naver.prismplayer.player.quality.LegacyVideoTrack
import com.naver.prismplayer.player.quality.VideoTrack2
import com.naver.prismplayer.service.PlaybackService
import com.naver.prismplayer.service.getActionNameOf
import com.naver.prismplayer.service.mediasession.MetaDataInfo
import com.naver.prismplayer.service.mediasession.PlaybackStateController
import com.naver.prismplayer.service.mediasession.PlayerMediaController
import com.naver.prismplayer.videoadvertise.AdEvent

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposables

/**
 * The tag is passed to the MediaSessionCompat constructor and defaults to the class's own TAG.
 */
abstract class MediaControlSession @JvmOverloads constructor(
        service: PlaybackService,
        sessionId: Int,
        tag: String = TAG
) : PlaybackService.Session(service, sessionId), PlayerEventListener {
    companion object {
        private const val TAG = "MediaControlSession"
        /**
         * onCommand treats only this command value as a control action and reads the action id
         * from EXTRA_ACTION_KEY in its args.
         */
        const val CONTROL_ACTION_TYPE = 19
        const val EXTRA_ACTION_KEY = "com.naver.prismplayer.service.session.MediaControlSession.ExtraActionKey"
    }

    /**
     * Snapshot that a subclass builds on demand. invalidateNotification compares notificationId
     * with foregroundId to decide between restarting the foreground notification and reposting it.
     */
    data class MediaControlInfo(
            val notificationId: Int,
            val notification: Notification,
            val actions: List<Action>,
            val metaData: MetaDataInfo?
    )

    private val mediaSessionLazy = lazy { MediaSessionCompat(service, tag) }

    protected val mediaSession: MediaSessionCompat
        get() = mediaSessionLazy.value

    open val playbackStateController = PlaybackStateController(
            service, mediaSession.sessionToken, true
    )

    /**
     * Null until initMediaSession runs and again after releaseSession. Every use goes through a
     * safe call, so those calls do nothing while it is null.
     */
    private var mediaSessionController: PlayerMediaController? = null

    /**
     * Changed only by bindPlayer, which also moves this object's player listener and the
     * controller's player binding.
     */
    protected var currentPlayer: PrismPlayer? = null
        private set

    protected var playerHolder: PlayerHandle? = null

    // Action id -> PlaybackStateCompat action flag
    open val actionFlags: Map<Int, Long> = mapOf(
            1 to PlaybackStateCompat.ACTION_PLAY,
            2 to PlaybackStateCompat.ACTION_PAUSE,
            3 to PlaybackStateCompat.ACTION_PLAY_PAUSE,
            5 to PlaybackStateCompat.ACTION_SKIP_TO_NEXT,
            4 to PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS,
            6 to PlaybackStateCompat.ACTION_FAST_FORWARD,
            7 to PlaybackStateCompat.ACTION_REWIND,
            8 to PlaybackStateCompat.ACTION_SEEK_TO
    )

    /**
     * Types of the current controlInfo actions, refreshed by invalidateNotification and
     * registerActionReceiver. onHandleMediaButton reads it to choose between the play/pause toggle
     * and separate play or pause ids.
     */
    private var enabledActionIds: List<Int> = emptyList()

    /**
     * Holds the action receiver's unregistration. clear() disposes it, which unregisters the
     * receiver, and runs in deactivate and releaseSession.
     */
    private val disposables = CompositeDisposable()

    /**
     * Registered on FOCUS_MANAGER by initMediaSession and removed by releaseSession.
     */
    private val playerListener = object : PlayerHandle.GroupListener {
        override fun onRangeChanged(oldPriority: Int, newPriority: Int) {
            super.onRangeChanged(oldPriority, newPriority)
            // Acts only when the range really changed. A focused handle with a player is attached.
            // A focused handle without a player is ignored. When no handle has focus, the session
            // deactivates.
            if (oldPriority != newPriority) {
                val focusedPlayer = PlayerHandle.FOCUS_MANAGER.focusedPlayer
                if (focusedPlayer != null) {
                    val player = focusedPlayer.player
                    if (player != null) {
                        attachPlayer(player, oldPriority, newPriority)
                    }
                } else {
                    deactivate()
                }
            }
        }
    }

    /**
     * When this is null, invalidateNotification and registerActionReceiver do nothing.
     */
    protected abstract val controlInfo: MediaControlInfo?

    /**
     * [MediaSessionCompat.Callback]
     * [PlaybackService.Session.onCommand]
     * [PlayerMediaController.setCommandHandler]의 콜백에서 호출되는 함수입니다.
     *
     * 액션 별 처리를 위해 [Action.actionId] 이 상수를 활용하여 [when] 분기 별 구현해주시면 됩니다.
     *
     * @return [when] 분기에서 잡힌 경우(true), [else]인 경우 (false)를 반환하시면 됩니다.
     */
    protected abstract fun handleAction(
            actionId: Int,
            extras: Bundle?
    ): Boolean

    /**
     * releaseSession runs first, so repeated calls do not register the focus listener twice or
     * keep the old controller. It also resets currentPlayer to null, so the bindPlayer below
     * passes its inequality check.
     */
    protected fun initMediaSession() {
        releaseSession()
        // With no launch intent the chain yields null, and also still runs, so setSessionActivity
        // receives null.
        service.packageManager?.getLaunchIntentForPackage(service.packageName)?.let { launchIntent ->
            PendingIntent.getActivity(
                    service,
                    0,
                    launchIntent,
                    PendingIntent.FLAG_IMMUTABLE
            )
        }.also {
            mediaSession.setSessionActivity(it)
        }
        // The controller is created before the focused player is bound, so bindPlayer can hand
        // that player to it.
        mediaSessionController = PlayerMediaController(service, mediaSession).apply {
            commandHandler = ::onHandleControlAction
            mediaButtonHandler = ::onHandleMediaButton
        }

        val playerHandle = PlayerHandle.FOCUS_MANAGER
        playerHandle.focusedPlayer?.apply {
            player?.let { player ->
                bindPlayer(player)
                this@MediaControlSession.playerHolder = playerHandle.focusedPlayer
            }
        }
        playerHandle.addListener(playerListener)
    }

    /**
     * PLAYING and BUFFERING report playing, any other state reports stopped, and with no player
     * nothing is reported.
     */
    open fun updatePlaybackState() {
        when(currentPlayer?.state) {
            PrismPlayer.PlayerState.PLAYING,
            PrismPlayer.PlayerState.BUFFERING -> playbackStateController.setPlaying()
            null -> Unit
            else -> playbackStateController.setStopped()
        }
    }

    @JvmOverloads
    protected fun invalidateNotification(reason: String = "") {
        Logger.e(TAG, "invalidateNotification: `$reason`")
        controlInfo?.also { controlInfo ->
            enabledActionIds = controlInfo.actions.map { it.type }
            mediaSessionController?.playbackActions = controlInfo.actions.toPlaybackStateAction()
            mediaSessionController?.setMetadata(controlInfo.metaData)
            if (foregroundId != controlInfo.notificationId) {
                foregroundId?.also { cancelNotification(it) }
                stopForegroundNotification(false)
                startForegroundNotification(controlInfo.notificationId, controlInfo.notification)
            } else {
                updateNotification(controlInfo.notification)
            }
        }
    }

    /**
     * Called from playerListener when focus moves. It binds the player and records the focused
     * handle, then refreshes the playback state and the notification.
     */
    open fun attachPlayer(player: PrismPlayer, oldPriority: Int, newPriority: Int) {
        bindPlayer(player)
        playerHolder = PlayerHandle.FOCUS_MANAGER.focusedPlayer
        updatePlaybackState()
        invalidateNotification("Attaching Player")
    }

    /**
     * Maps the flag back to an action id, so ACTION_PAUSE becomes 2 and is passed as
     * handleAction(2, args). A flag with no id in actionFlags returns false without calling
     * handleAction.
     */
    open fun onHandleControlAction(
            player: PrismPlayer?,
            actionFlag: Long,
            args: Bundle?
    ): Boolean {
        val actionId = actionIdsByFlag()[actionFlag]
        if (actionId != null && handleAction(actionId, args)) {
            return true
        }
        return false
    }

    open fun onHandleMediaButton(
            player: PrismPlayer?,
            mediaButtonEvent: Intent
    ): Boolean {
        val keyEvent = mediaButtonEvent.getParcelableExtra(Intent.EXTRA_KEY_EVENT) as KeyEvent?
        return if (keyEvent != null) {
            val action = keyEvent.action
            val keyCode = keyEvent.keyCode
            Logger.e(TAG, "onHandleMediaButton : keycode = $keyCode action = $action")
            // Only key-down is handled, and key-up returns false, so each press triggers one
            // action.
            if (action == KeyEvent.ACTION_DOWN) {
                // Key code -> action id (see actionFlags), 999 when not handled
                val actionId: Int = when (keyCode) {
                    KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE -> 3
                    KeyEvent.KEYCODE_MEDIA_NEXT -> 5
                    KeyEvent.KEYCODE_MEDIA_PREVIOUS -> 4
                    KeyEvent.KEYCODE_MEDIA_REWIND -> 7
                    KeyEvent.KEYCODE_MEDIA_FAST_FORWARD -> 6
                    // When the current actions include type 3, PLAY and PAUSE keys both map to
                    // that toggle. With actions [3, 5], for example, PLAY gives 3. Without type 3
                    // they give 1 or 2.
                    KeyEvent.KEYCODE_MEDIA_PLAY ->
                        if (3 in enabledActionIds) 3
                        else 1
                    KeyEvent.KEYCODE_MEDIA_PAUSE ->
                        if (3 in enabledActionIds) 3
                        else 2
                    else -> 999
                }
                // Unmapped keys still reach handleAction with 999, and its result becomes this
                // method's result.
                handleAction(
                        actionId,
                        null
                )
            } else {
                false
            }
        } else {
            false
        }
    }

    /**
     * Unbinds the player, clears the disposables (which unregisters the action receiver) and stops
     * the session only if it owns a foreground id. The focus listener stays registered, so a later
     * range change can attach a player again.
     */
    open fun deactivate() {
        bindPlayer(null)
        playerHolder = null
        disposables.clear()
        if (hasForegroundId) {
            stopSelfSession()
        }
    }

    /**
     * Detaches the player before dropping the controller, reports stopped and removes the focus
     * listener. This is the shared teardown for initMediaSession and release.
     */
    protected fun releaseSession() {
        mediaSessionController?.mediaButtonHandler = null
        bindPlayer(null)
        mediaSessionController = null
        playbackStateController.setStopped()
        PlayerHandle.FOCUS_MANAGER.removeListener(playerListener)
        disposables.clear()
    }

    /**
     * Binding the same player again does nothing. Otherwise this object's listener moves from the
     * old player to the new one, and the controller is attached or detached to match.
     */
    protected fun bindPlayer(player: PrismPlayer?) {
        if (currentPlayer != player) {
            currentPlayer?.removePlayerListener(this)
            player?.addPlayerListener(this)
            if (player != null) {
                mediaSessionController?.attachPlayer(player)
            } else {
                mediaSessionController?.detachPlayer()
            }
            currentPlayer = player
        }
    }

    /**
     * Each action adds an intent action built from its class's canonical name and its title. The
     * receiver then reads the action type from the "__ACTION_TYPE__" extra. Even with no actions,
     * the metadata is set and the foreground notification is started.
     */
    protected fun registerActionReceiver() {
        controlInfo?.also { controlInfo ->
            if (controlInfo.actions.isNotEmpty()) {
                enabledActionIds = controlInfo.actions.map { it.type }
                mediaSessionController?.playbackActions = controlInfo.actions.toPlaybackStateAction()
                val filter = IntentFilter().apply {
                    controlInfo.actions.forEach { action ->
                        addAction("ACTION_${action::class.java.canonicalName}.${action.title}")
                    }
                }
                // The actions are this app's own broadcasts; API 33+ wants that said.
                if (Build.VERSION.SDK_INT >= 33) {
                    // On API 33 and above the receiver is registered as not exported.
                    appContext.registerReceiver(actionReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
                } else {
                    appContext.registerReceiver(actionReceiver, filter)
                }
                // The unregistration is kept in disposables so that deactivate or releaseSession
                // removes the receiver.
                disposables.add(Disposables.fromAction {
                    appContext.unregisterReceiver(actionReceiver)
                })
            }
            mediaSessionController?.setMetadata(controlInfo.metaData)
            startForegroundNotification(controlInfo.notificationId, controlInfo.notification)
        }
    }

    /**
     * Rebuilt on every call, so a subclass override of actionFlags is honoured. If two ids share a
     * flag, associate keeps the last one.
     */
    private fun actionIdsByFlag(): Map<Long, Int> {
        return actionFlags.entries.associate { entry -> entry.value to entry.key }
    }

    /**
     * ORs together the flags of enabled actions whose type is in actionFlags. Enabled types 1 and
     * 2 give ACTION_PLAY or ACTION_PAUSE. Disabled actions and unmapped types add nothing, and an
     * empty list gives 0.
     */
    protected fun List<Action>.toPlaybackStateAction(): Long = asSequence()
            .filter(Action::isEnabled)
            .mapNotNull { action -> actionFlags[action.type] }
            .fold(0L) { accFlag, actionFlag -> accFlag or actionFlag }

    /**
     * A broadcast without the type extra yields 999, which is logged and then skipped.
     */
    private val actionReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            intent ?: return
            val action = intent.getIntExtra("__ACTION_TYPE__", 999)
            Logger.z(TAG, "Action Broadcast: ${intent.action} type=${getActionNameOf(action)}")
            if (action != 999) {
                handleAction(action, null)
            }
        }
    }

    /**
     * Does nothing without a foreground id. runCatching swallows any exception from notify.
     */
    protected fun updateNotification(notification: Notification) {
        foregroundId?.let {
            runCatching { NotificationManagerCompat.from(appContext).notify(it, notification) }
        }
    }

    /**
     * The session must exist before registerActionReceiver sets playback actions and metadata on
     * the controller. The method always returns true.
     */
    override fun isForegroundCapable(): Boolean {
        initMediaSession()
        registerActionReceiver()
        return true
    }

    @MainThread
    override fun onCommand(command: Int, args: Bundle?) {
        when (command) {
            CONTROL_ACTION_TYPE -> {
                val actionId = args?.getInt(EXTRA_ACTION_KEY) ?: 999
                if (actionId != 999) {
                    handleAction(
                            actionId,
                            null
                    )
                }
            }
        }
    }

    /**
     * Cancels the current foreground notification before stopping the foreground. The media
     * session is released only if it was ever created.
     */
    override fun release(flag: Long, args: Bundle?) {
        releaseSession()
        cancelNotification()
        stopForegroundNotification()
        if (mediaSessionLazy.isInitialized()) {
            mediaSession.release()
        }
    }

    /**
     * This override and the ones that follow call the listener defaults unless noted otherwise.
     */
    override fun onAdEvent(event: AdEvent) {
        super.onAdEvent(event)
    }

    override fun onAudioFocusChange(focusChange: Int) {
        super<PlayerEventListener>.onAudioFocusChange(focusChange)
    }

    override fun onAudioSessionId(sessionId: Int) {
        super<PlayerEventListener>.onAudioSessionId(sessionId)
    }

    override fun onAudioTrackChanged(audioTrack: AudioTrack) {
        super<PlayerEventListener>.onAudioTrackChanged(audioTrack)
    }

    override fun onCueText(text: String) {
        super<PlayerEventListener>.onCueText(text)
    }

    override fun onDimensionChanged(dimension: MediaDimension) {
        super<PlayerEventListener>.onDimensionChanged(dimension)
    }

    override fun onError(e: PlayerError) {
        super<PlayerEventListener>.onError(e)
    }

    override fun onLiveLatencyChanged(liveLatencyMode: LiveLatencyMode, hint: String) {
        super<PlayerEventListener>.onLiveLatencyChanged(liveLatencyMode, hint)
    }

    override fun onLiveMetadataChanged(metadata: Any) {
        super<PlayerEventListener>.onLiveMetadataChanged(metadata)
    }

    override fun onLiveStatusChanged(status: LiveStatus, oldStatus: LiveStatus?) {
        super<PlayerEventListener>.onLiveStatusChanged(status, oldStatus)
    }

    override fun onLoaded() {
        super<PlayerEventListener>.onLoaded()
    }

    override fun onMediaTextChanged(mediaText: MediaText?) {
        super<PlayerEventListener>.onMediaTextChanged(mediaText)
    }

    override fun onMetadataChanged(metadata: List<MetadataEntry>) {
        super<PlayerEventListener>.onMetadataChanged(metadata)
    }

    override fun onMultiTrackChanged(multiTrack: MultiTrack) {
        super<PlayerEventListener>.onMultiTrackChanged(multiTrack)
    }

    override fun onPlayStarted() {
        super<PlayerEventListener>.onPlayStarted()
    }

    override fun onPlaybackParamsChanged(params: PlaybackParams, previousParams: PlaybackParams) {
        super<PlayerEventListener>.onPlaybackParamsChanged(params, previousParams)
    }

    override fun onPlaybackSpeedChanged(speed: Int) {
        super<PlayerEventListener>.onPlaybackSpeedChanged(speed)
    }

    override fun onPrivateEvent(action: String, ext: Any?) {
        super<PlayerEventListener>.onPrivateEvent(action, ext)
    }

    /**
     * Only live media reposts the notification on each progress tick. Other media ignore progress
     * here, and the default is not called.
     */
    override fun onProgress(position: Long, duration: Long, bufferPercentage: Long) {
        if (currentPlayer?.media?.mediaMeta?.isLive == true) {
            invalidateNotification("Progress")
        }
    }

    override fun onRenderedFirstFrame() {
        super<PlayerEventListener>.onRenderedFirstFrame()
    }

    override fun onSeekFinished(progress: Long, userAction: Boolean) {
        super<PlayerEventListener>.onSeekFinished(progress, userAction)
    }

    override fun onSeekStarted(progress: Long, duration: Long, userAction: Boolean) {
        super<PlayerEventListener>.onSeekStarted(progress, duration, userAction)
    }

    /**
     * Refreshes the playback state before rebuilding the notification, so both reflect the new
     * state.
     */
    override fun onStateChanged(state: PrismPlayer.PlayerState) {
        updatePlaybackState()
        invalidateNotification("timeline changed")
    }

    /**
     * Timeline changes refresh the playback state and the notification the same way as state
     * changes.
     */
    override fun onTimelineChanged(source: Boolean) {
        updatePlaybackState()
        invalidateNotification("timeline changed")
    }

    @Deprecated("use [onVideoTrackChanged]")
    override fun onVideoQualityChanged(videoQuality: LegacyVideoTrack) {
        super<PlayerEventListener>.onVideoQualityChanged(videoQuality)
    }

    override fun onVideoSizeChanged(
            width: Int,
            height: Int,
            unappliedRotationDegrees: Int,
            pixelWidthHeightRatio: Float
    ) {
        super<PlayerEventListener>.onVideoSizeChanged(
                width,
                height,
                unappliedRotationDegrees,
                pixelWidthHeightRatio
        )
    }

    override fun onVideoTrackChanged(videoTrack: VideoTrack2) {
        super.onVideoTrackChanged(videoTrack)
    }

    @JvmOverloads
    protected fun cancelNotification(id: Int? = foregroundId) {
        id?.let {
            runCatching { NotificationManagerCompat.from(appContext).cancel(it) }
        }
    }
}
