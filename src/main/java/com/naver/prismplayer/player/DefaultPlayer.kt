package com.naver.prismplayer.player

import android.view.Surface
import com.naver.prismplayer.EventListener
import com.naver.prismplayer.Media
import com.naver.prismplayer.player.MediaSource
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
    override var audioQuality: AudioTrack? = null

    /**
     * Starts as an empty mutable list; a caller that replaces it can pass any list.
     */
    override var audioQualityTracks: List<VideoTrackGroup<VideoTrack>> = mutableListOf()

    override var videoTrackId: Int? = null
    override var audioSessionId: Int? = null
    override var qualityList: List<LegacyVideoTrack> = emptyList()

    override var feature: Set<EventListener>? = null

    override var audioTrackSet: Set<AudioEffect>? = null
    override var videoOutput: FrameSink? = null

    override var audioTrackArray: Array<AudioProcessor.Factory>? = null

    override var playerError: PlayerError? = null

    override var surface: Surface? = null

    /**
     * Events, errors, actions and interceptors are accepted and dropped.
     */
    override fun sendPrivateEvent(name: String, value: Any?) {
    }

    override fun error(cause: Throwable) {
    }

    override fun addEventListener(interceptor: Interceptor) {
    }

    override fun sendAction(name: String, value: Any?, skip: Boolean) {
    }

    override fun removeEventListener(interceptor: Interceptor) {
    }

    override fun addPlaybackInterceptor(interceptor: PlaybackInterceptor) {
    }

    override fun removePlaybackInterceptor(interceptor: PlaybackInterceptor) {
    }

    /**
     * Every listener is reported as dispatchable and supported, and listener add and remove calls
     * always report success even though nothing is kept.
     */
    override fun canDispatch(listener: PlayerListener): Boolean {
        return true
    }

    override fun addAnalyticsListener(listener: AnalyticsListener): Boolean {
        return true
    }

    override fun removeAnalyticsListener(listener: AnalyticsListener): Boolean {
        return true
    }

    override fun isEventSupported(listener: PlayerListener): Boolean {
        return true
    }

    override var isSeekable: Boolean = true
    override var isLive: Boolean = false
    override var isAutoPlay: Boolean = true
    override var isPlaying: Boolean = false
    override var duration: Long = 0
    override var currentPosition: Long = 0
    /**
     * Content, buffered and player positions all mirror currentPosition, so setting
     * currentPosition to 5000 makes all three read 5000.
     */
    override val contentPosition: Long
        get() {
            return currentPosition
        }
    override val bufferedPosition: Long
        get() {
            return currentPosition
        }
    override val playerPosition: Long
        get() {
            return currentPosition
        }
    /**
     * Tracks duration rather than currentPosition, so it reads as fully loaded.
     */
    override val loadedPosition: Long
        get() {
            return duration
        }
    /**
     * Stored as given; no range is checked.
     */
    override var repeatMode: Int = 100
    override var playbackSpeed: Float = 1.0f
    override var timeShift: Long = 0
    override var startPosition: Long = 0

    override var latencyMode: LatencyMode = LatencyMode.REDUCED_LATENCY

    /**
     * Unlike seekTo, this stores the position directly and does not touch the source.
     */
    override fun seekToLive(positionMs: Long): Boolean {
        this.currentPosition = positionMs
        return true
    }

    /**
     * The requested position is not stored; with a source set, this re-runs prepare on that same
     * source with no options and reports true, and with no source it reports false.
     */
    override fun seekTo(positionMs: Long): Boolean {
        val currentSource = source
        if (currentSource != null) {
            prepare(currentSource, null)
            return true
        }
        return false
    }

    /**
     * Always succeeds, even with no source prepared.
     */
    override fun play(): Boolean {
        isPlaying = true
        return true
    }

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
     * Only stores the source; options are ignored and state stays as it was.
     */
    override fun prepare(source: MediaSource, options: PrepareOptions?) {
        this.source = source
    }

    /**
     * There is never a snapshot, and isSupported rejects every snapshot, including null.
     */
    override fun getTrackInfo(): PlayerSnapshot? {
        return null
    }

    override fun isSupported(snapshot: PlayerSnapshot?): Boolean {
        return false
    }

    override var source: MediaSource? = null
    override var media: Media? = null
    override var state: PrismPlayerApi.PlayerState = PrismPlayerApi.PlayerState.IDLE

    override var cueTrackList: List<MediaText> = emptyList()
    override var cueTrack: MediaText? = null

    override var trackList: List<MultiTrack> = emptyList()
    override var track: MultiTrack? = null

    override val qualityTrackList: List<VideoTrackGroup<AudioTrack>> = emptyList()

    override var videoQuality: VideoTrack? = null
    override var playerQualityTrack: LegacyVideoTrack? = null

    override var metaDataList: List<MetadataEntry> = emptyList()
    override var metaData: MetadataLoader? = null

    /**
     * Starts empty but mutable; a replacement map is stored as given.
     */
    override var extras: Map<String, Any> = mutableMapOf()
    override var analytics: AnalyticsSink = AnalyticsSink.empty()

    override var liveProvider: LiveProvider? = null
    override var liveStatus: LiveStatus? = null

    override var adPlayer: AdDisplayContainer? = null
    override var adPlaylist: AdPlaybackListener? = null
    override var adProvider: AdProvider? = null
    override var adController: Ad? = null
    override var adSchedule: AdsLoader? = null

    override var castConnection: CastProvider.Connection? = null

    override var retryPolicy: RetryPolicy? = null

    override var subTitleTrack: PlayerSwitcher? = null

    override var session: Session? = null

    override var sourceLoader: PlaybackParams? = null

    /**
     * Shared by stop and release, so after either call the player has no source and is not
     * playing; every other stored value, including currentPosition and state, is kept.
     */
    private fun resetPlayback() {
        source = null
        isPlaying = false
    }
}
