/*
 * Ties one page's player view to a player of the PrismPlayer engine. setPlaybackInfo keeps the
 * page's player when its source URI matches; otherwise it takes the companion's handed-over player
 * or a new one, attaches the page's listeners and binds it to the view. release and giveUpPlayer
 * undo that wiring in the same order. The first also releases the player, while the second returns
 * it for a PiP window, which can pass it back through handOverPlayer so that obtainPlayer gives it
 * to the next page. Mute state lives in the companion and is applied on every setPlaybackInfo.
 */
package com.navercorp.android.selective.livecommerceviewer.prismplayer

import android.content.Context
import com.naver.prismplayer.player.PlayerControls
import com.naver.prismplayer.MediaText
import com.naver.prismplayer.analytics.AnalyticsListener
import com.naver.prismplayer.player.LiveLatencyMode
import com.naver.prismplayer.player.PrismPlayerApi
import com.naver.prismplayer.player.PrismPlayerApi.PlayerState
import com.naver.prismplayer.player.PlayerListener
import com.naver.prismplayer.ui.PrismPlayerView
import com.navercorp.android.selective.livecommerceviewer.prismplayer.pip.overlaypip.OverlayPipBackInfo
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkConfigsManager
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkManager
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkUiConfigsManager
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerRequestInfo
import com.navercorp.android.selective.livecommerceviewer.data.common.model.PlaybackInfo
import com.navercorp.android.selective.livecommerceviewer.ui.live.viewmodel.CalreDexViewerLiveMoreViewModel
import logging.Logger
import kotlin.math.roundToInt

/**
 * A page's player manager: it plays the page's broadcast on a player of the installed engine in
 * the page's player view, with the page's listeners (its player view model) on it. The companion
 * holds the groups of player states that callers test against and the viewer-wide player state.
 */
class CalreDexPrismPlayerManager(
    private val playerView: PrismPlayerView,
    private val requestInfo: CalreDexViewerRequestInfo,
    private val listeners: List<PlayerListener>,
) {
    /** Hears which player plays the page's broadcast (the page's PiP manager), as the standby manager's listener does. */
    var playerManagerListener: PlayerEventListener? = null

    /** The player of the broadcast shown; null before its playback info came. */
    var prismPlayer: PrismPlayerApi? = null
        /**
         * Changed only by setPlaybackInfo, release and giveUpPlayer, so listeners and the view
         * binding always match the player held here.
         */
        private set

    /**
     * Plays [playbackInfo]'s stream: on the page's player when it plays that stream already, else
     * on the handed-over player of the broadcast or a new one, which the page's listeners then hear.
     */
    fun setPlaybackInfo(playbackInfo: PlaybackInfo) {
        // Stored before the null-source return, so retry and reload still have this info even when
        // no source came with it.
        this.playbackInfo = playbackInfo
        val source = playbackInfo.playerSource ?: return
        // A matching URI keeps the current player and its position; any other source goes through
        // obtainPlayer, and the old player is released just below.
        val player = prismPlayer?.takeIf { it.source?.uri == source.uri }
            ?: obtainPlayer(playbackInfo, requestInfo).also { player ->
                release()
                // The old player was released just above, so the page's listeners are attached to
                // one player only. A listener that is also an AnalyticsListener is registered on
                // both channels.
                listeners.forEach {
                    player.addPlayerListener(it)
                    (it as? AnalyticsListener)?.let(player::addAnalyticsListener)
                }
                playerView.bindPlayer(player)
                // prismPlayer is set only after the view is bound, and playerManagerListener hears
                // the new player last, once it is fully wired.
                prismPlayer = player
                playerManagerListener?.onPlayerEvent(player)
            }
        // A player already in a loaded state (such as a handed-over one that was PLAYING) keeps
        // its media and position; a player in any other state loads the source through
        // loadForCalreDex.
        if (player.state !in loadedStates()) player.loadForCalreDex(source)
        // Volume follows the viewer-wide sound-off flag on every call, so a reused player picks up
        // a change made on another page.
        player.volume = if (isMuted()) 0f else 1f
        player.play()
    }

    /** The broadcast's playback info last handed over, which a retry or reload plays again. */
    private var playbackInfo: PlaybackInfo? = null

    /** Plays the broadcast's stream again on the page's player (after an error, its media loads again). */
    fun retry() {
        // Goes through setPlaybackInfo: with an unchanged URI the same player is kept and loads
        // again only if its state is outside loadedStates.
        playbackInfo?.let(::setPlaybackInfo)
    }

    /** Plays the broadcast's stream again on a new player. */
    fun reload() {
        val info = playbackInfo ?: return
        // Releasing first empties prismPlayer, so setPlaybackInfo cannot reuse it and obtains
        // another player (a handed-over one if that matches).
        release()
        setPlaybackInfo(info)
    }

    /** Stops the page's player; a forced stop lets it go. */
    fun stop(isForce: Boolean = false) {
        // A forced stop drops the player and its listeners; a plain stop keeps it bound for a
        // later play or retry.
        if (isForce) release() else prismPlayer?.stop()
    }

    /** Shows [mediaText]'s subtitles over the video (none for the More sheet's "off" item). */
    fun loadMedia(mediaText: MediaText?) {
        // A text whose URI equals the More sheet's default URL is turned into null, which clears
        // subtitles just as a null mediaText does.
        prismPlayer?.mediaText = mediaText?.takeIf { it.uri != CalreDexViewerLiveMoreViewModel.defaultMediaUrl() }
    }

    /** Plays the video track of [trackId] among the player's tracks: its id, or its name ("1080p") as the More sheets hand it. */
    fun selectVideoTrack(trackId: String?) {
        val player = prismPlayer ?: return
        // The first track across all groups whose id or display name equals trackId wins; with no
        // match, the current track stays.
        player.videoTrackGroups.flatMap { it.tracks }.firstOrNull { it.id == trackId || it.displayName == trackId }?.let { player.videoTrack = it }
    }

    fun setLatencyMode(mode: LiveLatencyMode) {
        prismPlayer?.liveLatencyMode = mode
    }

    fun setPlaybackSpeed(speed: PlaybackSpeed) {
        // PlaybackSpeed holds percent values, so 150 becomes 1.5f here; the playbackSpeed getter
        // maps back by multiplying by 100 and rounding.
        prismPlayer?.playbackSpeed = speed.speed / 100f
    }

    /** Plays the video from its start again each time it ends. */
    fun setRepeat(repeat: Boolean) {
        prismPlayer?.repeatMode = if (repeat) PlayerControls.PlayerConstants.REPEAT_MODE_ALL else PlayerControls.PlayerConstants.REPEAT_MODE_OFF
    }

    /** Plays the video from its start. */
    fun reset() {
        seekTo(0L)
        play()
    }

    /**
     * False with no player, and false while buffering, since only PLAYING is in playingStates.
     */
    fun isPlaying(): Boolean = prismPlayer?.state in playingStates

    fun play() {
        prismPlayer?.play()
    }

    /** Plays the video from its start again once it has ended, else goes on. */
    fun restart() {
        // Only FINISHED rewinds to 0; a paused video resumes where it stopped.
        if (prismPlayer?.state in endedStates) seekTo(0L)
        play()
    }

    fun seekTo(position: Long) {
        prismPlayer?.seekTo(position)
    }

    /** Plays the live at [mode] from its latest position (its stream's edge), then calls [onChanged]. */
    fun requestLatencyMode(mode: LiveLatencyMode, onChanged: () -> Unit) {
        val player = prismPlayer ?: return
        // The mode is set before the seek, so the jump to the live edge uses the new latency.
        // onChanged runs right after play is called, and never when there is no player.
        player.liveLatencyMode = mode
        player.seekToLive()
        player.play()
        onChanged()
    }

    /** Where the page's player plays (ms), 0 without one. */
    val currentPosition: Long get() = prismPlayer?.currentPosition ?: 0L

    /** The page's player's speed among the viewer's speeds (normal when it plays at another). */
    val playbackSpeed: PlaybackSpeed
        get() = PlaybackSpeed.values().firstOrNull { it.speed == ((prismPlayer?.playbackSpeed ?: 1f) * 100).roundToInt() } ?: PlaybackSpeed.SPEED_100

    /** Lets the page's player go, when the page's view goes. */
    fun release() {
        val player = prismPlayer ?: return
        // Cleared first, so a second call to release returns at once.
        prismPlayer = null
        listeners.forEach {
            player.removePlayerListener(it)
            (it as? AnalyticsListener)?.let(player::removeAnalyticsListener)
        }
        playerView.unbindPlayer()
        // Unlike giveUpPlayer, the player itself is released; playerManagerListener hears
        // onPlayerReleased in both cases.
        player.release()
        playerManagerListener?.onPlayerReleased()
    }

    /** Gives the page's player up without letting it go (to the PiP window): the page no longer hears it. */
    fun giveUpPlayer(): PrismPlayerApi? {
        // The same teardown as release, without player.release(). The caller now owns the returned
        // player and must release it or hand it over. Returns null when there is no player.
        val player = prismPlayer ?: return null
        prismPlayer = null
        listeners.forEach {
            player.removePlayerListener(it)
            (it as? AnalyticsListener)?.let(player::removeAnalyticsListener)
        }
        playerView.unbindPlayer()
        playerManagerListener?.onPlayerReleased()
        return player
    }

    companion object {
        /** The states in which playback can go on, as the engine's PlayerState.isActive() holds them. */
        val activeStates: Set<PrismPlayerApi.PlayerState> =
            PrismPlayerApi.PlayerState.values().filter { it.isActive() }.toSet()

        /**
         * Only PLAYING is in this set; buffering and paused states are outside it, which isPlaying
         * relies on.
         */
        val playingStates: Set<PlayerState> = setOf(PlayerState.PLAYING)

        val endedStates: Set<PlayerState> = setOf(PlayerState.FINISHED)

        /**
         * Builds a new set on each call, unlike the fixed sets above.
         */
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

        /**
         * Holds one player only; a later call replaces the held reference.
         */
        fun handOverPlayer(player: PrismPlayerApi) {
            handedOverPlayer = player
        }

        /**
         * Brings back what the viewer left with when it went into an overlay PiP ([info]): the host's
         * configs, on the application's context, for the viewer that comes back.
         */
        fun restoreOverlayPip(context: Context, info: OverlayPipBackInfo) {
            // The application context is kept rather than the passed one, so this static reference
            // does not hold an activity.
            ShoppingLiveViewerSdkManager.applicationContext = context.applicationContext
            ShoppingLiveViewerSdkConfigsManager.configs = info.configs
            ShoppingLiveViewerSdkUiConfigsManager.uiConfigs = info.uiConfigs
        }

        /**
         * The handed-over player when it plays [playbackInfo]'s broadcast, so playback goes on where it
         * was; else a new player of the installed engine.
         */
        fun obtainPlayer(playbackInfo: PlaybackInfo, requestInfo: CalreDexViewerRequestInfo): PrismPlayerApi {
            val player = handedOverPlayer
            // Taken and cleared at once, so a handed-over player is offered to one obtainPlayer
            // call only; if it does not match, it is dropped from the holder.
            handedOverPlayer = null
            // The same broadcast, or the same stream (a clip's video source is named by its URL).
            if (player != null && (player.source?.id == playbackInfo.id || player.source?.uri == playbackInfo.playerSource?.uri)) {
                Logger.d(TAG, "$TAG > obtainPlayer > handed over > ${requestInfo.toLogString()}")
                return player
            }
            // A fresh player with no listeners or view; setPlaybackInfo attaches them.
            return PrismPlayerApi.create()
        }

        private const val TAG = "CalreDexPrismPlayerManager"
    }
}
