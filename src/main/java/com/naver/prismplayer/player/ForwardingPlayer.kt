package com.naver.prismplayer.player

import android.content.Context
import android.view.Surface
import com.naver.prismplayer.EventListener
import com.naver.prismplayer.Media
import com.naver.prismplayer.player.MediaSource
import com.naver.prismplayer.MediaText
import com.naver.prismplayer.MultiTrack
import com.naver.prismplayer.PlaybackSession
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
 * Implements every Player member by handing the call to one wrapped instance, so callers can hold
 * a ForwardingPlayer wherever a Player is expected. No member adds logic of its own; each property
 * read and each call goes straight to the same delegate.
 */
internal class ForwardingPlayer(
    player: Player
) : Player {

    /**
     * The wrapped player is fixed at construction and never reassigned, so every forwarded member
     * below always reaches this one instance for the whole life of the wrapper.
     */
    private val delegate: Player = player

    /**
     * Without an argument, the wrapper builds and owns a fresh PrismPlayerImpl as its delegate.
     */
    constructor() : this(PrismPlayerImpl())

    /**
     * This is the only mutable property here; the setter writes through to the delegate and the
     * getter reads back from it, so the wrapper keeps no copy of the value.
     */
    override var renderer: LiveLatencyMode
        get() = delegate.renderer
        set(value) {
            delegate.renderer = value
        }

    /**
     * Read-only state is fetched from the delegate on every access and not cached, so each read
     * reflects the delegate's current value.
     */
    override val state: Player.State
        get() = delegate.state

    override val position: Long
        get() = delegate.position

    override val duration: Long
        get() = delegate.duration

    override val bufferedPosition: Long
        get() = delegate.bufferedPosition

    override val bitrate: Long
        get() = delegate.bitrate

    override val source: MediaSource?
        get() = delegate.source

    override val sourceLoader: PlaybackParams?
        get() = delegate.sourceLoader

    override val trackInfo: PlayerSnapshot?
        get() = delegate.trackInfo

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

    override val playbackStats: PlayerError?
        get() = delegate.playbackStats

    override val repeatMode: Int
        get() = delegate.repeatMode

    override val volume: Float
        get() = delegate.volume

    override val context: Context
        get() = delegate.context

    override val audioSessionId: Int?
        get() = delegate.audioSessionId

    override val audioTrackSet: Set<AudioEffect>?
        get() = delegate.audioTrackSet

    override val surface: Surface?
        get() = delegate.surface

    override val castSession: CastProvider.CastDevice?
        get() = delegate.castSession

    override val liveProvider: LiveProvider?
        get() = delegate.liveProvider

    override val liveStatus: LiveStatus?
        get() = delegate.liveStatus

    override val seekPosition: Long
        get() = delegate.seekPosition

    override val liveEdgePosition: Long
        get() = delegate.liveEdgePosition

    override val timeShift: Long
        get() = delegate.timeShift

    override val eventListenerState: FrameSink?
        get() = delegate.eventListenerState

    override val controlListenerState: PlaybackCapabilities?
        get() = delegate.controlListenerState

    override val selectedTrack: MediaText?
        get() = delegate.selectedTrack

    override val tracks: List<MediaText>
        get() = delegate.tracks

    override val adSchedule: AdProvider?
        get() = delegate.adSchedule

    override val adState: AdPlaybackListener?
        get() = delegate.adState

    override val adListener: AdDisplayContainer?
        get() = delegate.adListener

    override val qualityTrack: LegacyVideoTrack?
        get() = delegate.qualityTrack

    override val currentQuality: AudioTrack?
        get() = delegate.currentQuality

    override val adSession: AdsLoader?
        get() = delegate.adSession

    override val audioTrackArray: Array<AudioProcessor.Factory>?
        get() = delegate.audioTrackArray

    override val currentMetadata: MetadataLoader?
        get() = delegate.currentMetadata

    override val subtitleTrack: PlayerSwitcher?
        get() = delegate.subtitleTrack

    override val extras: Map<String, Any>
        get() = delegate.extras

    override val media: Media?
        get() = delegate.media

    override val metadataList: List<MetadataEntry>
        get() = delegate.metadataList

    override val adPolicy: Ad?
        get() = delegate.adPolicy

    /**
     * Methods from here on pass their arguments through unchanged and return whatever the delegate
     * returns, including Boolean results, null and Unit.
     */
    override fun setSurface(surface: Surface?) = delegate.setSurface(surface)
    override fun setQuality(quality: AudioTrack?) = delegate.setQuality(quality)
    override fun isTrackAvailable(index: Int): Boolean = delegate.isTrackAvailable(index)

    override fun setMedia(media: Media) = delegate.setMedia(media)
    override fun setAudioTracks(audioTracks: Array<AudioProcessor.Factory>?) =
        delegate.setAudioTracks(audioTracks)

    override fun addAnalyticsListener(analyticsListener: AnalyticsListener): Boolean =
        delegate.addAnalyticsListener(analyticsListener)

    override fun setRepeatMode(repeatMode: Int) = delegate.setRepeatMode(repeatMode)
    override fun setEventListener(listener: FrameSink?) = delegate.setEventListener(listener)
    override fun removeAnalyticsListener(analyticsListener: AnalyticsListener): Boolean =
        delegate.removeAnalyticsListener(analyticsListener)

    override fun setTrack(track: MultiTrack?) = delegate.setTrack(track)
    override fun isEventSupported(listener: PlayerEventListener): Boolean =
        delegate.isEventSupported(listener)

    override fun setMetadata(metadataListener: MetadataLoader?) =
        delegate.setMetadata(metadataListener)

    override fun seekTo(position: Long): Boolean = delegate.seekTo(position)
    override fun setTimeShift(timeShift: Long) = delegate.setTimeShift(timeShift)
    override fun addEventListener(interceptor: Interceptor) = delegate.addEventListener(interceptor)
    override fun canDispatch(listener: PlayerEventListener): Boolean =
        delegate.canDispatch(listener)

    override fun setSubtitleTrack(subtitleTrack: PlayerSwitcher?) =
        delegate.setSubtitleTrack(subtitleTrack)

    override fun removeEventListener(interceptor: Interceptor) = delegate.removeEventListener(
        interceptor
    )

    override fun setControlListener(controlListener: PlaybackCapabilities?) =
        delegate.setControlListener(controlListener)

    override fun setVolume(volume: Float) = delegate.setVolume(volume)
    override fun prepare(source: MediaSource, prepareOptions: PrepareOptions?) =
        delegate.prepare(source, prepareOptions)

    override fun prepareWithOverride(
        source: MediaSource,
        onBuild: (PlayerBuilder) -> Unit
    ) = delegate.prepareWithOverride(source, onBuild)

    override fun isReady(): Boolean = delegate.isReady()
    override fun setMediaLoader(mediaLoader: PlayerEventSource) =
        delegate.setMediaLoader(mediaLoader)

    override fun setLiveProvider(liveProvider: LiveProvider?) =
        delegate.setLiveProvider(liveProvider)

    override fun isPlaying(): Boolean = delegate.isPlaying()
    override fun setTrackEnabled(trackIndex: Int, disabled: Boolean) =
        delegate.setTrackEnabled(trackIndex, disabled)

    override fun seekToLive(timeshiftOffset: Long): Boolean = delegate.seekToLive(timeshiftOffset)
    override fun setVideoTrack(videoTrack: MediaText?) = delegate.setVideoTrack(videoTrack)
    override fun setRetryPolicy(interceptor: RetryPolicy) = delegate.setRetryPolicy(interceptor)
    /**
     * Release is forwarded like any other call; the wrapper keeps no state of its own to free, so
     * the delegate alone decides what later calls do.
     */
    override fun release() = delegate.release()
    override fun setFallbackPolicy(interceptor: RetryPolicy) =
        delegate.setFallbackPolicy(interceptor)

    override fun pause() = delegate.pause()
    override fun reload(): Boolean = delegate.reload()
    override fun createSession(source: MediaSource): PlayerBuilder = delegate.createSession(source)
    override fun setAdTimeline(adPolicy: AdPlaybackListener?) = delegate.setAdTimeline(adPolicy)
    override fun setSourceLoader(playbackParams: PlaybackParams?) =
        delegate.setSourceLoader(playbackParams)

    override fun setAdCallback(container: AdDisplayContainer?) = delegate.setAdCallback(container)
    override fun setAudioTrackSet(audioTrackSet: Set<AudioEffect>?) =
        delegate.setAudioTrackSet(audioTrackSet)

    override fun setAdSession(adsLoader: AdsLoader?) = delegate.setAdSession(adsLoader)
    override fun sendAction(name: String, payload: Any?, immediate: Boolean) =
        delegate.sendAction(name, payload, immediate)

    override fun stop() = delegate.stop()
    override fun setAudioQuality(qualityTrack: VideoTrack2?) = delegate.setAudioQuality(qualityTrack)

    override fun setQualityTrack(qualityTrack: LegacyVideoTrack?) =
        delegate.setQualityTrack(qualityTrack)

    override fun sendPrivateEvent(name: String, payload: Any?) =
        delegate.sendPrivateEvent(name, payload)

    override fun error(cause: Throwable) = delegate.error(cause)
    override fun setSource(source: MediaSource) = delegate.setSource(source)
    override fun setSession(session: PlaybackSession?) = delegate.setSession(session)
    override fun setAdListener(handler: AdProvider?) = delegate.setAdListener(handler)
    override fun isActive(): Boolean = delegate.isActive()
    override fun isLive(): Boolean = delegate.isLive()
    override fun isSupported(playerData: PlayerSnapshot?): Boolean = delegate.isSupported(playerData)
    override fun isBuffering(): Boolean = delegate.isBuffering()
    override fun isPaused(): Boolean = delegate.isPaused()
    override fun isEnded(): Boolean = delegate.isEnded()
    override fun isSeekable(): Boolean = delegate.isSeekable()
    override fun getSession(): PlaybackSession? = delegate.getSession()
    override fun getAudioQuality(): VideoTrack2? = delegate.getAudioQuality()
    override fun getQualityTracks(): List<VideoTrackGroup<AudioTrack>> = delegate.getQualityTracks()
    override fun getQualityList(): List<LegacyVideoTrack> = delegate.getQualityList()
    override fun getAudioQualityTracks(): List<VideoTrackGroup<VideoTrack2>> =
        delegate.getAudioQualityTracks()

    override fun getVideoTrackId(): Int? = delegate.getVideoTrackId()
}
