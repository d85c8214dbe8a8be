/*
 * Adapts Android's MediaPlayer to the ErrorAwarePlayer interface. prepare creates or reuses one
 * MediaPlayer, attaches the inner listener object to it, sets the data source, surface and volume,
 * and starts asynchronous preparation. Until the platform reports onPrepared, setters that touch
 * the MediaPlayer queue keyed jobs through runJobs. onPrepared then marks the player prepared,
 * replays those jobs in order, and starts or pauses according to the play-when-ready flag. Each
 * state change goes through setPlayerState, which logs it and forwards a PlaybackStateEvent to
 * eventListener; the listener callbacks turn platform buffering, info, error, seek and size
 * reports into events.
 */
package com.naver.prismplayer.player

import android.content.Context
import android.media.MediaPlayer
import android.media.TimedText
import android.os.Build
import android.view.Surface
import com.naver.prismplayer.MediaDimension
import com.naver.prismplayer.MediaStream
import com.naver.prismplayer.logger.Logger
import com.naver.prismplayer.player.audio.AudioEffect
import com.naver.prismplayer.utils.VideoSize
import java.io.IOException

internal class OemPlayer(
        private val context: Context,
        private val sourceListener: PlaybackCapabilities?)
    : ErrorAwarePlayer {

    private val listeners = PlayerListeners()
    /**
     * Holds at most one job per key, because runJobs removes an older entry with the same key
     * before adding. For example, setting the volume twice before preparation leaves only the
     * second job. onPrepared runs the jobs in insertion order and then clears the list.
     */
    private val pendingJobs = arrayListOf<Pair<String, (MediaPlayer) -> Unit>>()

    /**
     * Written only by onVideoSizeChanged and stays 0x0 until the platform reports a size, so
     * audioTrackId and videoTrackId read null until then.
     */
    private val videoSize = VideoSize(0, 0)
    /**
     * Gates every read of the MediaPlayer's position and duration, and decides whether runJobs
     * runs a job or queues it. Only onPrepared sets it true; reset, prepare and stop set it false.
     */
    private var prepared: Boolean = false
    private var muted: Boolean = false
    private var currentState: PlayerControls.PlayerState = PlayerControls.PlayerState.IDLE

    private var audioTracks: Set<AudioEffect>? = null
    private var mediaSource: MediaStream? = null
    private var mediaPlayer: MediaPlayer? = null
    private var mediaStreamSource: MediaStreamSource? = null
    /**
     * Written by setLooping and read through isPlayWhenReady when preparation finishes, when
     * buffering ends, or when setLooping runs after preparation.
     */
    private var playWhenReady: Boolean = false
    private var currentVolume: Float = 1f
    private var currentSpeed: Float = 1f

    private var playbackParams: PlaybackParams? = null
    /**
     * Last percentage from onBufferingUpdate. reset does not clear it, so it keeps its value until
     * the next update.
     */
    private var bufferPercent = 0

    private var currentSurface: Surface? = null
    private var lastError: Throwable? = null

    override var eventListener: ((PlayerEvent2) -> Unit)? = null

    override var playerInfoListener: ((PlayerEvent) -> Unit)? = null

    override val error: Throwable?
        get() = lastError

    val completionCallback: ((PlayerEvent2) -> Unit)?
        get() = eventListener

    /**
     * Adds the buffered share of the duration to the current position and caps the sum at the
     * duration. For example, with a duration of 100000, 40 percent buffered and a position of
     * 30000, the result is min(30000 + 40000, 100000) = 70000.
     */
    override val contentPosition: Long
        get() = minOf(bufferedDuration + bufferStep, duration)

    val eventCallback: ((PlayerEvent) -> Unit)?
        get() = playerInfoListener

    override val loadControl: PlaybackParams
        get() = playbackParams ?: PlaybackParams.DEFAULT

    override val metadata: MediaStream?
        get() = mediaSource

    override val source: MediaStreamSource?
        get() = mediaStreamSource

    /**
     * Reads the MediaPlayer's position only once prepared, and gives 0 when unprepared or when no
     * MediaPlayer exists. currentPosition and bufferedPosition both return this value.
     */
    override val bufferedDuration: Long
        get() = if (prepared) mediaPlayer?.currentPosition?.toLong() ?: 0 else 0

    override val bufferedPosition: Long
        get() = bufferedDuration

    override var state: PlayerControls.PlayerState
        get() = currentState
        set(value) = setPlayerState(value)

    override val audioEffects: Set<AudioEffect>?
        get() = audioTracks

    /**
     * Uses the same gating as bufferedDuration and widens the platform's Int milliseconds to Long.
     */
    override val duration: Long
        get() = if (prepared) mediaPlayer?.duration?.toLong() ?: 0 else 0

    /**
     * Writes go through setSpeed, which stores currentVolume and applies it to both channels,
     * either at once or after preparation.
     */
    override var volume: Float
        get() = currentVolume
        set(value) = setSpeed(value)

    override val currentPosition: Long
        get() = bufferedDuration

    override val trackNames: Map<Int, String>
        get() = source?.trackNames?.mapNotNull { (type, name) -> name?.let { type to it } }?.toMap() ?: emptyMap()

    override val isLive: Boolean
        get() = source?.isLive ?: false

    /** Whether an ad is playing, which the platform player never does. */
    override val isPrepared: Boolean
        get() = false

    /**
     * Muting sets both channels to 0 without touching currentVolume, so unmuting restores the
     * earlier level. It shares the "volume" key with setSpeed, so whichever of the two is set last
     * before preparation is the one that gets applied.
     */
    override var isMuted: Boolean
        get() = muted
        set(value) {
            muted = value
            runJobs("volume") {
                if (value) it.setVolume(0f, 0f) else it.setVolume(currentVolume, currentVolume)
            }
        }

    /**
     * Returns audioTrackId, which is the reported video width when that width is positive and null
     * otherwise.
     */
    override val audioSessionId: Int?
        get() = audioTrackId

    override val liveOffset: Long
        get() = 0L

    val isPlayWhenReady: Boolean
        get() = playWhenReady

    val isSupported: Boolean
        get() = false

    /**
     * Multiplies before dividing so integer division keeps the precision. For example, a duration
     * of 200000 at 25 percent gives 50000. The value is 0 when unprepared or before any buffering
     * update.
     */
    val bufferStep: Long
        get() = if (prepared && bufferPercent > 0) duration * bufferPercent / 100 else 0L

    override fun setProperty(index: Int, value: String?) {
        // Ignored by this player.
    }

    override fun setAudioEffects(effects: Set<AudioEffect>?) {
        audioTracks = effects
    }

    override fun setPlaybackParams(value: PlaybackParams) {
        playbackParams = value
    }

    /**
     * Backs the state setter. Every change, including the IDLE set by reset, emits a
     * PlaybackStateEvent when eventListener is set.
     */
    fun setPlayerState(value: PlayerControls.PlayerState) {
        currentState = value
        Logger.info("OemPlayer", "state=$state")
        completionCallback?.invoke(PlayerEvent2.PlaybackStateEvent(value))
    }

    override fun setMediaTrack(stream: MediaStream?) {
        mediaSource = stream
    }

    /**
     * Returns early when the value does not change, so the property push runs once per switch to
     * prepared. On that switch it passes the name of track type 2 to setProperty.
     */
    private fun setPrepared(prepared: Boolean) {
        if (this.prepared == prepared) {
            return
        }
        this.prepared = prepared
        if (prepared) {
            setProperty(2, trackNames[2])
        }
    }

    override var surface: Surface?
        get() = currentSurface
        set(surface) {
        // The equality check skips redundant setSurface calls. Before preparation the surface is
        // queued, and prepare also applies the current surface directly.
        if (currentSurface == surface) {
            return
        }
        currentSurface = surface
        runJobs("surface") {
            it.setSurface(surface)
        }
    }

    /**
     * Compares against currentVolume, so setting the same level twice does nothing. Before
     * preparation the change is queued under the "volume" key.
     */
    fun setSpeed(value: Float) {
        if (currentVolume == value) {
            return
        }
        currentVolume = value
        runJobs("volume") {
            it.setVolume(value, value)
        }
    }

    override var playbackSpeed: Float
        get() = currentSpeed
        set(value) {
        if (currentSpeed == value) {
            return
        }
        currentSpeed = value
        // Only the speed in the MediaPlayer's own params is replaced; the other fields keep their
        // values.
        runJobs("playbackSpeed") {
            it.playbackParams = it.playbackParams.setSpeed(value)
        }
    }

    /**
     * Calls reset first, so listeners are detached and queued jobs dropped before the native
     * player is freed. Setting mediaPlayer to null makes the next prepare create a new instance.
     */
    override fun release() {
        reset()
        mediaPlayer?.release()
        mediaPlayer = null
    }

    /**
     * Detaches the listeners before calling MediaPlayer.reset, so no callbacks for the old source
     * reach this object. The MediaPlayer instance is kept for reuse, and onError2(null) clears the
     * stored error.
     */
    fun reset() {
        setPrepared(false)
        pendingJobs.clear()
        listeners.detach()
        mediaPlayer?.reset()
        setPlayerState(PlayerControls.PlayerState.IDLE)
        mediaStreamSource = null
        playbackParams = null
        onError2(null)
    }

    /**
     * With restart false, only the existing MediaPlayer is reset; queued jobs and the stored error
     * stay, so jobs queued before this call still run at onPrepared.
     */
    override fun prepare(mediaStreamSource: MediaStreamSource, playbackParams: PlaybackParams, restart: Boolean) {
        if (restart) {
            reset()
        } else if (mediaPlayer != null) {
            mediaPlayer?.reset()
        }
        setPrepared(false)
        val playPlayer = mediaPlayer ?: MediaPlayer()
        mediaPlayer = playPlayer
        // attach detaches first, so repeated prepare calls never register the listeners twice.
        listeners.attach(playPlayer)

        this.mediaStreamSource = mediaStreamSource
        this.playbackParams = playbackParams
        setMediaTrack(mediaStreamSource.stream)
        setPlayerState(PlayerControls.PlayerState.PREPARING)
        val url = mediaStreamSource.stream?.uri
        // A stream without a uri stops here with an ErrorEvent, after PREPARING has already been
        // reported and before any data source is set.
        if (url == null) {
            completionCallback?.invoke(PlayerEvent2.ErrorEvent(IllegalStateException()))
            return
        }

        Logger.info("OemPlayer", "prepare...$url, reset=$restart")
        // Timeline and dimension events are sent only on restart, and a live stream reports an
        // empty dimension. metadata!! is non-null here because setMediaTrack stored a stream whose
        // uri passed the check above.
        if (restart) {
            val dimension = mediaStreamSource.dimension
            listOf(
                    PlayerEvent2.TimelineChangedEvent(metadata!!, "OemPlayer"),
                    PlayerEvent2.DimensionEvent(if (metadata?.isLive == true) MediaDimension.empty else dimension))
                .forEach { completionCallback?.invoke(it) }
        }
        // A failure in setDataSource is reported as an ErrorEvent and ends preparation, leaving
        // the state at PREPARING.
        try {
            playPlayer.setDataSource(context, url)
        } catch (e: Exception) {
            completionCallback?.invoke(PlayerEvent2.ErrorEvent(e))
            return
        }
        surface?.let {
            Logger.debug("OemPlayer", "prepare...setSurface")
            playPlayer.setSurface(it)
        }
        // Applied directly here; any volume job still queued runs again at onPrepared.
        if (muted) playPlayer.setVolume(0f, 0f) else playPlayer.setVolume(volume, volume)
        // Returns at once. Success arrives in onPrepared and failure in onError.
        playPlayer.prepareAsync()
    }

    /**
     * Before preparation only the most recent seek is kept.
     */
    override fun seekTo(position: Long) {
        runJobs("seekTo") {
            seekTo(it, position)
        }
    }

    // Long.MAX_VALUE seeks to the end of a seekable source, otherwise to the start.
    private fun seekTo(player: MediaPlayer, position: Long) {
        var target = position
        if (target == Long.MAX_VALUE) {
            target = if (mediaStreamSource?.isLive == false) player.duration.toLong() else 0L
        }
        // The SEEK_CLOSEST overload needs API 26. Older APIs take an Int, so the Long position is
        // narrowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            player.seekTo(target, MediaPlayer.SEEK_CLOSEST)
        } else {
            player.seekTo(target.toInt())
        }
    }

    /**
     * Stores the value as the play-when-ready flag. Once prepared and not finished, it starts or
     * pauses the player at once and reports PLAYING or PAUSED; before that, onPrepared applies the
     * flag.
     */
    override fun setLooping(looping: Boolean) {
        playWhenReady = looping
        if (prepared && state != PlayerControls.PlayerState.FINISHED) {
            if (isPlayWhenReady) {
                mediaPlayer?.start()
            } else {
                mediaPlayer?.pause()
            }
            setPlayerState(if (isPlayWhenReady) PlayerControls.PlayerState.PLAYING else PlayerControls.PlayerState.PAUSED)
        }
    }

    /**
     * Dispatches on the action name and ignores any other name. DIMENSION_REQUIRE re-emits the
     * source dimension when one exists.
     */
    override fun sendAction(action: Action) {
        when (action.name) {
            "DIMENSION_REQUIRE" -> {
                source?.dimension?.let {
                    completionCallback?.invoke(PlayerEvent2.DimensionEvent(it))
                }
            }
            "SOURCE_RESTART" -> {
                restartSource(action.userData as? SourceRestartInfo)
            }
        }
    }

    /**
     * Does nothing without a current source. Otherwise it prepares again without a full reset,
     * using a source rebuilt by ExoPlayerWrap.restartedSource and the current load control. The
     * seek is queued because prepared stays false until onPrepared; a position of 15000, for
     * example, is applied after preparation.
     */
    private fun restartSource(info: SourceRestartInfo?) {
        source?.let {
            prepare(ExoPlayerWrap.restartedSource(it, info?.url), loadControl, false)
            val position = info?.position ?: 0L
            if (position > 0) {
                seekTo(position)
            }
        }
    }

    /**
     * Clearing prepared makes later setters queue their jobs and makes position reads return 0.
     * The state is not changed here.
     */
    override fun stop() {
        mediaPlayer?.stop()
        setPrepared(false)
    }

    /**
     * Stores the error exposed through error; reset passes null to clear it.
     */
    override fun onError2(throwable: Throwable?) {
        lastError = throwable
    }

    // Runs the job at once when prepared, otherwise queues it in place of any pending job with the same key.
    private fun runJobs(jobKey: String, block: (MediaPlayer) -> Unit) {
        val play = mediaPlayer
        if (prepared && play != null) {
            block(play)
        } else {
            pendingJobs.removeAll { it.first == jobKey }
            pendingJobs.add(jobKey to block)
        }
    }

    private inner class PlayerListeners : MediaPlayer.OnPreparedListener,
            MediaPlayer.OnBufferingUpdateListener,
            MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnCompletionListener,
            MediaPlayer.OnErrorListener,
            MediaPlayer.OnVideoSizeChangedListener,
            MediaPlayer.OnInfoListener,
            MediaPlayer.OnTimedTextListener {

        private var player: MediaPlayer? = null

        /**
         * Calls detach first, so this object stays registered on at most one MediaPlayer.
         */
        fun attach(player: MediaPlayer) {
            detach()
            this.player = player
            player.setOnVideoSizeChangedListener(this)
            player.setOnBufferingUpdateListener(this)
            player.setOnCompletionListener(this)
            player.setOnErrorListener(this)
            player.setOnInfoListener(this)
            player.setOnPreparedListener(this)
            player.setOnSeekCompleteListener(this)
            player.setOnTimedTextListener(this)
        }

        fun detach() {
            player?.setOnVideoSizeChangedListener(null)
            player?.setOnBufferingUpdateListener(null)
            player?.setOnCompletionListener(null)
            player?.setOnErrorListener(null)
            player?.setOnInfoListener(null)
            player?.setOnPreparedListener(null)
            player?.setOnSeekCompleteListener(null)
            player?.setOnTimedTextListener(null)
            player = null
        }

        override fun onCompletion(play: MediaPlayer?) {
            Logger.info("OemPlayer", "onCompletion")
            // On completion the play-when-ready flag is cleared, so a later prepare starts paused;
            // the state is FINISHED first, so clearing the flag reports no pause.
            setPlayerState(PlayerControls.PlayerState.FINISHED)
            setLooping(false)
        }

        /**
         * Returning true tells MediaPlayer the error was handled, so the platform does not follow
         * it with onCompletion.
         */
        override fun onError(play: MediaPlayer?, what: Int, extra: Int): Boolean {
            val e = when (what) {
                MediaPlayer.MEDIA_ERROR_SERVER_DIED -> IOException("SERVER_DIED")
                MediaPlayer.MEDIA_ERROR_MALFORMED -> IOException("MALFORMED")
                MediaPlayer.MEDIA_ERROR_IO -> IOException()
                MediaPlayer.MEDIA_ERROR_UNSUPPORTED -> UnsupportedOperationException()
                MediaPlayer.MEDIA_ERROR_TIMED_OUT -> IOException("TIMED_OUT")
                MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK -> IOException("NOT_VALID_FOR_PROGRESSIVE_PLAYBACK")
                else -> IOException("what=$what")
            }
            Logger.info("OemPlayer", "onError: $what, extra=$extra, e=$e")
            this@OemPlayer.onError2(e)
            completionCallback?.invoke(PlayerEvent2.ErrorEvent(e))
            return true
        }

        /**
         * Codes not listed below are only logged. BUFFERING_END restores PLAYING or PAUSED from
         * the play-when-ready flag.
         */
        override fun onInfo(play: MediaPlayer?, what: Int, extra: Int): Boolean {
            Logger.info("OemPlayer", "onInfo: $what, extra=$extra")
            when (what) {
                MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START -> {
                    this@OemPlayer.completionCallback?.invoke(PlayerEvent2.ReadyEvent())
                }
                MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING -> {
                    this@OemPlayer.eventCallback?.invoke(PlayerEvent.Seek(0))
                }
                MediaPlayer.MEDIA_INFO_BUFFERING_START -> {
                    setPlayerState(PlayerControls.PlayerState.BUFFERING)
                }
                MediaPlayer.MEDIA_INFO_BUFFERING_END -> {
                    setPlayerState(if (isPlayWhenReady) PlayerControls.PlayerState.PLAYING else PlayerControls.PlayerState.PAUSED)
                }
            }
            return true
        }

        override fun onBufferingUpdate(play: MediaPlayer?, percent: Int) {
            // Feeds bufferStep and, through it, contentPosition.
            bufferPercent = percent
        }

        override fun onTimedText(play: MediaPlayer?, text: TimedText?) {
            Logger.debug("OemPlayer", "onTimedText: ${text?.text}")
        }

        /**
         * prepared is set before the replay, so any job that calls runJobs runs at once instead of
         * being queued again. Queued surface, volume, speed and seek jobs take effect before start
         * or pause, and ReadyEvent follows the state event.
         */
        override fun onPrepared(play: MediaPlayer?) {
            if (play != null) {
                Logger.info("OemPlayer", "onPrepared")
                setPrepared(true)
                pendingJobs.forEach {
                    Logger.debug("OemPlayer", "executePendingJob: ${it.first}")
                    it.second(play)
                }
                pendingJobs.clear()
                if (isPlayWhenReady) {
                    setPlayerState(PlayerControls.PlayerState.PLAYING)
                    play.start()
                } else {
                    setPlayerState(PlayerControls.PlayerState.PAUSED)
                    play.pause()
                }
                this@OemPlayer.completionCallback?.invoke(PlayerEvent2.ReadyEvent())
            }
        }

        override fun onSeekComplete(play: MediaPlayer?) {
            Logger.debug("OemPlayer", "onSeekComplete")
            // Reports the position that the MediaPlayer holds after the seek.
            this@OemPlayer.completionCallback?.invoke(PlayerEvent2.PositionEvent(bufferedDuration))
        }

        override fun onVideoSizeChanged(play: MediaPlayer?, width: Int, height: Int) {
            Logger.info("OemPlayer", "onVideoSizeChanged: ${width}x$height")
            // Stores the size that audioTrackId and videoTrackId read.
            videoSize.width = width
            videoSize.height = height
            this@OemPlayer.completionCallback?.invoke(PlayerEvent2.VideoSizeEvent(width, height, 0, 1f))
        }

    }

    /**
     * Gives the video width when it is positive and null otherwise.
     */
    val audioTrackId: Int?
        get() = if (videoSize.width > 0) videoSize.width else null

    /**
     * Gives the video height when it is positive and null otherwise.
     */
    override val videoTrackId: Int?
        get() = if (videoSize.height > 0) videoSize.height else null

}
