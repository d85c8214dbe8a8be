package com.navercorp.android.selective.livecommerceviewer.prismplayer

import com.naver.prismplayer.player.PrismPlayerApi
import com.naver.prismplayer.player.PrismPlayerApi.PlayerState
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerRequestInfo
import com.navercorp.android.selective.livecommerceviewer.data.common.model.PlaybackInfo
import logging.Logger

/** The viewer's player manager: the groups of player states that its callers test against. */
object CalreDexPrismPlayerManager {

    /** The states in which playback can go on, as the engine's PlayerState.isActive() holds them. */
    val activeStates: Set<PrismPlayerApi.PlayerState> =
        PrismPlayerApi.PlayerState.values().filter { it.isActive() }.toSet()

    val playingStates: Set<PlayerState> = setOf(PlayerState.PLAYING)

    val endedStates: Set<PlayerState> = setOf(PlayerState.FINISHED)

    fun bufferingStates(): Set<PlayerState> = setOf(PlayerState.INITIAL_BUFFERING, PlayerState.BUFFERING)

    /** The states of a player that holds its media already: it is resumed, not loaded again. */
    fun loadedStates(): Set<PlayerState> = setOf(
        PlayerState.LOADED, PlayerState.INITIAL_BUFFERING, PlayerState.PAUSED, PlayerState.PLAYING, PlayerState.BUFFERING,
    )

    /** The viewer-wide sound-off choice, which every page's player follows. */
    private var soundOff: Boolean = false

    fun isMuted(): Boolean = soundOff

    fun setSoundOff(isSoundOff: Boolean) {
        soundOff = isSoundOff
    }

    /** A player that a page gave up (to the PiP window), for the next page that plays its broadcast. */
    private var handedOverPlayer: PrismPlayerApi? = null

    fun handOverPlayer(player: PrismPlayerApi) {
        handedOverPlayer = player
    }

    /**
     * The handed-over player when it plays [playbackInfo]'s broadcast, so playback goes on where it
     * was; else a new player of the installed engine.
     */
    fun obtainPlayer(playbackInfo: PlaybackInfo, requestInfo: CalreDexViewerRequestInfo): PrismPlayerApi {
        val player = handedOverPlayer
        handedOverPlayer = null
        if (player != null && player.source?.id == playbackInfo.id) {
            Logger.d(TAG, "$TAG > obtainPlayer > handed over > ${requestInfo.toLogString()}")
            return player
        }
        return PrismPlayerApi.create()
    }

    private const val TAG = "CalreDexPrismPlayerManager"
}
