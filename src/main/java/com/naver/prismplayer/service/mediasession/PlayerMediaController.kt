/*
 * Connects one player to an Android MediaSessionCompat. attachPlayer activates the session,
 * installs SessionCallback as both the session callback and a player listener, and publishes a
 * playback state; detachPlayer undoes those steps. Commands from the session are gated by the
 * playbackActions bitmask and posted through Scheduler. Stop, rewind, fast forward and seek act on
 * the player directly; the other commands go to commandHandler, and media button intents go to
 * mediaButtonHandler. Player state and timeline changes republish the playback state, and
 * setMetadata merges SessionMetadata into the session's existing metadata.
 */
package com.naver.prismplayer.service.mediasession

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.RatingCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import com.naver.prismplayer.logger.Logger
import com.naver.prismplayer.player.PrismPlayerApi as Player
import com.naver.prismplayer.player.PlayerListener
import com.naver.prismplayer.scheduler.Scheduler
import java.lang.ref.WeakReference

/**
 * By default the session is created here with TAG, session callbacks arrive on the main looper,
 * and the enabled actions are DEFAULT_ACTIONS.
 */
internal class PlayerMediaController @JvmOverloads constructor(
    context: Context,
    private val mediaSession: MediaSessionCompat = MediaSessionCompat(context, TAG),
    looper: Looper = Looper.getMainLooper(),
    actions: Long = DEFAULT_ACTIONS
) {

    /**
     * One object serves as both the session callback and the player listener, so the same instance
     * is added to and removed from each player.
     */
    private val callback = SessionCallback()

    /**
     * Held weakly, so this controller never keeps a player alive; the player getter can turn null
     * at any time once the player is collected.
     */
    private var playerRef = WeakReference<Player?>(null)

    val player: Player?
        get() = playerRef.get()

    /**
     * The setter keeps only bits inside ACTION_MASK: a bit such as 0x800 is cleared. Assigning the
     * same masked value does not republish the state. The constructor value is stored as given,
     * since initialisation does not go through the setter.
     */
    var playbackActions: Long = actions
        set(value) {
            val newValue = value.and(ACTION_MASK)
            if (field != newValue) {
                field = newValue
                updatePlaybackState()
            }
        }

    /**
     * Session callbacks are delivered on this looper's thread, through activateSession.
     */
    private val handler = Handler(looper)

    /**
     * A controller on this same session, used only to register the logging ControllerCallback.
     */
    private val controller = MediaControllerCompat(context, mediaSession)

    private val controllerCallback = ControllerCallback()

    /**
     * Token of the wrapped session, for clients that connect to it.
     */
    internal val sessionToken
        get() = mediaSession.sessionToken

    /**
     * The posted rewind block reads this value when it runs, not when the command arrives.
     * updatePlaybackState does not read this interval, so publishing before the assignment sends
     * the same state either way.
     */
    var rewindIntervalMs = DEFAULT_REWIND_MS
        set(value) {
            if (field != value) {
                updatePlaybackState()
            }
            field = value
        }

    /**
     * Read by the posted fast-forward block when it runs, the same way rewindIntervalMs is read.
     */
    var fastForwardIntervalMs = DEFAULT_FAST_FORWARD_MS
        set(value) {
            if (field != value) {
                updatePlaybackState()
            }
            field = value
        }

    /**
     * A true result consumes the button event; false, or no handler, falls back to the session's
     * default handling.
     */
    var mediaButtonHandler: ((Player, Intent) -> Boolean)? = null

    /**
     * Called with the player, the PlaybackStateCompat action constant and extras, which every call
     * in this class passes as null.
     */
    var commandHandler: ((Player, Long, Bundle?) -> Boolean)? = null

    /**
     * The advertised actions are playbackActions masked with 0x37F, so enabled bits outside that
     * constant are not reported. For example, a 0x80 bit is dropped because 0x37F lacks it.
     */
    private fun Player.actions(): Long {
        // the restriction is evaluated but does not change the reported actions
        val restricted = when {
            isActive -> false
            isLive -> media?.isRestricted ?: true
            else -> true
        }
        return 0x37fL and playbackActions
    }

    /**
     * Used only for media button events; both a live player and a mediaButtonHandler are required.
     */
    private fun isReady(): Boolean = player != null && mediaButtonHandler != null

    /**
     * Only the action bit is checked when posting. The block is posted even with no player
     * attached, and it then does nothing.
     */
    private fun runWithPlayer(actions: Long, runnable: (Player) -> Unit) {
        if (actions and playbackActions != 0L) {
            Scheduler.post {
                // player is read again when the posted block runs, not when it was posted; a
                // player detached or collected in between drops the command.
                player?.let(runnable)
            }
        }
    }

    private fun runWithPlayerIfReady(actions: Long, runnable: (Player) -> Unit) {
        // The player is checked when posting and again when the block runs, as it can be gone by
        // then.
        if (player != null && actions and playbackActions != 0L) {
            Scheduler.post {
                player?.let(runnable)
            }
        }
    }

    /**
     * Media button and transport control handling are both requested first. If setting the session
     * active throws, it is set inactive, reduced to transport controls only and activated once
     * more; a failure on that second try is not caught.
     */
    private fun activateSession() {
        mediaSession.apply {
            setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS or MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS)
            setCallback(callback, handler)
            runCatching {
                isActive = true
            }.onFailure {
                isActive = false
                setFlags(MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS)
                isActive = true
            }
        }
    }

    /**
     * Starts from the session's current metadata, so any key not written here keeps its earlier
     * value. With no player attached, nothing is added and the existing metadata is set again
     * unchanged.
     */
    private fun updateMetadata(metadata: SessionMetadata?) {
        val mediaController = mediaSession.controller
        val mediaMetadata = mediaController.metadata
        val builder = mediaMetadata?.let { MediaMetadataCompat.Builder(it) } ?: MediaMetadataCompat.Builder()

        player?.run {
            metadata?.run {
                val metadataKeys = keys
                // Title fills both the title and display title keys, art fills three bitmap keys,
                // and artist fills the artist, author and album artist keys.
                MediaSessionUtils.putString(builder, MediaMetadataCompat.METADATA_KEY_TITLE, title, metadataKeys)
                MediaSessionUtils.putBitmap(builder, MediaMetadataCompat.METADATA_KEY_ART, art, metadataKeys)
                MediaSessionUtils.putBitmap(builder, MediaMetadataCompat.METADATA_KEY_ALBUM_ART, art, metadataKeys)
                MediaSessionUtils.putBitmap(builder, MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, art, metadataKeys)
                MediaSessionUtils.putString(builder, MediaMetadataCompat.METADATA_KEY_ARTIST, artist, metadataKeys)
                MediaSessionUtils.putString(builder, MediaMetadataCompat.METADATA_KEY_AUTHOR, artist, metadataKeys)
                MediaSessionUtils.putString(builder, MediaMetadataCompat.METADATA_KEY_ALBUM, album, metadataKeys)
                MediaSessionUtils.putString(builder, MediaMetadataCompat.METADATA_KEY_ALBUM_ARTIST, artist, metadataKeys)
                MediaSessionUtils.putString(builder, MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, title, metadataKeys)
            }

            // Written even when metadata is null. The duration is only overwritten for an inactive
            // player with restricted media; otherwise the copied metadata keeps any earlier
            // duration.
            builder.putLong(MediaMetadataCompat.METADATA_KEY_ADVERTISEMENT, if (isActive) 1L else 0L)
            if (!isActive && media?.isRestricted == true) {
                builder.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, duration)
            }
        }
        mediaSession.setMetadata(builder.build())
    }

    @Suppress("MoveVariableDeclarationIntoWhen")
    private fun updatePlaybackState() {
        val builder = PlaybackStateCompat.Builder()

        when (player) {
            null -> builder.setState(PlaybackStateCompat.STATE_NONE, 0L, 0f, SystemClock.elapsedRealtime())
            else -> {
                val state = player!!.state
                val playbackState = when (state) {
                    Player.PlayerState.PLAYING -> PlaybackStateCompat.STATE_PLAYING
                    Player.PlayerState.PAUSED -> PlaybackStateCompat.STATE_PAUSED
                    Player.PlayerState.BUFFERING,
                    Player.PlayerState.INITIAL_BUFFERING -> PlaybackStateCompat.STATE_BUFFERING
                    Player.PlayerState.ERROR -> PlaybackStateCompat.STATE_ERROR
                    else -> PlaybackStateCompat.STATE_NONE
                }

                // The buffered position reported to clients is the player's liveEdgePosition, and
                // the position is its seekPosition.
                builder.setActions(player!!.actions())
                    .setBufferedPosition(player!!.liveEdgePosition)
                    .setState(playbackState, player!!.seekPosition, player!!.repeatMode / 100f, SystemClock.elapsedRealtime())
            }
        }
        // Published on every call, even if nothing changed.
        mediaSession.setPlaybackState(builder.build())
    }

    /** Lets the session go; its owner releases it, so a player attached later reuses it. */
    private fun releaseSession() {
        mediaSession.apply {
            isActive = false
            setCallback(null)
        }
    }

    /**
     * Order matters: the previous player's listener is removed first, then the reference is
     * swapped, then the session is activated before this player's callbacks are wired. Metadata is
     * not pushed here; call setMetadata after attaching, since updateMetadata ignores metadata
     * while no player is set.
     */
    fun attachPlayer(player: Player) {
        when (this.player) {
            null -> this
            else -> this.player!!.removePlayerListener(callback)
        }

        playerRef.clear()
        playerRef = WeakReference(player)

        activateSession()
        player.addPlayerListener(callback)
        controller.registerCallback(controllerCallback)
        updatePlaybackState()
    }

    /**
     * Afterwards player is null, so blocks still in the Scheduler queue drop their commands. A
     * later updatePlaybackState would publish STATE_NONE. The session object itself stays owned by
     * whoever supplied it.
     */
    fun detachPlayer() {
        when (this.player) {
            null -> this
            else -> this.player!!.removePlayerListener(callback)
        }

        controller.unregisterCallback(controllerCallback)
        releaseSession()
        playerRef.clear()
    }

    /**
     * A null argument keeps the existing text and art but still refreshes the advertisement flag
     * and, when it applies, the duration.
     */
    fun setMetadata(metadata: SessionMetadata?) {
        updateMetadata(metadata)
    }

    /**
     * Only logs what the session reports back through its own controller.
     */
    private class ControllerCallback : MediaControllerCompat.Callback() {
        override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
            Logger.e("MediaControllerCallback", "onPlaybackStateChanged: state = " + when (state?.state) {
                null -> null
                PlaybackStateCompat.STATE_STOPPED -> "STATE_STOPPED"
                PlaybackStateCompat.STATE_PAUSED -> "STATE_PAUSED"
                PlaybackStateCompat.STATE_PLAYING -> "STATE_PLAYING"
                PlaybackStateCompat.STATE_FAST_FORWARDING -> "STATE_FAST_FORWARDING"
                PlaybackStateCompat.STATE_REWINDING -> "STATE_REWINDING"
                PlaybackStateCompat.STATE_BUFFERING -> "STATE_BUFFERING"
                PlaybackStateCompat.STATE_ERROR -> "STATE_ERROR"
                PlaybackStateCompat.STATE_NONE -> "STATE_NONE"
                else -> "UNKNOWN_STATE"
            })
        }

        override fun onMetadataChanged(metadata: MediaMetadataCompat?) {
            Logger.e("MediaControllerCallback", "onMetadataChanged: state = $metadata")
        }
    }

    /**
     * As an inner class it reads the controller's player, playbackActions, intervals and handlers
     * at the moment each block runs.
     */
    private inner class SessionCallback : MediaSessionCompat.Callback(), PlayerListener {

        override fun onPlay() {
            Logger.e(TAG, "onPlay : ")
            // Play is forwarded under ACTION_PLAY; ACTION_PLAY_PAUSE stands in for it only when
            // ACTION_PLAY is not enabled, so the handler never gets a toggle on top of it.
            runWithPlayer(PlaybackStateCompat.ACTION_PLAY) {
                commandHandler?.invoke(it, PlaybackStateCompat.ACTION_PLAY, null)
            }
            // With DEFAULT_ACTIONS, ACTION_PLAY is set, so this branch is skipped. If
            // playbackActions held only ACTION_PLAY_PAUSE, the first call would post nothing and
            // this call would forward the toggle.
            if (playbackActions and PlaybackStateCompat.ACTION_PLAY == 0L) {
                runWithPlayer(PlaybackStateCompat.ACTION_PLAY_PAUSE) {
                    commandHandler?.invoke(it, PlaybackStateCompat.ACTION_PLAY_PAUSE, null)
                }
            }
        }

        override fun onPause() {
            Logger.e(TAG, "onPause : ")
            // Pause is forwarded under ACTION_PAUSE; ACTION_PLAY_PAUSE stands in for it only when
            // ACTION_PAUSE is not enabled, so the handler never gets a toggle on top of it.
            runWithPlayer(PlaybackStateCompat.ACTION_PAUSE) {
                commandHandler?.invoke(it, PlaybackStateCompat.ACTION_PAUSE, null)
            }
            if (playbackActions and PlaybackStateCompat.ACTION_PAUSE == 0L) {
                runWithPlayer(PlaybackStateCompat.ACTION_PLAY_PAUSE) {
                    commandHandler?.invoke(it, PlaybackStateCompat.ACTION_PLAY_PAUSE, null)
                }
            }
        }

        /**
         * Stop bypasses commandHandler and calls the player directly.
         */
        override fun onStop() {
            Logger.e(TAG, "onStop : ")
            runWithPlayerIfReady(PlaybackStateCompat.ACTION_STOP) {
                it.stop()
            }
        }

        /**
         * ACTION_SKIP_TO_NEXT is not in DEFAULT_ACTIONS, so with the defaults this posts nothing.
         */
        override fun onSkipToNext() {
            Logger.e(TAG, "onSkipToNext : ")
            runWithPlayer(PlaybackStateCompat.ACTION_SKIP_TO_NEXT) {
                commandHandler?.invoke(it, PlaybackStateCompat.ACTION_SKIP_TO_NEXT, null)
            }
        }

        override fun onSkipToPrevious() {
            Logger.e(TAG, "onSkipToPrevious : ")
            runWithPlayer(PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS) {
                commandHandler?.invoke(it, PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS, null)
            }
        }

        override fun onCustomAction(action: String?, extras: Bundle?) {
            // custom actions are ignored
        }

        /**
         * Rewind and fast forward go to MediaSessionUtils with the current intervals;
         * commandHandler is not involved.
         */
        override fun onRewind() {
            Logger.e(TAG, "onRewind : ")
            runWithPlayerIfReady(PlaybackStateCompat.ACTION_REWIND) {
                MediaSessionUtils.seekBackward(it, rewindIntervalMs)
            }
        }

        override fun onFastForward() {
            Logger.e(TAG, "onFastForward : ")
            runWithPlayerIfReady(PlaybackStateCompat.ACTION_FAST_FORWARD) {
                MediaSessionUtils.seekForward(it, fastForwardIntervalMs)
            }
        }

        /**
         * The rating itself is not forwarded; the handler only learns that ACTION_SET_RATING was
         * requested.
         */
        override fun onSetRating(rating: RatingCompat?) {
            runWithPlayer(PlaybackStateCompat.ACTION_SET_RATING) {
                commandHandler?.invoke(it, PlaybackStateCompat.ACTION_SET_RATING, null)
            }
        }

        override fun onSetRating(rating: RatingCompat?, extras: Bundle?) {
            runWithPlayer(PlaybackStateCompat.ACTION_SET_RATING) {
                commandHandler?.invoke(it, PlaybackStateCompat.ACTION_SET_RATING, null)
            }
        }

        /**
         * The requested position is passed straight to seekToLive.
         */
        override fun onSeekTo(pos: Long) {
            Logger.e(TAG, "onSeekTo : ")
            runWithPlayerIfReady(PlaybackStateCompat.ACTION_SEEK_TO) {
                it.seekToLive(pos)
            }
        }

        /**
         * The requested repeat mode is not forwarded, only the action constant.
         */
        override fun onSetRepeatMode(repeatMode: Int) {
            runWithPlayer(PlaybackStateCompat.ACTION_SET_REPEAT_MODE) {
                commandHandler?.invoke(it, PlaybackStateCompat.ACTION_SET_REPEAT_MODE, null)
            }
        }

        /**
         * Runs synchronously on the session callback thread, not through Scheduler. An unconsumed
         * event goes to the default MediaSessionCompat handling, which can turn play and pause
         * keys into onPlay and onPause calls.
         */
        override fun onMediaButtonEvent(mediaButtonEvent: Intent): Boolean {
            val isReady = isReady()
            val isHandled = when {
                isReady -> mediaButtonHandler?.invoke(player!!, mediaButtonEvent)
                    ?: false
                else -> false
            }

            Logger.e(TAG, "onMediaButtonEvent : mediaButtonEvent = $mediaButtonEvent isHandled = $isHandled")
            return isHandled || super.onMediaButtonEvent(mediaButtonEvent)
        }

        override fun onStateChanged(state: Player.PlayerState) {
            Logger.e(TAG, "onStateChanged : state = $state")
            // Republishing is posted so that it runs through the same Scheduler as the commands.
            Scheduler.post { updatePlaybackState() }
        }

        override fun onTimelineChanged(live: Boolean) {
            Logger.e(TAG, "onTimelineChanged : ad = $live")
            Scheduler.post { updatePlaybackState() }
        }
    }

    companion object {
        private const val TAG = "MediaController"

        private const val RATING_STYLE = 3

        /**
         * Bits kept by the playbackActions setter; any other bit is cleared.
         */
        const val ACTION_MASK = 0x2403FFL

        /**
         * Skip, rating and repeat actions are excluded, so those commands are not forwarded unless
         * playbackActions is widened.
         */
        const val DEFAULT_ACTIONS =
            PlaybackStateCompat.ACTION_STOP or
                    PlaybackStateCompat.ACTION_PAUSE or
                    PlaybackStateCompat.ACTION_PLAY or
                    PlaybackStateCompat.ACTION_REWIND or
                    PlaybackStateCompat.ACTION_FAST_FORWARD or
                    PlaybackStateCompat.ACTION_SEEK_TO or
                    PlaybackStateCompat.ACTION_PLAY_PAUSE

        /**
         * Each rewind or fast forward moves by 5000 ms, or 5 seconds, unless the interval
         * properties are changed.
         */
        const val DEFAULT_REWIND_MS = 5000L

        const val DEFAULT_FAST_FORWARD_MS = 5000L
    }
}
