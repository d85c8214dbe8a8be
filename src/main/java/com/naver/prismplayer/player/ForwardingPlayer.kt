/*
 * Wraps another Player and exposes the whole Player interface by passing every property read,
 * property write and method call straight to that wrapped instance. No member adds logic, caching
 * or state of its own. Getters return what the delegate returns, setters write through, and
 * methods pass their arguments and results along unchanged. The wrapped player is fixed at
 * construction: either the caller supplies it, or the no-argument constructor creates a
 * PrismPlayerImpl, and it stays the same for the wrapper's lifetime.
 */
package com.naver.prismplayer.player

import android.content.Context
import android.view.Surface
import com.naver.prismplayer.EventListener
import com.naver.prismplayer.Media
import com.naver.prismplayer.MediaSource
import com.naver.prismplayer.MediaText
import com.naver.prismplayer.MultiTrack
import com.naver.prismplayer.Session
import com.naver.prismplayer.PlayerBuilder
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
 * Each override only forwards, so behaviour, call order requirements and failure cases are exactly
 * those of the wrapped player.
 */
internal class ForwardingPlayer(
    player: Player
) : Player {

    /**
     * This is the single target for all forwarding. It is a private val, so the wrapper can never
     * be pointed at a different player, and replacing the underlying player means building a new
     * ForwardingPlayer.
     */
    private val delegate: Player = player

    /**
     * This convenience constructor creates a fresh PrismPlayerImpl as the delegate, rather than
     * wrapping a player supplied by the caller.
     */
    constructor() : this(PrismPlayerImpl())

    /**
     * Both read and write go to the delegate, and nothing is stored in the wrapper, so a value set
     * here is read back only as the delegate reports it.
     */
    override var liveLatencyMode: LiveLatencyMode
        get() = delegate.liveLatencyMode
        set(value) {
            delegate.liveLatencyMode = value
        }

    /**
     * State and the position values below are read from the delegate on every access rather than
     * snapshotted, so two consecutive reads can differ while playback runs.
     */
    override val state: PrismPlayerApi.PlayerState
        get() = delegate.state

    override val currentPosition: Long
        get() = delegate.currentPosition

    override val duration: Long
        get() = delegate.duration

    override val bufferedPosition: Long
        get() = delegate.bufferedPosition

    override val bitrate: Long
        get() = delegate.bitrate

    override val source: MediaSource?
        get() = delegate.source

    override var playbackParams: PlaybackParams?
        get() = delegate.playbackParams
        set(value) { delegate.playbackParams = value }

    override val playerSnapshot: PlayerSnapshot?
        get() = delegate.playerSnapshot

    /**
     * Lists and sets such as this one are handed out exactly as the delegate returns them, and the
     * wrapper does not filter or rebuild them.
     */
    override val trackList: List<MultiTrack>
        get() = delegate.trackList

    override val features: Set<EventListener>?
        get() = delegate.features

    override val currentTrack: MultiTrack?
        get() = delegate.currentTrack

    override val analytics: AnalyticsSink
        get() = delegate.analytics

    override val loadedPosition: Long
        get() = delegate.loadedPosition

    override val playerError: PlayerError?
        get() = delegate.playerError

    override var repeatMode: Int
        get() = delegate.repeatMode
        set(value) { delegate.repeatMode = value }

    override var volume: Float
        get() = delegate.volume
        set(value) { delegate.volume = value }

    override var playbackSpeed: Float
        get() = delegate.playbackSpeed
        set(value) { delegate.playbackSpeed = value }

    override val context: Context
        get() = delegate.context

    override val audioSessionId: Int?
        get() = delegate.audioSessionId

    override var audioEffects: Set<AudioEffect>?
        get() = delegate.audioEffects
        set(value) { delegate.audioEffects = value }

    /**
     * Setting the surface hands it to the delegate and the wrapper keeps no reference, so
     * detaching also has to go through this property to reach the player.
     */
    override var surface: Surface?
        get() = delegate.surface
        set(value) { delegate.surface = value }

    override val castDevice: CastProvider.CastDevice?
        get() = delegate.castDevice

    override var liveProvider: LiveProvider?
        get() = delegate.liveProvider
        set(value) { delegate.liveProvider = value }

    override var controlListener: ControlListener?
        get() = delegate.controlListener
        set(value) { delegate.controlListener = value }

    override val liveStatus: LiveStatus?
        get() = delegate.liveStatus

    override val seekPosition: Long
        get() = delegate.seekPosition

    override val liveEdgePosition: Long
        get() = delegate.liveEdgePosition

    override val timeShift: Long
        get() = delegate.timeShift

    override var frameSink: FrameSink?
        get() = delegate.frameSink
        set(value) { delegate.frameSink = value }

    override var playbackCapabilities: PlaybackCapabilities?
        get() = delegate.playbackCapabilities
        set(value) { delegate.playbackCapabilities = value }

    override var mediaText: MediaText?
        get() = delegate.mediaText
        set(value) { delegate.mediaText = value }

    override val mediaTexts: List<MediaText>
        get() = delegate.mediaTexts

    override var adProvider: AdProvider?
        get() = delegate.adProvider
        set(value) { delegate.adProvider = value }

    override var adPlaybackListener: AdPlaybackListener?
        get() = delegate.adPlaybackListener
        set(value) { delegate.adPlaybackListener = value }

    override var adDisplayContainer: AdDisplayContainer?
        get() = delegate.adDisplayContainer
        set(value) { delegate.adDisplayContainer = value }

    override var videoQuality: LegacyVideoTrack?
        get() = delegate.videoQuality
        set(value) { delegate.videoQuality = value }

    override var audioTrack: AudioTrack?
        get() = delegate.audioTrack
        set(value) { delegate.audioTrack = value }

    override var adsLoader: AdsLoader?
        get() = delegate.adsLoader
        set(value) { delegate.adsLoader = value }

    override var audioProcessors: Array<AudioProcessor.Factory>?
        get() = delegate.audioProcessors
        set(value) { delegate.audioProcessors = value }

    override var metadataLoader: MetadataLoader?
        get() = delegate.metadataLoader
        set(value) { delegate.metadataLoader = value }

    override var switcher: PlayerSwitcher?
        get() = delegate.switcher
        set(value) { delegate.switcher = value }

    override val extras: Map<String, Any>
        get() = delegate.extras

    override val media: Media?
        get() = delegate.media

    override val metadataList: List<MetadataEntry>
        get() = delegate.metadataList

    override val ad: Ad?
        get() = delegate.ad

    /**
     * Control methods from here on pass their arguments unchanged and return the delegate's
     * result. Boolean results such as those of seekTo or the listener add and remove calls
     * therefore report the delegate's outcome.
     */
    override fun play() = delegate.play()
    override fun isTrackAvailable(index: Int): Boolean = delegate.isTrackAvailable(index)

    override fun setMedia(media: Media) = delegate.setMedia(media)
    override fun addAnalyticsListener(analyticsListener: AnalyticsListener): Boolean =
        delegate.addAnalyticsListener(analyticsListener)

    override fun removeAnalyticsListener(analyticsListener: AnalyticsListener): Boolean =
        delegate.removeAnalyticsListener(analyticsListener)

    override fun setTrack(track: MultiTrack?) = delegate.setTrack(track)
    override fun addPlayerListener(listener: PlayerListener): Boolean =
        delegate.addPlayerListener(listener)

    override fun seekTo(position: Long): Boolean = delegate.seekTo(position)
    override fun setMaxBitrate(bitrate: Long) = delegate.setMaxBitrate(bitrate)
    override fun addInterceptor(interceptor: Interceptor) = delegate.addInterceptor(interceptor)
    override fun removePlayerListener(listener: PlayerListener): Boolean =
        delegate.removePlayerListener(listener)

    override fun removeInterceptor(interceptor: Interceptor) = delegate.removeInterceptor(
        interceptor
    )

    /**
     * Both prepare overloads forward as they are. The lambda in the second overload is passed
     * through untouched, so the delegate decides when it runs against a PlayerBuilder.
     */
    override fun prepare(mediaSource: MediaSource, options: PrepareOptions?) =
        delegate.prepare(mediaSource, options)

    override fun prepare(
        source: MediaSource,
        override: (PlayerBuilder) -> Unit
    ) = delegate.prepare(source, override)

    override val isReady: Boolean get() = delegate.isReady
    override fun setMediaLoader(mediaLoader: PlayerEventSource) =
        delegate.setMediaLoader(mediaLoader)

    override fun isLiveNow(): Boolean = delegate.isLiveNow()
    override fun setTrackEnabled(index: Int, enabled: Boolean) =
        delegate.setTrackEnabled(index, enabled)

    /**
     * This seekToLive takes a position, and the no-argument overload further down also just
     * forwards, so neither adds a default position of its own.
     */
    override fun seekToLive(position: Long): Boolean = delegate.seekToLive(position)
    override fun addRetryPolicy(retryPolicy: RetryPolicy) = delegate.addRetryPolicy(retryPolicy)
    /**
     * Release is only forwarded and the wrapper is not marked as released, so later calls on it
     * still reach the delegate and get whatever the delegate does after release.
     */
    override fun release() = delegate.release()
    override fun removeRetryPolicy(retryPolicy: RetryPolicy) =
        delegate.removeRetryPolicy(retryPolicy)

    override fun pause() = delegate.pause()
    override fun reload(): Boolean = delegate.reload()
    override fun createBuilder(source: MediaSource): PlayerBuilder = delegate.createBuilder(source)
    /**
     * The action name, payload and doCallback flag reach the delegate unchanged, so whether a
     * callback fires is decided there.
     */
    override fun sendAction(action: String, data: Any?, doCallback: Boolean) =
        delegate.sendAction(action, data, doCallback)

    override fun stop() = delegate.stop()
    override var videoTrack: VideoTrack2?
        get() = delegate.videoTrack
        set(value) { delegate.videoTrack = value }

    override fun sendPrivateEvent(name: String, data: Any?) =
        delegate.sendPrivateEvent(name, data)

    override fun error(throwable: Throwable) = delegate.error(throwable)
    override fun setSource(source: MediaSource) = delegate.setSource(source)
    override var session: Session?
        get() = delegate.session
        set(value) { delegate.session = value }
    override val isActive: Boolean get() = delegate.isActive
    override fun isPlayingAd(): Boolean = delegate.isPlayingAd()
    override val isLive: Boolean get() = delegate.isLive
    override fun isSupported(capabilities: PlayerSnapshot?): Boolean = delegate.isSupported(capabilities)
    override fun canPlayAny(): Boolean = delegate.canPlayAny()
    override val isPaused: Boolean get() = delegate.isPaused
    override fun seekToLive(): Boolean = delegate.seekToLive()
    override val isSeekable: Boolean get() = delegate.isSeekable
    /**
     * Track groups and qualities are read from the delegate on each access, so they reflect its
     * current tracks.
     */
    override val audioTrackGroups: List<VideoTrackGroup<AudioTrack>> get() = delegate.audioTrackGroups
    override val videoQualities: List<LegacyVideoTrack> get() = delegate.videoQualities
    override val videoTrackGroups: List<VideoTrackGroup<VideoTrack2>>
        get() = delegate.videoTrackGroups

    /**
     * The id stays nullable exactly as the delegate reports it, and the wrapper supplies no
     * default.
     */
    override val videoTrackId: Int? get() = delegate.videoTrackId
}
