/*
 * Satisfies PrismPlayerApi through stored properties and a few derived getters, so it can stand
 * wherever that interface is expected. Control runs through source and isPlaying. Prepare sets the
 * source, play and pause flip isPlaying, seekTo and reload prepare the current source again, and
 * stop and release clear both through resetPlayback. Every position getter reads either
 * currentPosition or duration, so setting those two drives all reported positions. Event,
 * interceptor and retry-policy calls do nothing, and listener registration reports success without
 * keeping the listener.
 */
package com.naver.prismplayer.player

import android.view.Surface
import com.naver.prismplayer.EventListener
import com.naver.prismplayer.Media
import com.naver.prismplayer.MediaSource
import com.naver.prismplayer.MediaText
import com.naver.prismplayer.MultiTrack
import com.naver.prismplayer.PrepareOptions
import com.naver.prismplayer.Session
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
import com.naver.prismplayer.player.quality.VideoTrack
import com.naver.prismplayer.player.quality.VideoTrackGroup
import com.naver.prismplayer.videoadvertise.AdDisplayContainer
import com.naver.prismplayer.videoadvertise.AdPlaybackListener
import com.naver.prismplayer.videoadvertise.AdProvider
import com.naver.prismplayer.videoadvertise.Ad
import com.naver.prismplayer.videoadvertise.AdsLoader

/**
 * Player that only keeps the values it is given; it does not play any media.
 */
open class DefaultPlayer() : PrismPlayerApi {
    override var audioTrack: AudioTrack? = null

    override var videoTrackGroups: List<VideoTrackGroup<VideoTrack>> = mutableListOf()

    override var videoTrackId: Int? = null
    override var audioSessionId: Int? = null
    override var videoQualities: List<LegacyVideoTrack> = emptyList()

    override var features: Set<EventListener>? = null

    override var audioEffects: Set<AudioEffect>? = null
    override var frameSink: FrameSink? = null

    override var audioProcessors: Array<AudioProcessor.Factory>? = null

    override var playerError: PlayerError? = null

    override var surface: Surface? = null

    /**
     * Events, errors, actions, interceptors and retry policies passed to these methods are
     * dropped.
     */
    override fun sendPrivateEvent(name: String, data: Any?) {
    }

    override fun error(throwable: Throwable) {
    }

    override fun addInterceptor(interceptor: Interceptor) {
    }

    override fun sendAction(action: String, data: Any?, doCallback: Boolean) {
    }

    override fun removeInterceptor(interceptor: Interceptor) {
    }

    override fun addRetryPolicy(retryPolicy: RetryPolicy) {
    }

    override fun removeRetryPolicy(retryPolicy: RetryPolicy) {
    }

    /**
     * Add and remove calls keep nothing and always return true, so no PlayerListener or
     * AnalyticsListener is ever called from this class.
     */
    override fun addPlayerListener(listener: PlayerListener): Boolean {
        return true
    }

    override fun addAnalyticsListener(listener: AnalyticsListener): Boolean {
        return true
    }

    override fun removeAnalyticsListener(listener: AnalyticsListener): Boolean {
        return true
    }

    override fun removePlayerListener(listener: PlayerListener): Boolean {
        return true
    }

    override var isSeekable: Boolean = true
    override var isLive: Boolean = false
    override var isReady: Boolean = true
    /**
     * isPaused is the negation of this flag, and play, pause and resetPlayback are the only
     * methods here that change it.
     */
    var isPlaying: Boolean = false
    override val isPaused: Boolean
        get() = !isPlaying
    override var duration: Long = 0
    override var currentPosition: Long = 0
    /**
     * seekPosition, bufferedPosition and liveEdgePosition all echo currentPosition, so with
     * currentPosition at 5000 each one reports 5000, while loadedPosition echoes duration.
     */
    override val seekPosition: Long
        get() {
            return currentPosition
        }
    override val bufferedPosition: Long
        get() {
            return currentPosition
        }
    override val liveEdgePosition: Long
        get() {
            return currentPosition
        }
    override val loadedPosition: Long
        get() {
            return duration
        }
    override var repeatMode: Int = 100
    override var playbackSpeed: Float = 1.0f
    override var volume: Float = 1.0f
    override var playbackCapabilities: PlaybackCapabilities? = null
    override var timeShift: Long = 0
    override var bitrate: Long = 0

    override var liveLatencyMode: LiveLatencyMode = LiveLatencyMode.REDUCED_LATENCY

    /**
     * Writes the position straight into currentPosition, unlike seekTo, so the position getters
     * report it afterwards; the result is always true.
     */
    override fun seekToLive(position: Long): Boolean {
        this.currentPosition = position
        return true
    }

    /**
     * Returns true only when a source is set, and then runs prepare again on that same source with
     * null options. The position argument is not read and currentPosition keeps its value.
     */
    override fun seekTo(position: Long): Boolean {
        val currentSource = source
        if (currentSource != null) {
            prepare(currentSource, null)
            return true
        }
        return false
    }

    override fun play() {
        isPlaying = true
    }

    /**
     * Writes the same public bitrate property that callers can also assign directly, so whichever
     * write comes last wins.
     */
    override fun setMaxBitrate(bitrate: Long) {
        this.bitrate = bitrate
    }

    /**
     * Like seekTo: prepares the same source again when there is one.
     */
    override fun reload(): Boolean = seekTo(currentPosition)

    override fun pause() {
        isPlaying = false
    }

    override fun stop() {
        resetPlayback()
    }

    override fun release() {
        resetPlayback()
    }

    /**
     * Only records the source; options are not read and state keeps its value.
     */
    override fun prepare(mediaSource: MediaSource, options: PrepareOptions?) {
        this.source = mediaSource
    }

    override val playerSnapshot: PlayerSnapshot?
        get() = null

    /**
     * Always false, whatever snapshot is passed, and playerSnapshot is always null.
     */
    override fun isSupported(capabilities: PlayerSnapshot?): Boolean {
        return false
    }

    /**
     * Because of the private setter, only prepare and resetPlayback change source; subclasses can
     * read it but must go through prepare to set it.
     */
    final override var source: MediaSource? = null
        private set
    final override var media: Media? = null
        private set
    /**
     * Starts at IDLE and no method here updates it, so it changes only when a caller assigns it.
     */
    override var state: PrismPlayerApi.PlayerState = PrismPlayerApi.PlayerState.IDLE

    override var mediaTexts: List<MediaText> = emptyList()
    override var mediaText: MediaText? = null

    override var trackList: List<MultiTrack> = emptyList()
    override var currentTrack: MultiTrack? = null

    override fun setTrack(track: MultiTrack?) {
        currentTrack = track
    }

    override val audioTrackGroups: List<VideoTrackGroup<AudioTrack>> = emptyList()

    override var videoTrack: VideoTrack? = null
    override var videoQuality: LegacyVideoTrack? = null

    override var metadataList: List<MetadataEntry> = emptyList()
    override var metadataLoader: MetadataLoader? = null

    override var extras: Map<String, Any> = mutableMapOf()
    override var analytics: AnalyticsSink = AnalyticsSink.empty

    override var liveProvider: LiveProvider? = null
    override var controlListener: ControlListener? = null
    override var liveStatus: LiveStatus? = null

    override var adDisplayContainer: AdDisplayContainer? = null
    override var adPlaybackListener: AdPlaybackListener? = null
    override var adProvider: AdProvider? = null
    override var ad: Ad? = null
    override var adsLoader: AdsLoader? = null

    override var castDevice: CastProvider.CastDevice? = null

    /**
     * Declared here rather than overridden, and addRetryPolicy and removeRetryPolicy do not touch
     * it.
     */
    var retryPolicy: RetryPolicy? = null

    override var switcher: PlayerSwitcher? = null

    override var session: Session? = null

    override var playbackParams: PlaybackParams? = null

    /**
     * Clears only source and isPlaying. currentPosition, duration, state and the other properties
     * keep their values, so a stopped or released player still reports its last position.
     */
    private fun resetPlayback() {
        source = null
        isPlaying = false
    }
}
