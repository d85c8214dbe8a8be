/*
 * Shows a looping standby video inside the given container. startPlayback adds a fresh VideoView
 * at the bottom of the container and gets a player from CalreDexPrismPlayerManager. It attaches
 * every registered listener, loads media when the player is not yet loaded, and plays.
 * stopPlayback undoes those steps and releases the player, while onPipStarted detaches the player
 * and hands it back to CalreDexPrismPlayerManager instead of releasing it. Lifecycle callbacks
 * pause on stop and resume on start through the suspended flag, and volume follows exposureRatio
 * and the shared mute state.
 */
package com.navercorp.android.selective.livecommerceviewer.prismplayer

import android.view.ViewGroup
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.naver.prismplayer.MediaSource
import com.naver.prismplayer.player.PlayerError
import com.naver.prismplayer.player.PlayerListener
import com.naver.prismplayer.player.PrismPlayerApi
import com.naver.prismplayer.video.VideoView
import com.navercorp.android.selective.livecommerceviewer.data.common.model.PlaybackInfo
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerRequestInfo
import com.navercorp.android.selective.livecommerceviewer.prismplayer.pip.manager.PipEventListener
import com.navercorp.android.selective.livecommerceviewer.prismplayer.pip.overlaypip.OverlayPipBackInfoHolder
import com.navercorp.android.selective.livecommerceviewer.tools.extension.hideView
import com.navercorp.android.selective.livecommerceviewer.tools.extension.showView
import com.navercorp.android.selective.livecommerceviewer.ui.common.pager.PagerHelper
import logging.Logger

class CalreDexPrismStandbyPlayerManager(
    private val viewStandby: ViewGroup,
    private val viewerRequestInfo: CalreDexViewerRequestInfo,
) : DefaultLifecycleObserver,
    PipEventListener,
    PlayerListener {

    private var player: PrismPlayerApi? = null
    /**
     * Set only when onStop actually paused a player, so onStart resumes playback only in that case
     * and not after a stop with no player.
     */
    private var suspended: Boolean = false
    private var videoView: VideoView? = null
    /**
     * Attached to each player in startPlayback and removed in stopPlayback and onPipStarted; a
     * listener added later is not attached to the player already running.
     */
    private val eventListenerList: ArrayList<PlayerListener> = arrayListOf()

    /**
     * 현재 재생 정보
     */
    var playerInfo: PlaybackInfo? = null

    /**
     * 플레이어 이벤트 리스너
     */
    var playerManagerListener: PlayerEventListener? = null

    /**
     * Repeated values are ignored; a ratio PagerHelper judges exposed turns volume on, subject to
     * the mute check in applyVolume, otherwise volume goes to 0.
     */
    var exposureRatio: Float = 0f
        set(value) {
            if (field == value) return
            field = value
            if (!PagerHelper.isExposed(value)) {
                applyVolume(false)
            } else {
                applyVolume(true)
            }
        }

    /**
     * Registering itself means this object's state and error callbacks are attached to every
     * player startPlayback obtains.
     */
    init {
        addEventListener(this)
    }

    // //////////////////////////////////////////////////////////////////////////////////////////////
    //
    // Life Cycle callbacks
    //
    // //////////////////////////////////////////////////////////////////////////////////////////////
    override fun onResume(owner: LifecycleOwner) {
        // Re-attaches the player whose rendering onPause stopped; does nothing once playback was
        // stopped, because videoView is then null.
        videoView?.setPlayer(player)
    }

    override fun onPause(owner: LifecycleOwner) {
        videoView?.stopRendering()
    }

    override fun onStop(owner: LifecycleOwner) {
        player?.let {
            it.pause()
            suspended = true
        }
    }

    override fun onStart(owner: LifecycleOwner) {
        if (suspended) {
            suspended = false
            player?.play()
        }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        // stopPlayback returns early when there is no player, so the next lines still detach and
        // drop any view left over in that case.
        stopPlayback()
        videoView?.setPlayer(null)
        clearListeners()
        videoView = null
    }

    // //////////////////////////////////////////////////////////////////////////////////////////////
    //
    // PIP Event callbacks
    //
    // //////////////////////////////////////////////////////////////////////////////////////////////
    override fun onOsPipModeChanged(pip: Boolean) {
        // Leaving OS PIP resumes playback; entering it changes nothing here.
        if (!pip) player?.play()
    }

    override fun onPipStarted() {
        // Listeners are removed and references cleared before the hand-over, so this object stops
        // receiving the player's callbacks and a later stopPlayback returns early instead of
        // releasing the handed-over player.
        player?.let {
            for (listener in eventListenerList) {
                it.removePlayerListener(listener)
            }

            videoView?.stopRendering()
            player = null
            videoView = null
            CalreDexPrismPlayerManager.handOverPlayer(it)
        }
    }

    // //////////////////////////////////////////////////////////////////////////////////////////////
    //
    // PlayerEvent Callbacks
    //
    // //////////////////////////////////////////////////////////////////////////////////////////////
    override fun onPlayerStateChanged2(state: PrismPlayerApi.PlayerState) {
        // Restore playback from the saved overlay PIP info
        OverlayPipBackInfoHolder.getInfo()?.copy()?.let {
            // Saved info of the default player type is left alone; otherwise the overlay PIP and
            // its sound setting are restored and playback restarts from a copy with autoPlay
            // forced to true.
            if (it.playerType.isDefaultPlayer()) {
                return
            }
            CalreDexPrismPlayerManager.restoreOverlayPip(viewStandby.context, it)
            CalreDexPrismPlayerManager.setSoundOff(it.isSoundOff)
            it.playbackInfo?.let { playbackInfo ->
                startPlayback(playbackInfo.copy(autoPlay = true))
            }
        }
    }

    override fun onError(e: PlayerError) {
        // Only logged; the error does not stop or restart playback here.
        val error: String = PlayerError.nameOf(e.code)
        val cause: String? = e.cause?.toString()
        val errorMessage: String? = e.message
        val id = viewerRequestInfo.liveId
        Logger.error(TAG, "$TAG > prism onError > code:$error > cause:$cause > errorMessage:$errorMessage > liveId:$id", e)
    }

    override fun onStateChanged(state: PrismPlayerApi.PlayerState) {
        // PAUSED, FINISHED and any state not in the list let the screen turn off.
        videoView?.keepScreenOn = KEEP_SCREEN_ON_STATES.contains(state)

        if (state == PrismPlayerApi.PlayerState.FINISHED) {
            // A finished standby video loops: restart seeks to 0 and plays again.
            restart()
        }
    }

    // //////////////////////////////////////////////////////////////////////////////////////////////
    //
    // Public functions
    //
    // //////////////////////////////////////////////////////////////////////////////////////////////

    fun restart() {
        // Seeks to position 0 despite the name, then plays.
        seekToLive(0)
        checkReady()
    }

    /**
     * 재생 시작
     */
    fun startPlayback(playerInfo: PlaybackInfo) {
        Logger.debug(TAG, "$TAG > startPlayback > playerInfo:$playerInfo > ${viewerRequestInfo.toLogString()}")

        val view = VideoView(viewStandby.context)
        videoView = view
        // Index 0 places the video beneath the container's other children; -1 is MATCH_PARENT for
        // both dimensions.
        viewStandby.addView(view, 0, ViewGroup.LayoutParams(-1, -1))
        viewStandby.showView()

        this.playerInfo = playerInfo

        // The obtained player may already be loaded, so its state decides below whether media is
        // loaded.
        val player = CalreDexPrismPlayerManager.obtainPlayer(playerInfo, viewerRequestInfo)
        playerManagerListener?.onPlayerEvent(player)
        videoView?.setPlayer(player)

        eventListenerList.forEach { evt ->
            player.addPlayerListener(evt)
        }

        // An unloaded player gets media and plays; a loaded PAUSED one just plays; a loaded player
        // in any other state is left as it is.
        if (player.state !in CalreDexPrismPlayerManager.loadedStates()) {
            val media = createMedia(playerInfo) ?: run {
                // Assigned first so that stopPlayback does not return early; it then removes the
                // view just added and releases this player.
                this.player = player
                stopPlayback()
                return
            }
            loadMedia(player, media)
            player.play()
        } else if (player.state == PrismPlayerApi.PlayerState.PAUSED) {
            player.play()
        }
        // Assign only after the listeners are attached and the media is set up. applyVolume below
        // reads this field, so the assignment must come first. If createMedia returns null, the
        // player is released through stopPlayback and the method exits before this line.
        this.player = player

        // 볼륨 적용
        applyVolume(true)
    }

    /**
     * 재생 중지
     */
    fun stopPlayback() {
        // Without a player the view, container visibility and playerInfo are left untouched.
        player ?: return
        Logger.debug(TAG, "$TAG > stopPlayback > ${viewerRequestInfo.toLogString()}")

        videoView?.let {
            viewStandby.removeView(it)
            it.stopRendering()
            it.keepScreenOn = false
        }
        videoView = null

        viewStandby.hideView()

        // The listener is told before the player is released.
        playerManagerListener?.onPlayerReleased()

        player?.let {
            eventListenerList.forEach { event ->
                it.removePlayerListener(event)
            }

            it.release()
        }
        player = null
        playerInfo = null
    }

    /**
     * Video track id and audio track id; both are null when there is no player.
     */
    fun trackIds() = Pair(player?.videoTrackId, player?.audioTrack?.id)

    /**
     * False when there is no player.
     */
    fun hasActivePlayer() = player?.let { it.isPlayerActive() } ?: false

// //////////////////////////////////////////////////////////////////////////////////////////////
//
// Helper functions
//
// //////////////////////////////////////////////////////////////////////////////////////////////
    fun addEventListener(listener: PlayerListener) {
        eventListenerList.add(listener)
    }

    private fun clearListeners() {
        eventListenerList.clear()
    }

    /** The standby video's source: its stream (a VOD), as the player manager builds a broadcast's. */
    private fun createMedia(playerInfo: PlaybackInfo): MediaSource? = playerInfo.playerSource

    private fun loadMedia(player: PrismPlayerApi, media: MediaSource) = player.loadForCalreDex(media)

    fun checkReady() {
        // Plays the current player, if any; no readiness is checked first.
        player?.play()
    }

    fun applyVolume(isOn: Boolean) {
        // Example: isOn true with the manager muted gives 0, isOn false gives 0, and only isOn
        // true while unmuted gives 1; ignored when there is no player.
        player?.volume = if (isOn && !CalreDexPrismPlayerManager.isMuted()) 1F else 0F
    }

    fun seekToLive(
        milli: Long,
    ) {
        // The value goes to seekTo unchanged, so 0 means the start of the media.
        player?.seekTo(milli)
    }

    companion object {
        private val TAG = CalreDexPrismStandbyPlayerManager::class.java.simpleName

        /**
         * States in which the screen stays on while this video is shown.
         */
        private val KEEP_SCREEN_ON_STATES = listOf(
            PrismPlayerApi.PlayerState.LOADING,
            PrismPlayerApi.PlayerState.INITIAL_BUFFERING,
            PrismPlayerApi.PlayerState.LOADED,
            PrismPlayerApi.PlayerState.BUFFERING,
            PrismPlayerApi.PlayerState.PLAYING,
        )
    }
}
