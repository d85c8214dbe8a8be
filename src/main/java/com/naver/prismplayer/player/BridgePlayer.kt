/*
 * Wraps a local player and can hand playback to a player built by a factory, while callers keep
 * using one PlayerControls object. Every swap goes through the playerDelegate property, whose
 * change hook runs transferState. That method reads position, duration, state and renderer flags
 * from the outgoing player and stops it. It then moves the listeners, reapplies surface, volume
 * and mute, and re-prepares the stored source on the incoming player. Settings and the media
 * source are kept in fields so they outlive a swap, and pendingPlayer owns the factory-made player
 * until it is replaced or cleared.
 */
package com.naver.prismplayer.player

import android.view.Surface
import com.naver.prismplayer.MediaStream
import com.naver.prismplayer.logger.Logger
import com.naver.prismplayer.player.audio.AudioEffect
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

/**
 * Player that forwards its calls to the local player, or to a player created by the factory given to [selectPlayer].
 */
class BridgePlayer(private val localPlayer: PlayerControls) : PlayerControls {
    /**
     * The stored surface is forwarded to the current player now and reapplied by transferState to
     * any player swapped in later.
     */
    override var surface: Surface? = null
        set(surface) {
            field = surface
            player?.surface = surface
        }
    /**
     * Written only through onError2; release resets it to null.
     */
    private var lastError: Throwable? = null
    private var looping: Boolean = false
    private var muted: Boolean = false
    private var mediaSource: MediaStreamSource? = null
    private var analytics: MediaStream? = null
    private var onEventListener: ((PlayerEvent2) -> Unit)? = null
    private var onMetaListener: ((PlayerEvent) -> Unit)? = null
    private var pendingPlayer: PlayerControls? = null
    /**
     * Null means unknown. It is set from a LIVE_EDGE action's Boolean userData and cleared by
     * prepare, stop and release, and transferState counts only true as being at the live edge.
     */
    private var liveEdge: Boolean? = null
    /**
     * Fallback values that currentPosition and duration report while the active player returns 0
     * or less; they are zeroed for live streams on every state event.
     */
    private var positionMs = 0L
    private var durationMs = 0L
    private var ready = false
    private var volumeLevel = 1f
    private var playbackParams = PlayerConfigs.getDefault()
    private var speed: Float = 1f

    /**
     * Assigning state sends a PlaybackStateEvent to eventListener, but only when the value really
     * changes.
     */
    private var stateDelegate: PlayerState by StateProperty(PlayerState.IDLE, this)
    /**
     * Assigning a different player runs transferState after the field already holds the new one;
     * assigning the same instance does nothing.
     */
    private var playerDelegate: PlayerControls by PlayerProperty(localPlayer, this)

    private class StateProperty(initialValue: PlayerState, private val owner: BridgePlayer) :
        ObservableProperty<PlayerState>(initialValue) {
        override fun afterChange(
            property: KProperty<*>,
            oldState: PlayerState,
            newState: PlayerState
        ) {
            // Writing BUFFERING twice in a row emits one event, not two.
            if (oldState != newState) {
                Logger.e(TAG, "stateChanged : oldState = $oldState newState = $newState")
                owner.eventListener
                    ?.invoke(PlayerEvent2.PlaybackStateEvent(newState))
            }
        }
    }

    private class PlayerProperty(
        initialValue: PlayerControls,
        private val owner: BridgePlayer
    ) :
        ObservableProperty<PlayerControls>(initialValue) {

        override fun afterChange(
            property: KProperty<*>,
            oldPlayer: PlayerControls,
            newPlayer: PlayerControls
        ) {
            // In init, localPlayer is assigned over itself, so this check stops any transfer from
            // running there.
            if (oldPlayer != newPlayer) {
                owner.transferState(newPlayer, oldPlayer)
            }
        }
    }

    /**
     * Each bridge it creates gets its own underlying player from the wrapped factory; the source
     * argument is not used.
     */
    class BridgePlayerFactory(private val playerFactory: PlayerControls.PlayerFactory) : PlayerControls.PlayerFactory {
        override fun create(mediaStreamSource: MediaStreamSource?): PlayerControls {
            return create()
        }

        override fun create(): PlayerControls {
            return BridgePlayer(playerFactory.create())
        }
    }

    init {
        // The delegate already holds localPlayer and pendingPlayer is still null, so no transfer
        // runs here; that is why listeners are attached explicitly on the next line.
        setPlayer(pendingPlayer ?: localPlayer)
        addListeners(player)
    }


    private fun addListeners(player: PlayerControls) {
        player.eventListener = {
            when (it) {
                is PlayerEvent2.PlaybackStateEvent -> {
                    // IDLE reports from the underlying player are not copied into state; other
                    // states go through the state delegate and reach eventListener from there.
                    if (it.state != PlayerState.IDLE) {
                        state = it.state
                    }
                    // For live streams the saved position and duration are zeroed, so
                    // currentPosition and duration show only the player's own values or 0.
                    if (player.isLive) {
                        durationMs = 0L
                        positionMs = 0L
                    }
                }
                is PlayerEvent2.ErrorEvent -> {
                    val errorType = it.error
                    // A DISCONNECTED error falls back to localPlayer through detachPlayer and is
                    // not passed on; every other error is forwarded unchanged.
                    if (errorType is ErrorType && errorType.kind == ErrorType.Kind.DISCONNECTED) {
                        detachPlayer()
                    } else {
                        onEventListener?.invoke(it)
                    }
                }
                else -> onEventListener?.invoke(it)
            }

        }

        player.playerInfoListener = {
            onMetaListener?.invoke(it)
        }
        // Reads the bridge's analyticsListener on each call, so a later assignment takes effect
        // without rewiring.
        player.analyticsListener = { analyticsListener?.invoke(it) }
    }

    private fun clearListeners(player: PlayerControls) {
        player.eventListener = null
        player.playerInfoListener = null
        player.analyticsListener = null
    }

    private fun setPendingPlayer(player: PlayerControls?) {
        // Releases the previous pending player first, so passing null releases the current one.
        pendingPlayer?.release()
        pendingPlayer = player
    }

    private val player: PlayerControls
        get() = playerDelegate

    @Synchronized
    private fun attachPlayer(factory: PlayerControls.PlayerFactory) {
        Logger.e(TAG, "attachPlayer: factory = $factory")
        // The factory receives the bridge's stored source, which is null before the first prepare.
        val underlyingPlayer = factory.create(source)
        Logger.e(TAG, "attachPlayer : remote player")
        // Order matters: transferState runs while pendingPlayer still holds any earlier factory
        // player, so it skips releasing it, and setPendingPlayer then releases it exactly once.
        setPlayer(underlyingPlayer)
        setPendingPlayer(underlyingPlayer)
    }

    /**
     * Called from the delegate after the swap has taken place, so "player" already refers to
     * newPlayer here. Everything read from oldPlayer must be captured before oldPlayer.stop()
     * below.
     */
    private fun transferState(newPlayer: PlayerControls, oldPlayer: PlayerControls) {
        // Read before clearListeners and stop, because stopping the old player can change these
        // values.
        val currentPositionMs = oldPlayer.currentPosition
        val currentDurationMs = oldPlayer.duration
        val currentState: PlayerState = oldPlayer.state
        val renderStates = mapOf(
                0 to oldPlayer.isRendererEnabled(0),
                1 to oldPlayer.isRendererEnabled(1),
                2 to oldPlayer.isRendererEnabled(2)
        )
        // Detaching first keeps events from the stopping player out of the bridge's listeners.
        clearListeners(oldPlayer)

        val item = oldPlayer.source?.withStreams()
        // Both this flag and isLive are true only when the source reports a live stream; a null
        // source or a null streams result gives false.
        val isReady = item?.isLive == true

        val isLive = isReady && item?.isLive == true
        val isCurrentStatePlayback = isReady && isLive && currentState.isPlaybackState
        // True only for a live stream in a playback state that was last reported at the live edge.
        val isBroadcastPlayback = isCurrentStatePlayback && liveEdge == true

        oldPlayer.stop()
        // localPlayer is kept for reuse and the pending player is released by setPendingPlayer, so
        // only other players are released here.
        if (oldPlayer != localPlayer && oldPlayer != pendingPlayer) {
            oldPlayer.release()
        }

        addListeners(newPlayer)

        surface?.let {
            newPlayer.surface = surface
        }

        newPlayer.volume = volume
        newPlayer.isMuted = muted

        Logger.e(
            TAG,
            "setPlayer: state = $currentState positionMs = $currentPositionMs , duration $currentDurationMs "
        )
        // Only a player that was in a playback state is resumed; otherwise the new player just
        // gets the listeners, surface, volume and mute.
        if (currentState.isPlaybackState) {
            newPlayer.setLooping(isLooping())

            // Saved so that currentPosition and duration do not fall to 0 before the new player
            // reports its own values.
            positionMs = currentPositionMs
            durationMs = currentDurationMs

            state = PlayerState.BUFFERING

            item?.apply {
                setMediaSource(this)
                // Example: a VOD stream at 42000 ms restarts at 42000, while a live stream at the
                // live edge, or any position of 0 or less, restarts at 0.
                startPosition = (
                   if(currentPositionMs <= 0 || ( isReady && (!isLive || isBroadcastPlayback))) 0 else currentPositionMs
                )

                // Uses the stored params through loadControl, with playWhenReady set to false.
                prepareCurrent(this, loadControl, false)
                newPlayer.rebaseTrackDisabled(renderStates)

                // Sends true when playback has moved to a non-local player, and false when it is
                // back on localPlayer.
                eventListener?.invoke(
                    PlayerEvent2.PlayerChanged(newPlayer != localPlayer)
                )

            }
        }
    }

    private fun resetLiveEdge() {
        liveEdge = null
    }

    private fun setPlayer(newPlayer: PlayerControls) {
        // Going through the delegate is what triggers transferState on a change.
        playerDelegate = newPlayer
    }

    @Synchronized
    private fun detachPlayer() {
        Logger.e(TAG, "detachPlayer")
        // transferState moves playback back to localPlayer, and setPendingPlayer then releases the
        // factory player.
        setPlayer(localPlayer)
        setPendingPlayer(null)
    }

    override fun setPlayerFactory(factory: PlayerControls.PlayerFactory?) {
        Logger.e(TAG, "selectPlayer: factory=$factory")
        // A non-null factory attaches a newly created player; null returns playback to
        // localPlayer.
        if (factory != null) {
            attachPlayer(factory)
        } else {
            detachPlayer()
        }
    }

    override fun onError2(e: Throwable?) {
        lastError = e
    }

    override val isPrepared: Boolean
        get() = player.isPrepared

    override val source: MediaStreamSource?
        get() = mediaSource

    fun setMediaSource(mediaSource: MediaStreamSource?) {
        // Only stored here; the player first sees it through prepare or a swap.
        this.mediaSource = mediaSource
    }

    override fun isRendererEnabled(type: Int): Boolean {
        return player?.isRendererEnabled(type) ?: false
    }

    override val metadata: MediaStream?
        get() = player.metadata

    override val bufferedPosition: Long
        get() = player.bufferedPosition

    override val contentPosition: Long
        get() = player.contentPosition

    override fun setMediaTrack(mediaStream: MediaStream?) {
       this.analytics = mediaStream
       player.setMediaTrack(mediaStream)
    }

    override var isMuted: Boolean
        get() = muted
        set(isMuted) {
        // Kept in the field so transferState can reapply it to the next player.
        this.muted = isMuted
        player.isMuted = isMuted
    }


    override fun prepare(
        mediaStreamSource: MediaStreamSource,
        playbackParams: PlaybackParams,
        playWhenReady: Boolean
    ) {
        Logger.e(TAG, "prepare")
        // A new source starts with an unknown live-edge state.
        resetLiveEdge()
        setMediaSource(mediaStreamSource)
        setPlaybackParams(playbackParams)
        prepareCurrent(mediaStreamSource, playbackParams, playWhenReady)
    }

    private fun prepareCurrent(
        source: MediaStreamSource,
        loadControl: PlaybackParams,
        playWhenReady: Boolean
    ) {
        player.prepare(source, loadControl, playWhenReady)
    }

    override val videoTrackId: Int?
        get() = player.videoTrackId

    override val loadControl: PlaybackParams get() = playbackParams

    override val isLive: Boolean get() = player.isLive

    override var state: PlayerState
        get() = stateDelegate
        set(state) {
        stateDelegate = state
    }

    override var playerInfoListener: ((PlayerEvent) -> Unit)?
        get() = onMetaListener
        set(listener) {
        onMetaListener = listener
    }

    override var analyticsListener: ((AnalyticsEvent) -> Unit)? = null

    override var eventListener: ((PlayerEvent2) -> Unit)?
        get() = onEventListener
        set(callback) {
        onEventListener = callback
    }

    private fun isLooping(): Boolean {
        return looping
    }

    /**
     * After a switch the new player may report 0 until it has prepared, so the position saved by
     * transferState is reported meanwhile.
     */
    override val currentPosition: Long
        get() = if (player.currentPosition > 0) player.currentPosition else positionMs


    override val error: Throwable? get() = player.error

    override var volume: Float
        get() = volumeLevel
        set(vol) {
        volumeLevel = vol
        player.volume = vol
    }

    override var playbackSpeed: Float
        get() = speed
        set(speed) {
        this.speed = speed
        // Stored and forwarded to the current player; transferState does not reapply it after a
        // swap.
        player.playbackSpeed = speed
    }

    override fun setLooping(loop: Boolean) {
        // transferState reapplies this flag only when it resumes a player that was in a playback
        // state.
        looping = loop
        player.setLooping(loop)
    }

    override fun sendAction(action: Action) {
        // A LIVE_EDGE action whose userData is not a Boolean sets liveEdge to null; every action,
        // LIVE_EDGE included, is still forwarded.
        when (action.name) {
            "LIVE_EDGE" -> liveEdge = action.userData as? Boolean
        }

        player?.sendAction(action)
    }

    override fun seekTo(positionMs: Long) {
        Logger.e(TAG, "seekTo : positionMs = $positionMs")
        player.seekTo(positionMs)
    }

    override val duration: Long
        get() {
        // Example: if a new player still reports 0 while 120000 was saved, the result is 120000.
        val duration = if (player.duration > 0) player.duration else durationMs
        return duration

    }

    override val liveOffset: Long
        get() {
        // Returns the same value as bufferedDuration.
        val buffered = bufferedDuration
        return buffered
    }

    override val bufferedDuration: Long
        get() {
        // When the player's liveOffset is 0 or less, the saved positionMs is returned instead of
        // the player's buffered duration.
        val playerBufferedPosition = if (player.liveOffset > 0) player.bufferedDuration else positionMs
        return playerBufferedPosition
    }

    override val audioSessionId: Int?
        get() = player.audioSessionId

    override val audioEffects: Set<AudioEffect>?
        get() = player.audioEffects

    override fun setAudioEffects(audioEffects: Set<AudioEffect>?) {
        player.setAudioEffects(audioEffects)
    }

    override fun stop() {
        Logger.e(TAG, "stop :")
        player.stop()
        resetLiveEdge()
    }

    override fun release() {
        Logger.e(TAG, "release :")
        // Releases localPlayer and any pending player, then clears the live edge, the last error
        // and the saved position and duration.
        resetLiveEdge()
        localPlayer.release()
        setPendingPlayer(null)
        this.onError2(null)
        this.positionMs = 0
        this.durationMs = 0
    }

    override val trackNames: Map<Int, String>
        get() = player.trackNames

    override fun setTrackEnabled(type: Int, enabled: Boolean) {
        player.setTrackEnabled(type, enabled)
    }

    override fun getExtra(key: String): Any? {

        return when (key) {
            PLAYBACK_TYPE_KEY -> {
                // True while a non-local player is active.
                player != localPlayer
            }

            else -> {
                super.getExtra(key)
            }
        }
    }


    override fun setProperty(type: Int, value: String?) {
        updateSelectedTrack(type, value)
        player?.setProperty(type, value)
    }

    override fun setPlaybackParams(params: PlaybackParams) {
        // Only stored here; transferState passes it to the next player through loadControl.
        playbackParams = params
    }

    companion object {
        private const val TAG = "BridgePlayer"
        const val PLAYBACK_TYPE_KEY = "BridgePlayer.PLAYBACK_TYPE"
    }
}
