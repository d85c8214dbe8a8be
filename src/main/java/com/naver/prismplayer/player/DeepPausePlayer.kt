/*
 * Wraps another player so that a DEEP_PAUSE action stops the inner player outright while callers
 * still see a paused player at the same position. Entering deep pause saves a snapshot of
 * position, duration, buffered position, play-when-ready and state, then stops the inner player.
 * Leaving it prepares the inner player again from its own source and load control, then restores
 * play-when-ready. While the snapshot exists, the getters read from it and inner events are
 * withheld from the outer listeners. Every inner state event re-runs the enter/leave check, so a
 * request made while the inner player is IDLE takes effect once it leaves IDLE.
 */
package com.naver.prismplayer.player

import android.view.Surface
import com.naver.prismplayer.MediaStream
import com.naver.prismplayer.logger.Logger
import com.naver.prismplayer.player.audio.AudioEffect

class DeepPausePlayer(private val player: PlayerControls) : PlayerControls {
    companion object {
        private const val logTag = "DeepPausePlayer"
    }

    private data class DeepPauseSnapshot(
        val position: Long,
        val duration: Long,
        val livePosition: Long,
        val playWhenReady: Boolean,
        val state: PlayerControls.PlayerState
    )

    override var eventListener: ((PlayerEvent2) -> Unit)? = null
    /**
     * Delegated straight to the inner player, so analytics events still arrive during deep pause,
     * unlike the other two listeners.
     */
    override var analyticsListener: ((AnalyticsEvent) -> Unit)? by player::analyticsListener
    override var playerInfoListener: ((PlayerEvent) -> Unit)? = null

    private var deepPauseSnapshot: DeepPauseSnapshot? = null
    private var playWhenReady = false
    /**
     * Holds the requested deep-pause state. It can be true with no snapshot yet when entry was put
     * off because the inner player was IDLE.
     */
    private var deepPaused = false

    /**
     * True only inside cancelDeepPause, so that switching deepPaused off there skips the wake-up
     * prepare.
     */
    private var resetting = false

    init {
        player.eventListener = {
            when (it) {
                is PlayerEvent2.PlaybackStateEvent -> {
                    refreshDeepPause()
                }
                else -> {}
            }
            if (!isDeepPaused) {
                eventListener?.invoke(it)
            }
        }
        player.playerInfoListener = {
            if (!isDeepPaused) {
                playerInfoListener?.invoke(it)
            }
        }
    }

    private fun refreshDeepPause() {
        if (resetting) return
        // A snapshot is already held, so there is nothing to do. This also keeps the state event
        // caused by player.stop() below from entering a second time.
        if (isDeepPaused && deepPaused) return

        val deep = deepPaused
        if (deep) {
            // enter deep pause
            if (player.state == PlayerControls.PlayerState.IDLE) return
            // The getters below read the position, duration and buffered position back from the
            // snapshot while the inner player is stopped.
            deepPauseSnapshot =
                DeepPauseSnapshot(
                    player.currentPosition, player.duration,
                    player.bufferedPosition, playWhenReady, player.state
                )
            Logger.e(logTag, "deep pause... $deepPauseSnapshot")
            // The snapshot is set before stop, so the events that stop emits are already withheld
            // from the outer listeners.
            player.stop()

            // Outer listeners are told PAUSED to match the state getter. This is skipped when the
            // inner player was already PAUSED.
            if (deepPauseSnapshot?.state != PlayerControls.PlayerState.PAUSED) {
                eventListener?.invoke(
                    PlayerEvent2.PlaybackStateEvent(PlayerControls.PlayerState.PAUSED)
                )
            }
        } else {
            // wake up!
            val snapshot = deepPauseSnapshot
            // Cleared before prepare so that the events prepare emits are forwarded and the nested
            // refresh finds nothing to restore. With a null source, the snapshot is dropped
            // without preparing.
            deepPauseSnapshot = null
            val source = source
            if (snapshot != null && source != null) {
                Logger.e(logTag, "wake up!! $snapshot")
                // Prepared with play-when-ready false, then the saved value is applied. For
                // example, a snapshot with playWhenReady true resumes playback, while false leaves
                // it paused.
                player.prepare(source, loadControl, false)
                player.setLooping(snapshot.playWhenReady)
            }
        }
    }

    private fun cancelDeepPause(by: String) {
        // While resetting, the setter still reaches refreshDeepPause but returns at once, so the
        // inner player stays stopped and the snapshot is simply discarded.
        resetting = true
        if (deepPaused) {
            Logger.w(logTag, "deep pause canceled by `reset: $by`")
        }
        isDeepPaused = false
        deepPauseSnapshot = null
        resetting = false
    }

    // Reading tells whether a snapshot is held; writing requests entering or leaving deep pause.
    private inline var isDeepPaused: Boolean
        get() = deepPauseSnapshot != null
        set(value) {
            // Acts only on a change. For example, sending DEEP_PAUSE true twice stops the inner
            // player once.
            if (deepPaused != value) {
                deepPaused = value
                refreshDeepPause()
            }
        }

    override fun prepare(
        mediaStreamSource: MediaStreamSource,
        playbackParams: PlaybackParams,
        playWhenReady: Boolean
    ) {
        // A prepare that will not start playback leaves any deep-pause request in place.
        if (playWhenReady) {
            cancelDeepPause("prepare")
        }
        player.prepare(mediaStreamSource, playbackParams, playWhenReady)
    }

    override fun setLooping(value: Boolean) {
            playWhenReady = value
            if (isDeepPaused) {
                // During deep pause the inner player is stopped, so the value is kept in the
                // snapshot for wake-up. A true value also wakes the player, and the wake-up then
                // passes true to the inner setLooping.
                deepPauseSnapshot = deepPauseSnapshot?.copy(playWhenReady = value)
                if (value) {
                    Logger.w(logTag, "deep pause canceled by `playWhenReady`")
                    isDeepPaused = false
                }
            } else {
                player.setLooping(value)
            }
        }

    override fun sendAction(action: Action) {
        if (action.name == "DEEP_PAUSE") {
            // Only a userData of Boolean true enters deep pause. False, null or any other type
            // leaves it.
            isDeepPaused = action.userData as? Boolean == true
        } else {
            player.sendAction(action)
        }
    }

    override fun release() {
        // Cancelling first means release and stop never trigger a wake-up prepare.
        cancelDeepPause("release")
        player.release()
    }

    override fun stop() {
        cancelDeepPause("stop")
        player.stop()
    }

    override var surface: Surface?
        get() = player.surface
        set(value) {
            player.surface = value
        }
    /**
     * This getter, bufferedPosition and currentPosition return the values captured at entry while
     * a snapshot exists, and the inner player's values otherwise.
     */
    override val duration: Long
        get() = deepPauseSnapshot?.duration ?: player.duration
    override var state: PlayerControls.PlayerState
        get() = if (isDeepPaused) PlayerControls.PlayerState.PAUSED else player.state
        set(value) {
            player.state = value
        }
    override val source: MediaStreamSource?
        get() = player.source
    /**
     * The snapshot's livePosition field holds the inner bufferedPosition taken at entry.
     */
    override val bufferedPosition: Long
        get() = deepPauseSnapshot?.livePosition ?: player.bufferedPosition
    override val bufferedDuration: Long
        get() = player.bufferedDuration
    override val currentPosition: Long
        get() = deepPauseSnapshot?.position ?: player.currentPosition
    override val metadata: MediaStream?
        get() = player.metadata
    override var isMuted: Boolean
        get() = player.isMuted
        set(value) {
            player.isMuted = value
        }
    override var volume: Float
        get() = player.volume
        set(value) {
            player.volume = value
        }
    override var playbackSpeed: Float
        get() = player.playbackSpeed
        set(value) {
            player.playbackSpeed = value
        }
    override val isLive: Boolean
        get() = player.isLive
    override val loadControl: PlaybackParams
        get() = player.loadControl

    override fun setPlaybackParams(playbackParams: PlaybackParams) {
        player.setPlaybackParams(playbackParams)
    }
    override val error: Throwable?
        get() = player.error
    override val timeShift: Long
        get() = player.timeShift
    override val contentPosition: Long
        get() = player.contentPosition
    override val isPrepared: Boolean
        get() = player.isPrepared
    override val liveOffset: Long
        get() = player.liveOffset
    override val trackNames: Map<Int, String>
        get() = player.trackNames
    override val audioSessionId: Int?
        get() = player.audioSessionId
    override val audioEffects: Set<AudioEffect>?
        get() = player.audioEffects

    override fun setAudioEffects(effects: Set<AudioEffect>?) {
        player.setAudioEffects(effects)
    }
    override val videoTrackId: Int?
        get() = player.videoTrackId

    override fun getExtra(key: String): Any? = player.getExtra(key)

    override fun isRendererEnabled(type: Int): Boolean = player.isRendererEnabled(type)

    override fun onError2(e: Throwable?) {
        player.onError2(e)
    }

    override fun setPlayerFactory(factory: PlayerControls.PlayerFactory?) {
        player.setPlayerFactory(factory)
    }

    override fun setTrackEnabled(trackType: Int, enable: Boolean) {
        player.setTrackEnabled(trackType, enable)
    }

    override fun setMediaTrack(quality: MediaStream?) {
        player.setMediaTrack(quality)
    }

    override fun seekTo(position: Long) {
        player.seekTo(position)
    }

    override fun setProperty(key: Int, value: String?) {
        player.setProperty(key, value)
    }

    /**
     * Wraps each player made by the given factory, whether or not a source is passed.
     */
    class Factory(val factory: PlayerControls.PlayerFactory) :
        PlayerControls.PlayerFactory {
        override fun create(source: MediaStreamSource?): PlayerControls =
            DeepPausePlayer(
                factory.create(
                    source
                )
            )

        override fun create(): PlayerControls = DeepPausePlayer(factory.create())
    }
}
