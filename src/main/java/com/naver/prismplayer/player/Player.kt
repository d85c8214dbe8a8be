package com.naver.prismplayer.player

import android.annotation.SuppressLint
import android.content.Context
import android.view.Surface
import com.naver.prismplayer.EventListener
import com.naver.prismplayer.InstalledPlayer
import com.naver.prismplayer.Media
import com.naver.prismplayer.MediaLoaderOptions
import com.naver.prismplayer.player.MediaSource
import com.naver.prismplayer.MediaSourceWrapper
import com.naver.prismplayer.MediaText
import com.naver.prismplayer.MultiTrack
import com.naver.prismplayer.PlaybackSession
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

/**
 * Player contract; the default methods here only route through prepare, getState, getMedia and the
 * shared installed player, so implementations need only supply the abstract members.
 */
interface Player {
    interface Factory {
        fun create(context: Context, data: Any? = null): Player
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

        /**
         * Kept in a companion so the set is built once, after the enum constants exist, rather
         * than per value.
         */
        companion object {
            private val ACTIVE_STATES = setOf(PAUSED, PLAYING, BUFFERING)
        }

        // 재생이 진행될 수 있는 상태
        fun isActive(): Boolean = ACTIVE_STATES.contains(this)

    }

    companion object {
        const val TAG = "PrismPlayer"
        const val UNSET_TIME = -1L
        const val AUDIO_ENGINE = "neon_and"

        var installedPlayer: InstalledPlayer? = null

        @SuppressLint("StaticFieldLeak")
        var sharedPlayer: InstalledPlayer? = null


        val version: String by lazy { runCatching { "4.2303.1" }.getOrElse { "undefined" } }

        /**
         * A second install is ignored while a live shared player exists; it only takes effect when
         * there is none or the previous one reports isReleased.
         */
        fun install(configuration: PlayerConfig) {
            if (sharedPlayer == null || sharedPlayer?.isReleased() == true) {
                // A PlayerConfig that is already an InstalledPlayer is reused as is instead of
                // being wrapped again.
                sharedPlayer = (configuration as? InstalledPlayer) ?: InstalledPlayer(configuration)
                sharedPlayer?.initialize()
            }
        }

        /**
         * sharedPlayer wins over installedPlayer when both are set; throws
         * IllegalArgumentException if neither has been set.
         */
        val player: InstalledPlayer
            get() {
                val player = sharedPlayer ?: installedPlayer
                return requireNotNull(player) { "PrismPlayer must be installed!!" }
            }
    }

    fun addAnalyticsListener(listener: AnalyticsListener): Boolean
    fun removeAnalyticsListener(listener: AnalyticsListener): Boolean

    fun addInterceptor(interceptor: Interceptor)
    fun removeInterceptor(interceptor: Interceptor)
    fun isTrackAvailable(index: Int): Boolean = false
    fun addPlayerListener(listener: PlayerListener): Boolean
    fun removePlayerListener(listener: PlayerListener): Boolean
    fun setFrameSink(frameSink: FrameSink?)
    fun getFrameSink(): FrameSink?

    /**
     * [setSource]는 이후 [prepare]를 호출한다.
     */
    fun setSource(source: MediaSource) {
        // Passing null options means prepare runs with no extra PrepareOptions for a plain source.
        prepare(source, null)
    }

    /**
     * [setMedia] 는 [setSource]를 호출한다.
     */
    fun setMedia(media: Media) {
        // The Media is wrapped so that it goes through the same setSource and prepare path as any
        // other source.
        setSource(MediaSourceWrapper(media))
    }

    /**
     * [setMediaLoader]는 이후 [prepare]를 호출한다.
     */
    fun setMediaLoader(mediaLoader: PlayerEventSource) {
        // No real source is given here; MediaSource.EMPTY is a placeholder and the loader inside
        // the options supplies the media.
        prepare(MediaSource.EMPTY, MediaLoaderOptions(mediaLoader))
    }

    fun setAudioProcessors(audioArray: Array<AudioProcessor.Factory>?)
    fun getAudioProcessors(): Array<AudioProcessor.Factory>?
    fun prepare(mediaSource: MediaSource, options: PrepareOptions?) // [MediaSource]까지 포함하여 prepare

    /**
     * The override lambda runs before attach, so every builder change it makes is in place when
     * the player is prepared.
     */
    fun prepare(source: MediaSource, override: (PlayerBuilder) -> Unit) {
        val builder = PlayerBuilder(source, this)
        override(builder)
        builder.attach()
    }

    fun createBuilder(source: MediaSource): PlayerBuilder =
        PlayerBuilder(source, this)

    fun setLiveLatencyMode(value: LiveLatencyMode)
    fun getLiveLatencyMode(): LiveLatencyMode
    fun seekTo(position: Long): Boolean
    fun seekToLive(position: Long): Boolean
    /**
     * UNSET_TIME (-1) asks the implementation to pick the live position itself rather than a
     * caller-given one.
     */
    fun seekToLive(): Boolean = seekToLive(UNSET_TIME)
    fun release()
    fun reload(): Boolean
    fun stop()
    fun pause()
    fun isActive(): Boolean = getState().isActive()

    /**
     * Live-now requires a live media and a time shift of exactly 0; any shift means playback is
     * behind the edge, and no media yields false.
     */
    fun isLiveNow(): Boolean {
        val media = getMedia()
        return media != null && media.isLive && getTimeShift() == 0L
    }

    /**
     * A null snapshot is the query for whether anything at all can be played.
     */
    fun canPlayAny(): Boolean = isSupported(null)
    fun isSupported(capabilities: PlayerSnapshot?): Boolean
    fun getPlayerSnapshot(): PlayerSnapshot?

    fun setAdDisplayContainer(container: AdDisplayContainer?)
    fun getAdDisplayContainer(): AdDisplayContainer?
    fun setAdPlaybackListener(listener: AdPlaybackListener?)
    fun getAdPlaybackListener(): AdPlaybackListener?
    fun setAdProvider(value: AdProvider?)
    fun getAdProvider(): AdProvider?
    fun setAdsLoader(adsLoader: AdsLoader?)
    fun getAdsLoader(): AdsLoader?
    fun getAd(): Ad?

    // control
    fun sendPrivateEvent(name: String, data: Any? = null)
    fun sendAction(action: String, data: Any? = null, doCallback: Boolean = false)
    fun setPlaybackCapabilities(capabilities: PlaybackCapabilities?)
    fun getPlaybackCapabilities(): PlaybackCapabilities?
    fun addRetryPolicy(retryPolicy: RetryPolicy)
    fun removeRetryPolicy(retryPolicy: RetryPolicy)
    fun setVolume(value: Float)
    fun getVolume(): Float
    fun setAudioEffects(effects: Set<AudioEffect>?)
    fun getAudioEffects(): Set<AudioEffect>?
    fun getCastDevice(): CastProvider.CastDevice?
    fun getCurrentPosition(): Long
    fun getAudioTrack(): AudioTrack?
    fun setAudioTrack(track: AudioTrack?)
    fun getVideoTrackId(): Int?
    fun getAudioSessionId(): Int?
    fun getBufferedPosition(): Long
    fun getBitrate(): Long
    fun setMaxBitrate(bitrate: Long)
    fun getPlayerError(): PlayerError?
    fun getSeekPosition(): Long
    fun getExtras(): Map<String, Any>
    fun getLiveProvider(): LiveProvider?
    fun setLiveProvider(provider: LiveProvider?)
    fun getLiveStatus(): LiveStatus?
    fun getLoadedPosition(): Long
    fun getTimeShift(): Long
    fun getLiveEdgePosition(): Long
    fun getMedia(): Media?
    fun setMetadataLoader(loader: MetadataLoader?)
    fun getMetadataLoader(): MetadataLoader?
    fun getMetadataList(): List<MetadataEntry>
    fun getAudioTrackGroups(): List<VideoTrackGroup<AudioTrack>>
    fun getVideoTrackGroups(): List<VideoTrackGroup<VideoTrack2>>
    fun getRepeatMode(): Int
    fun setRepeatMode(repeatMode: Int)
    fun getFeatures(): Set<EventListener>?
    fun getAnalytics(): AnalyticsSink

    fun isPaused(): Boolean
    fun isSeekable(): Boolean
    fun getTrackList(): List<MultiTrack>
    fun getCurrentTrack(): MultiTrack?
    fun setTrack(track: MultiTrack?)
    fun getMediaTexts(): List<MediaText>
    fun getMediaText(): MediaText?
    fun setMediaText(mediaText: MediaText?)
    fun getPlaybackParams(): PlaybackParams?
    fun setPlaybackParams(params: PlaybackParams?)

    // State related properties
    fun getState(): PlayerState
    fun getDuration(): Long
    /**
     * Resolved through the companion player, so this throws if no player was installed.
     */
    fun getContext(): Context = player.context

    // Control related properties
    fun getVideoTrack(): VideoTrack2?
    fun setVideoTrack(track: VideoTrack2?)

    @Deprecated("use videoTrackGroup")
    val videoQualities: List<LegacyVideoTrack>

    @Deprecated("use videoTrack")
    var videoQuality: LegacyVideoTrack?

    fun error(throwable: Throwable)
    fun setTrackEnabled(index: Int, enabled: Boolean) {
    }
    fun setSwitcher(track: PlayerSwitcher?)
    fun getSwitcher(): PlayerSwitcher?
    fun setSurface(surface: Surface?)
    fun getSurface(): Surface?
    fun getSession(): PlaybackSession?
    fun setSession(session: PlaybackSession?)
    fun getSource(): MediaSource?

    fun isReady(): Boolean

    fun isLive(): Boolean
}
