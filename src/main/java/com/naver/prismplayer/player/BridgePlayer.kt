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
    private var surface: Surface? = null
    private var lastError: Throwable? = null
    private var looping: Boolean = false
    private var muted: Boolean = false
    private var mediaSource: MediaStreamSource? = null
    private var analytics:MediaStream? = null
    private var onEventListener: ((PlayerEvent2) -> Unit)? = null
    private var onMetaListener: ((PlayerEvent) -> Unit)? = null
    private var pendingPlayer: PlayerControls? = null
    private var liveEdge: Boolean? = null
    private var positionMs = 0L
    private var durationMs = 0L
    private var ready = false
    private var volume = 1f
    private var playbackParams = PlayerConfigs.createDefault()
    private var speed: Float = 1f

    private var stateDelegate: PlayerState by StateProperty(PlayerState.IDLE, this)
    private var playerDelegate: PlayerControls by PlayerProperty(localPlayer, this)

    private class StateProperty(initialValue: PlayerState, private val owner: BridgePlayer) :
        ObservableProperty<PlayerState>(initialValue) {
        override fun afterChange(
            property: KProperty<*>,
            oldState: PlayerState,
            newState: PlayerState
        ) {
            // Listeners are notified only on real changes; setting the same state twice sends
            // nothing.
            if (oldState != newState) {
                Logger.e(TAG, "stateChanged : oldState = $oldState newState = $newState")
                owner.getCompletionCallback()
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
            // Re-selecting the same player instance does not restart playback.
            if (oldPlayer != newPlayer) {
                owner.transferState(newPlayer, oldPlayer)
            }
        }
    }

    class BridgePlayerFactory(private val playerFactory: PlayerFactory) : PlayerFactory {
        override fun createPlayer(mediaStreamSource: MediaStreamSource?): PlayerControls {
            return create()
        }

        override fun create(): PlayerControls {
            return BridgePlayer(playerFactory.create())
        }
    }

    init {
        // pendingPlayer is still null while the constructor runs, so this always selects
        // localPlayer. The delegate starts with localPlayer too, so no transfer takes place.
        setPlayer(pendingPlayer ?: localPlayer)
        // Needed because the initial setPlayer does not change the delegate and so never calls
        // addListeners.
        addListeners(player)
    }


    private fun addListeners(player: PlayerControls) {
        player.setOnEventListener {
            when (it) {
                is PlayerEvent2.PlaybackStateEvent -> {
                    // IDLE from the wrapped player is not forwarded, so a player being swapped in
                    // cannot reset the bridge's state to IDLE.
                    if (it.state != PlayerState.IDLE) {
                        setState(it.state)
                    }
                    // For live streams the cached values are zeroed so getDuration and
                    // getBufferedDuration do not report values left over from an earlier item.
                    if (player.isLive()) {
                        durationMs = 0L
                        positionMs = 0L
                    }
                }
                is PlayerEvent2.ErrorEvent -> {
                    val errorType = it.error
                    // A DISCONNECTED error falls back to the local player and is not passed on to
                    // the event listener.
                    if (errorType is ErrorType && errorType.kind == ErrorType.Kind.DISCONNECTED) {
                        detachPlayer()
                    } else {
                        onEventListener?.invoke(it)
                    }
                }
                else -> onEventListener?.invoke(it)
            }

        }

        player.setOnMetaListener {
            onMetaListener?.invoke(it)
        }
    }

    private fun clearListeners(player: PlayerControls) {
        player.setOnEventListener(null)
        player.setOnMetaListener(null)
    }

    /**
     * Only one pending player is held at a time; a player that is replaced or cleared is released
     * here.
     */
    private fun setPendingPlayer(player: PlayerControls?) {
        pendingPlayer?.release()
        pendingPlayer = player
    }

    private val player: PlayerControls
        get() = playerDelegate

    @Synchronized
    private fun attachPlayer(factory: PlayerFactory) {
        Logger.e(TAG, "attachPlayer: factory = $factory")
        val underlyingPlayer = factory.createPlayer(getSource())
        Logger.e(TAG, "attachPlayer : remote player")
        // The new player is kept as pendingPlayer, so the next attach, detach or release call
        // releases it.
        setPendingPlayer(underlyingPlayer)
        setPlayer(underlyingPlayer)
    }

    /**
     * Called from the delegate after the swap has taken place, so "player" already refers to
     * newPlayer here. Everything read from oldPlayer must be captured before oldPlayer.stop() and
     * release() below.
     */
    private fun transferState(newPlayer: PlayerControls, oldPlayer: PlayerControls) {
        val currentPositionMs = oldPlayer.getCurrentPosition()
        val currentDurationMs = oldPlayer.getDuration()
        val currentState: PlayerState = oldPlayer.getState()
        val renderStates = mapOf(
                0 to oldPlayer.isRendererEnabled(0),
                1 to oldPlayer.isRendererEnabled(1),
                2 to oldPlayer.isRendererEnabled(2)
        )
        // Listeners are removed before stop/release so that the old player's final state and error
        // events are not relayed to this bridge's listeners.
        clearListeners(oldPlayer)

        // The source is copied so the new player is prepared with its own instance rather than the
        // one held by the released player.
        val item = oldPlayer.getSource()?.copy()
        val isReady = item?.isLoaded() == true

        val isLive = isReady && item?.getMediaInfo()?.isLive() == true
        val isCurrentStatePlayback = isReady && isLive && currentState.isPlaybackState()
        // Live playback that was at the live edge is resumed from position 0 rather than from the
        // saved offset.
        val isBroadcastPlayback = isCurrentStatePlayback && liveEdge == true

        oldPlayer.stop()
        oldPlayer.release()

        addListeners(newPlayer)

        surface?.let {
            newPlayer.setSurface(surface)
        }

        newPlayer.setVolume(getPlaybackSpeed())

        Logger.e(
            TAG,
            "setPlayer: state = $currentState positionMs = $currentPositionMs , duration $currentDurationMs "
        )
        // Only a player that was in a playback state gets the new source prepared on it; otherwise
        // the new player keeps only its listeners, surface and volume.
        if (currentState.isPlaybackState()) {
            newPlayer.setLooping(isLooping())

            positionMs = currentPositionMs
            durationMs = currentDurationMs

            // BUFFERING is reported before prepare so listeners see a transition even if the new
            // player reports IDLE, which addListeners never forwards.
            setState(PlayerState.BUFFERING)

            item?.apply {
                setMediaSource(this)
                setPosition(
                   if(currentPositionMs <= 0 || ( isReady && (!isLive || isBroadcastPlayback))) 0 else currentPositionMs
                )

                // prepareCurrent goes through "player", which by now is newPlayer. playWhenReady
                // is false, so the new player does not start on its own.
                prepareCurrent(this, getLoadControl(), false)
                rebaseTrackDisabled(newPlayer, renderStates)

                invokeEvent(this@BridgePlayer,
                    PlayerEvent2.PlayerChanged(newPlayer != localPlayer)
                )

            }
        }
    }

    private fun resetLiveEdge() {
        liveEdge = null
    }

    /**
     * Assigning the delegate is what triggers PlayerProperty.afterChange, so switching players
     * always runs transferState; assigning the player that is already current does nothing.
     */
    private fun setPlayer(newPlayer: PlayerControls) {
        playerDelegate = newPlayer
    }

    @Synchronized
    private fun detachPlayer() {
        Logger.e(TAG, "detachPlayer")
        setPlayer(localPlayer)
        setPendingPlayer(null)
    }

    override fun selectPlayer(factory: PlayerFactory?) {
        Logger.e(TAG, "selectPlayer: factory=$factory")
        if (factory != null) {
            attachPlayer(factory)
        } else {
            detachPlayer()
        }
    }

    override fun setSurface(surface: Surface?) {
        this.surface = surface
        player?.setSurface(surface)
    }

    override fun onError2(e: Throwable?) {
        lastError = e
    }

    override fun isReady(): Boolean {
        return ready
    }

    override fun getSource(): MediaStreamSource? {
        return mediaSource
    }

    fun setMediaSource(mediaSource: MediaStreamSource?) {
        this.mediaSource = mediaSource
    }

    override fun isRendererEnabled(type: Int): Boolean {
        return player?.isRendererEnabled(type) ?: false
    }

    override fun getMetadata(): MediaStream? {
        return player.getMetadata()
    }

    override fun getBufferedPosition(): Long {
        return player.getBufferedPosition()
    }


    override fun setAnalytics(analyticsReport: MediaStream?) {
       this.analytics = analyticsReport
    }

    override fun setMuted(isMuted: Boolean) {
        this.muted = isMuted
    }


    override fun prepare(
        mediaStreamSource: MediaStreamSource,
        playbackParams: PlaybackParams,
        playWhenReady: Boolean
    ) {
        Logger.e(TAG, "prepare")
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

    override fun getVideoTrackId(): Int? {
        return player.getVideoTrackId()
    }

    override fun getLoadControl(): PlaybackParams = playbackParams

    override fun isLive(): Boolean = player.isLive()

    override fun getVolume(): Float {
        return speed
    }

    override fun setState(state: PlayerState) {
        stateDelegate = state
    }

    override fun getCompletionCallback(): ((PlayerEvent2) -> Unit)? {
        return onEventListener
    }

    override fun setOnMetaListener(listener: ((PlayerEvent) -> Unit)?) {
        onMetaListener = listener
    }

    override fun getState(): PlayerState = stateDelegate

    override fun getSurface(): Surface? = surface

    override fun getCallback(): ((PlayerEvent) -> Unit)? = onMetaListener

    override fun setOnEventListener(callback: ((PlayerEvent2) -> Unit)?) {
        onEventListener = callback
    }

    override fun isLooping(): Boolean {
        return looping
    }

    /**
     * Position is reported through getDuration, which falls back to the cached durationMs while
     * the active player returns 0 or less.
     */
    override fun getCurrentPosition(): Long = getDuration()


    override fun getError(): Throwable? = player.getError()

    override fun getPlaybackSpeed(): Float {
        return volume
    }

    override fun setVolume(vol: Float) {
        volume = vol
        player.setVolume(vol)
    }

    override fun setSpeed(speed: Float) {
        this.speed = speed
        player.setSpeed(speed)
    }

    override fun setLooping(loop: Boolean) {
        looping = loop
        player.setLooping(loop)
    }

    override fun sendAction(action: Action) {
        when (action.actionName) {
            "LIVE_EDGE" -> liveEdge = action.userData as? Boolean
        }

        player?.sendAction(action)
    }

    override fun seekTo(positionMs: Long) {
        Logger.e(TAG, "seekTo : positionMs = $positionMs")
        player.seekTo(positionMs)
    }

    override fun getDuration(): Long {
        // After a switch the new player may report 0 until it has prepared, so the value saved by
        // transferState is used meanwhile.
        val duration = if (player.getDuration() > 0) player.getDuration() else durationMs
        return duration

    }

    override fun getLiveOffset(): Long {
        val buffered = getBufferedDuration()
        return buffered
    }

    override fun getBufferedDuration(): Long {
        // The live offset of the active player decides whether its buffered duration is used or
        // the positionMs saved at the last switch.
        val playerBufferedPosition = if (player.getLiveOffset() > 0) player.getBufferedDuration() else positionMs
        return playerBufferedPosition
    }

    override fun getAudioSessionId(): Int? {
        return player.getAudioSessionId()
    }

    override fun getAudioEffects(): Set<AudioEffect>? {
        return player.getAudioEffects()
    }

    override fun setAudioEffects(audioEffects: Set<AudioEffect>?) {
        player.setAudioEffects(audioEffects)
    }

    override fun stop() {
        Logger.e(TAG, "stop :")
        player.stop()
        resetLiveEdge()
    }

    /**
     * Only localPlayer and the pending player are released here; they are the only players the
     * bridge owns.
     */
    override fun release() {
        Logger.e(TAG, "release :")
        resetLiveEdge()
        localPlayer.release()
        setPendingPlayer(null)
        this.onError2(null)
        this.positionMs = 0
        this.durationMs = 0
    }

    override fun getTrackNames(): Map<Int, String> {
        return player.getTrackNames()
    }

    override fun setTrackEnabled(type: Int, enabled: Boolean) {
        player.setTrackEnabled(type, enabled)
    }

    override fun getExtra(key: String): Any? {

        return when (key) {
            PLAYBACK_TYPE_KEY -> {
                // Reports true while a player made by a factory is active instead of localPlayer.
                player != localPlayer
            }

            else -> {
                super.getExtra(key)
            }
        }
    }


    override fun setProperty(type: Int, value: String?) {
        updateSelectedTrack(this, type, value)
        player?.setProperty(type, value)
    }

    override fun setPlaybackParams(params: PlaybackParams) {
        playbackParams = params
    }

    companion object {
        private const val TAG = "BridgePlayer"
        const val PLAYBACK_TYPE_KEY = "BridgePlayer.PLAYBACK_TYPE"
    }
}
