/*
 * Declares the player contract that engines implement, plus a companion that holds the
 * process-wide installed setup. The companion's player getter prefers sharedPlayer over
 * installedPlayer and fails when neither is set, and create, factory, config and the default
 * context all read through it, so install or installedPlayer must come first. The default loading
 * methods chain together: setMedia wraps the media for setSource, which calls prepare with no
 * options. setMediaLoader prepares an empty source and passes the loader in its options. Player
 * and PrismPlayer are two more names for the same interface.
 */
package com.naver.prismplayer.player

import android.annotation.SuppressLint
import android.content.Context
import android.view.Surface
import com.naver.prismplayer.EventListener
import com.naver.prismplayer.InstalledPlayer
import com.naver.prismplayer.Media
import com.naver.prismplayer.MediaLoaderOptions
import com.naver.prismplayer.MediaSource
import com.naver.prismplayer.MediaSourceWrapper
import com.naver.prismplayer.MediaText
import com.naver.prismplayer.MultiTrack
import com.naver.prismplayer.Session
import com.naver.prismplayer.PlayerBuilder
import com.naver.prismplayer.PlayerConfig
import com.naver.prismplayer.PlayerEventSource
import com.naver.prismplayer.PrepareOptions
import com.naver.prismplayer.analytics.AnalyticsListener
import com.naver.prismplayer.analytics.AnalyticsSink
import com.naver.prismplayer.live.LiveProvider
import com.naver.prismplayer.live.LiveStatus
import com.naver.prismplayer.metadata.MetadataEntry
import com.naver.prismplayer.metadata.MetadataLoader
import com.naver.prismplayer.player.audio.AudioEffect
import com.naver.prismplayer.player.audio.AudioProcessor
import com.naver.prismplayer.player.cast.CastProvider
import com.naver.prismplayer.player.quality.AudioTrack
import com.naver.prismplayer.player.quality.LegacyVideoTrack
import com.naver.prismplayer.player.quality.VideoTrack2
import com.naver.prismplayer.player.quality.VideoTrackGroup
import com.naver.prismplayer.videoadvertise.Ad
import com.naver.prismplayer.videoadvertise.AdDisplayContainer
import com.naver.prismplayer.videoadvertise.AdPlaybackListener
import com.naver.prismplayer.videoadvertise.AdProvider
import com.naver.prismplayer.videoadvertise.AdsLoader

interface PrismPlayerApi {
    interface Factory {
        /**
         * The companion's create passes only the context, so data stays null on that path.
         */
        fun create(context: Context, data: Any? = null): PrismPlayerApi
    }

    enum class PlayerState {

        IDLE,
        LOADING,
        LOADED,
        INITIAL_BUFFERING,
        PAUSED,
        PLAYING,
        BUFFERING,
        STOPPED,
        FINISHED,
        ERROR;

        companion object {
            /**
             * LOADING, INITIAL_BUFFERING and the end states are left out, so a player that is
             * still starting up or has stopped is not active.
             */
            private val ACTIVE_STATES = setOf(PAUSED, PLAYING, BUFFERING)
        }

        // 재생이 진행될 수 있는 상태
        fun isActive(): Boolean = ACTIVE_STATES.contains(this)

    }

    companion object {
        const val TAG = "PrismPlayer"
        /**
         * Marks a time that was not given; seekToLive() with no argument passes this -1.
         */
        const val UNSET_TIME = -1L
        const val AUDIO_ENGINE = "neon_and"

        /**
         * Read by the player getter only while sharedPlayer is null.
         */
        var installedPlayer: InstalledPlayer? = null

        /**
         * Held in a static field although the installed player exposes a Context, hence the lint
         * suppression.
         */
        @SuppressLint("StaticFieldLeak")
        var sharedPlayer: InstalledPlayer? = null


        val version: String by lazy { runCatching { "4.2303.1" }.getOrElse { "undefined" } }

        /**
         * A second call while the shared player is still live is ignored, so a new configuration
         * takes effect only after the old one reports released. A configuration that already is an
         * InstalledPlayer is used as is; otherwise it is wrapped, and initialize runs once for
         * each new shared player.
         */
        fun install(configuration: PlayerConfig) {
            if (sharedPlayer == null || sharedPlayer?.isReleased() == true) {
                sharedPlayer = (configuration as? InstalledPlayer) ?: InstalledPlayer(configuration)
                sharedPlayer?.initialize()
            }
        }

        val player: InstalledPlayer
            get() {
                val player = sharedPlayer ?: installedPlayer
                // requireNotNull throws IllegalArgumentException with this message when nothing
                // was installed.
                return requireNotNull(player) { "PrismPlayer must be installed!!" }
            }

        /** A new player from the installed engine factory. */
        @JvmStatic
        fun create(): PrismPlayerApi = player.engineFactory.create(player.context)

        /** The installed setup, which holds the session factory and the default loader. */
        @JvmStatic
        fun factory(): InstalledPlayer = player

        /** The installed configuration, with this device's decoder capability. */
        @JvmStatic
        fun config(): InstalledPlayer = player
    }

    fun addAnalyticsListener(listener: AnalyticsListener): Boolean
    fun removeAnalyticsListener(listener: AnalyticsListener): Boolean

    fun addInterceptor(interceptor: Interceptor)
    fun removeInterceptor(interceptor: Interceptor)
    /**
     * Engines that do not override this report every index as unavailable.
     */
    fun isTrackAvailable(index: Int): Boolean = false
    fun addPlayerListener(listener: PlayerListener): Boolean
    fun removePlayerListener(listener: PlayerListener): Boolean
    var frameSink: FrameSink?

    /**
     * [setSource]는 이후 [prepare]를 호출한다.
     */
    fun setSource(source: MediaSource) {
        prepare(source, null)
    }

    /**
     * [setMedia] 는 [setSource]를 호출한다.
     */
    fun setMedia(media: Media) {
        // The wrapper lets a bare Media take the same source path as any other MediaSource.
        setSource(MediaSourceWrapper(media))
    }

    /**
     * [setMediaLoader]는 이후 [prepare]를 호출한다.
     */
    fun setMediaLoader(mediaLoader: PlayerEventSource) {
        // No media is known yet, so an empty source is passed and the loader travels in the
        // prepare options.
        prepare(MediaSource.EMPTY, MediaLoaderOptions(mediaLoader))
    }

    var audioProcessors: Array<AudioProcessor.Factory>?
    fun prepare(mediaSource: MediaSource, options: PrepareOptions?) // [MediaSource]까지 포함하여 prepare

    /**
     * The lambda runs on a fresh builder bound to this player and attach follows right after, so
     * the lambda is the only place to change settings on this path.
     */
    fun prepare(source: MediaSource, override: (PlayerBuilder) -> Unit) {
        val builder = PlayerBuilder(source, this)
        override(builder)
        builder.attach()
    }

    /**
     * Returns the builder without attaching it, which leaves attach to the caller.
     */
    fun createBuilder(source: MediaSource): PlayerBuilder =
        PlayerBuilder(source, this)

    var liveLatencyMode: LiveLatencyMode
    fun seekTo(position: Long): Boolean
    fun seekToLive(position: Long): Boolean
    fun seekToLive(): Boolean = seekToLive(UNSET_TIME)
    fun release()
    fun reload(): Boolean
    fun stop()
    fun play()
    fun pause()
    /**
     * True only in PAUSED, PLAYING or BUFFERING, following PlayerState.isActive.
     */
    val isActive: Boolean get() = state.isActive()
    /** Whether an ad plays on the player now (the UI kit's zoom and ad checks read it). */
    fun isPlayingAd(): Boolean = false

    /**
     * The media is copied to a local so the null check and the reads use one value. For example,
     * live media with timeShift 5000 gives false, and so does no media at all.
     */
    fun isLiveNow(): Boolean {
        val media = media
        return media != null && media.isLive && timeShift == 0L
    }

    /**
     * A null snapshot asks whether the engine can play without any particular capabilities.
     */
    fun canPlayAny(): Boolean = isSupported(null)
    fun isSupported(capabilities: PlayerSnapshot?): Boolean
    val playerSnapshot: PlayerSnapshot?

    var adDisplayContainer: AdDisplayContainer?
    var adPlaybackListener: AdPlaybackListener?
    var adProvider: AdProvider?
    var adsLoader: AdsLoader?
    val ad: Ad?

    // control
    fun sendPrivateEvent(name: String, data: Any? = null)
    /**
     * No callback is requested unless the caller sets doCallback.
     */
    fun sendAction(action: String, data: Any? = null, doCallback: Boolean = false)
    var playbackCapabilities: PlaybackCapabilities?
    fun addRetryPolicy(retryPolicy: RetryPolicy)
    fun removeRetryPolicy(retryPolicy: RetryPolicy)
    var volume: Float
    var playbackSpeed: Float
    var audioEffects: Set<AudioEffect>?
    val castDevice: CastProvider.CastDevice?
    val currentPosition: Long
    var audioTrack: AudioTrack?
    val videoTrackId: Int?
    val audioSessionId: Int?
    val bufferedPosition: Long
    val bitrate: Long
    fun setMaxBitrate(bitrate: Long)
    val playerError: PlayerError?
    val seekPosition: Long
    val extras: Map<String, Any>
    var liveProvider: LiveProvider?
    var controlListener: ControlListener?
    val liveStatus: LiveStatus?
    val loadedPosition: Long
    val timeShift: Long
    val liveEdgePosition: Long
    val media: Media?
    var metadataLoader: MetadataLoader?
    val metadataList: List<MetadataEntry>
    val audioTrackGroups: List<VideoTrackGroup<AudioTrack>>
    val videoTrackGroups: List<VideoTrackGroup<VideoTrack2>>
    var repeatMode: Int
    val features: Set<EventListener>?
    val analytics: AnalyticsSink

    val isPaused: Boolean
    val isSeekable: Boolean
    val trackList: List<MultiTrack>
    val currentTrack: MultiTrack?
    fun setTrack(track: MultiTrack?)
    val mediaTexts: List<MediaText>
    var mediaText: MediaText?
    var playbackParams: PlaybackParams?

    // State related properties
    val state: PlayerState
    val duration: Long
    /**
     * Reads through the companion getter, so it throws when no player has been installed.
     */
    val context: Context get() = player.context

    // Control related properties
    var videoTrack: VideoTrack2?

    @Deprecated("use videoTrackGroup")
    val videoQualities: List<LegacyVideoTrack>

    @Deprecated("use videoTrack")
    var videoQuality: LegacyVideoTrack?

    fun error(throwable: Throwable)
    /**
     * The default ignores the call; only engines that override it act on it.
     */
    fun setTrackEnabled(index: Int, enabled: Boolean) {
    }
    var switcher: PlayerSwitcher?
    var surface: Surface?
    var session: Session?
    val source: MediaSource?

    val isReady: Boolean

    val isLive: Boolean
}

/** The same contract under the other names its callers use. */
typealias Player = PrismPlayerApi
typealias PrismPlayer = PrismPlayerApi
