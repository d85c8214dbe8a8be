/*
 * Wraps an ExoPlayer instance behind the PlayerCore contract. prepare builds a new ExoPlayer,
 * track selector, load control and media source for the chosen stream of a MediaStreamSource, and
 * a stream change or restart tears the player down and rebuilds it the same way. ExoPlayer
 * callbacks arrive through the Player.Listener, AnalyticsListener and VideoFrameMetadataListener
 * methods and are turned into PlayerEvent2 values on eventListener or AnalyticsEvent values on
 * analyticsListener. A track change either rebuilds the player or goes through a
 * TrackSelectionDelegate, depending on the mode prepare picked. Audio focus results gate
 * playWhenReady, and clearState resets the per-playback state (cached position, pending seek, live
 * flags) before every prepare.
 */
package com.naver.prismplayer.player

import android.content.Context
import android.graphics.Point
import android.media.MediaCodec
import android.media.MediaFormat
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.Surface
import android.view.WindowManager
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.LoadControl
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.Tracks
import com.google.android.exoplayer2.analytics.AnalyticsListener
import com.google.android.exoplayer2.analytics.AnalyticsListener.EventTime
import com.google.android.exoplayer2.decoder.DecoderReuseEvaluation
import com.google.android.exoplayer2.metadata.Metadata
import com.google.android.exoplayer2.metadata.NmssTrack
import com.google.android.exoplayer2.metadata.id3.Id3Frame
import com.google.android.exoplayer2.metadata.id3.PrivFrame
import com.google.android.exoplayer2.metadata.id3.TextInformationFrame
import com.google.android.exoplayer2.source.BaseMediaSource
import com.google.android.exoplayer2.source.LoadEventInfo
import com.google.android.exoplayer2.source.MediaLoadData
import com.google.android.exoplayer2.source.ConcatenatingMediaSource
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.MergingMediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.SingleSampleMediaSource
import com.google.android.exoplayer2.source.dash.DashMediaSource
import com.google.android.exoplayer2.source.dash.manifest.DashManifest
import com.google.android.exoplayer2.source.hls.HlsManifest
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.source.hls.setPlaylistOptions
import com.google.android.exoplayer2.source.hls.playlist.DefaultHlsPlaylistTracker
import com.google.android.exoplayer2.source.hls.playlist.FastConvertHlsPlaylistTracker
import com.google.android.exoplayer2.source.hls.playlist.HlsMediaPlaylist
import com.google.android.exoplayer2.source.hls.playlist.HlsPlaylist
import com.google.android.exoplayer2.source.hls.playlist.HlsPlaylistTracker
import com.google.android.exoplayer2.source.hls.playlist.ListeningHlsPlaylistTracker
import com.google.android.exoplayer2.source.hls.playlist.PlaylistUpdateListener
import com.google.android.exoplayer2.text.Cue
import com.google.android.exoplayer2.text.CueGroup
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.ExoTrackSelection
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.video.VideoFrameMetadataListener
import com.google.android.exoplayer2.video.VideoSize
import com.naver.prismplayer.Feature
import com.naver.prismplayer.HdrType
import com.naver.prismplayer.MediaDimension
import com.naver.prismplayer.MediaStream
import com.naver.prismplayer.DrmScheme
import com.naver.prismplayer.StreamFormat
import com.naver.prismplayer.isEnabled
import com.naver.prismplayer.logger.Logger
import com.naver.prismplayer.metadata.Id3Metadata
import com.naver.prismplayer.metadata.PrivMetadataParser
import com.naver.prismplayer.metadata.RawMetadata
import com.naver.prismplayer.metadata.TextMetadata
import com.naver.prismplayer.multiview.FrameMetadataDispatcher
import com.naver.prismplayer.multiview.MultiViewListener
import com.naver.prismplayer.offline.DownloadStore
import com.naver.prismplayer.player.audio.AudioEffect
import com.naver.prismplayer.player.audio.AudioPipeline
import com.naver.prismplayer.player.audio.AudioProcessor
import com.naver.prismplayer.player.audio.AudioPipelinesKt
import com.naver.prismplayer.player.exocompat.AudioBridge
import com.naver.prismplayer.player.exocompat.AudioDumper
import com.naver.prismplayer.player.exocompat.DashManifestFilter
import com.naver.prismplayer.player.exocompat.ExoCompat
import com.naver.prismplayer.player.exocompat.ExoVideoFilter
import com.naver.prismplayer.player.exocompat.FeatureCodecSelector
import com.naver.prismplayer.player.exocompat.FilteringDashManifestParser
import com.naver.prismplayer.player.exocompat.FrameSinkAdapter
import com.naver.prismplayer.player.exocompat.HlsPlaylistOptions
import com.naver.prismplayer.player.exocompat.PrismRenderersFactory
import com.naver.prismplayer.player.exocompat.TrafficControllers
import com.naver.prismplayer.player.exocompat.VideoFilterHolder
import com.naver.prismplayer.player.quality.AudioTrack
import com.naver.prismplayer.player.quality.CachedTrack
import com.naver.prismplayer.player.quality.VideoTrack
import com.naver.prismplayer.player.traffic.ThrottlingDataSource
import com.naver.prismplayer.player.trackselection.DelegatingLoadControl
import com.naver.prismplayer.player.trackselection.PrismTrackSelector
import com.naver.prismplayer.player.trackselection.TrackSelectionConfig
import com.naver.prismplayer.player.trackselection.TrackSelectionDelegate
import com.naver.prismplayer.player.upstream.UpstreamFactory
import com.naver.prismplayer.scheduler.Scheduler
import com.naver.prismplayer.utils.DrmUtils
import com.naver.prismplayer.utils.PlaybackTrace
import com.naver.prismplayer.utils.findStream
import com.naver.prismplayer.utils.findStreamAndGroupIndex
import com.naver.prismplayer.utils.plusAssign
import com.naver.prismplayer.utils.plusExtras
import com.naver.prismplayer.utils.toMediaDimension
import com.naver.prismplayer.utils.toUri
import com.naver.prismplayer.video.VideoProcessor
import io.reactivex.disposables.CompositeDisposable
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import kotlin.properties.Delegates

/**
 * The constructor arguments are kept for the life of the instance and feed every player rebuild.
 * audioSink becomes the target of an AudioBridge, and audioProcessors plus the audio effects build
 * the AudioPipeline. audioEffectsFactory is handed to every upstream data source factory. looper
 * is both the ExoPlayer's looper and the one events are posted to. A non-empty tag turns on the
 * Dolby Vision preference and is passed to the renderers factory and the video filter.
 */
class PrismExoPlayer(
    private val context: Context,
    private val audioSink: FrameSink? = null,
    val mediaNeedFilter: StreamFilter? = null,
    private val audioProcessors: Array<AudioProcessor.Factory>? = null,
    private val audioEffectsFactory: List<Interceptor>? = null,
    private val looper: Looper = Scheduler.playerLooper,
    private val tag: String? = null
) : com.google.android.exoplayer2.Player.Listener,
    AnalyticsListener,
    VideoFrameMetadataListener,
    PlayerCore {

    companion object {
        private const val LOG_TAG = "OxePlayer"
        private const val ENABLE_DEBUG = false
    }

    /**
     * Emits a PlaybackStateEvent synchronously on the calling thread, and only when the value
     * really changes, so assigning the same state twice sends nothing.
     */
    override var state: PlayerControls.PlayerState by Delegates.observable(PlayerControls.PlayerState.IDLE) { _, oldValue, newValue ->
        if (oldValue != newValue) {
            eventListener?.invoke(PlayerEvent2.PlaybackStateEvent(newValue))
        }
    }

    /**
     * Screen size of the default display, read once on first use and never refreshed.
     * updateViewportConstraints falls back to it only when no VIEWPORT_SIZE_CHANGED action has
     * given a positive size. Without a WindowManager the size is 1920x1080, which
     * updateViewportConstraints turns into a 1080x1080 cap.
     */
    private val lazyViewportSize: Point by lazy {
        val manager = context.getSystemService(Context.WINDOW_SERVICE) as? WindowManager
        if (manager != null) {
            Point().also { manager.defaultDisplay.getSize(it) }
        } else {
            Point(1920, 1080)
        }
    }

    /**
     * Parameters of the current playback. prepare assigns the given ones, and prepareInternal then
     * stores a copy of what the player was built with, which for live streams is the forLive()
     * variant. updatePlaybackParams changes only its bandwidth limit and seek parameters. restart
     * and changeStream pass it to the rebuilt player.
     */
    private var playbackParams: PlaybackParams = PlaybackParams.DEFAULT

    /**
     * Turns true when ExoPlayer first reports the ready state (3) and false on every clearState.
     * Until then duration, currentPosition and bufferedPosition return cached values instead of
     * asking the player.
     */
    var prepared: Boolean by Delegates.observable(false) { _, oldValue, newValue ->
        if (oldValue != newValue) {
            Logger.d(LOG_TAG, "prepared: $newValue")
        }
    }

    /**
     * Kept even when there is no player. The ExoPlayer volume is 0 when muted and otherwise this
     * value times the audio focus ducking ratio, e.g. 0.8 with a ratio of 0.5 gives 0.4.
     */
    override var volume: Float = 1.0f
        set(value) {
            field = value
            exoPlayer?.setVolume(if (isMuted) 0f else audioFocusVolume * value)
            if (state != PlayerControls.PlayerState.IDLE) {
                val filter = mediaNeedFilter
                // Audio focus is asked for again on a volume change only when the stream filter
                // requests it. A result of 0 counts as denied and holds playback, and any other
                // result lets playback follow playWhenReady.
                if (filter != null && filter.requestFocusOnVolumeChange) {
                    updatePlayWhenReady(
                        audioFocusHandler.requestAudioFocus(playWhenReady, value, state) != 0,
                        by = "volume"
                    )
                }
            }
        }

    /**
     * Only the speed is passed, so pitch stays at the library default. setupPlayer reapplies the
     * stored value to each new player, so a speed set before prepare still takes effect.
     */
    override var playbackSpeed: Float = 1.0f
        set(value) {
            field = value
            exoPlayer?.setPlaybackParameters(PlaybackParameters(value))
        }

    /**
     * Reuses the shared handlers for the player and main loopers and creates a Handler only for
     * another looper. Every block posted through Scheduler.runOn and dispatchEvent runs on this
     * looper, the one the ExoPlayer is built with.
     */
    private val lazyHandler: Handler by lazy {
        when (looper) {
            Scheduler.playerLooper -> Scheduler.playerHandler
            Looper.getMainLooper() -> Scheduler.mainHandler
            else -> Handler(looper)
        }
    }

    /**
     * Decides how selectVideoTrack and selectAudioTrack switch tracks. clearState resets it to
     * RESTART. During prepare, resolveSelectedStream sets HELPER for an adaptive stream, and
     * createMediaSource then sets DELEGATE for low-latency DASH. onTracksChanged drops back to
     * RESTART on a reset or non-seamless update.
     */
    private var trackChangeMode: TrackChangeMode = TrackChangeMode.RESTART

    // volume ratio requested by the audio focus owner (ducking)
    private var audioFocusVolume: Float = 1.0f

    /**
     * Each focus callback is posted to the player's looper before it touches player state or the
     * listeners.
     */
    private val audioFocusListener = object : AudioFocusListener {
        override fun onAudioFocusChanged(audioFocus: Int) {
            Scheduler.runOn(lazyHandler) {
                eventListener?.invoke(PlayerEvent2.AudioFocusChanged(audioFocus))
            }
        }

        override fun onVolumeChanged(volume: Float) {
            Scheduler.runOn(lazyHandler) {
                updateAudioFocusVolume(volume)
            }
        }

        override fun onPlayWhenReadyChanged(playWhenReady: Boolean) {
            Scheduler.runOn(lazyHandler) {
                updatePlayWhenReady(playWhenReady, by = "AudioFocusOwner")
            }
        }
    }

    /**
     * A var because RELEASE_AUDIO_FOCUS swaps in a new handler built without the stream filter.
     * clearState releases the handler before each prepare, and setupPlayer requests focus again
     * for the new player.
     */
    private var audioFocusHandler: AudioFocusHandler = AudioFocusHandler(context, audioFocusListener, mediaNeedFilter)

    /**
     * Starts at REDUCED_LATENCY and is changed through the LIVE_LATENCY_CHANGED action.
     * isLowLatencyDash reads it when prepare picks the stream and builds the media source.
     */
    private var liveLatencyMode: LiveLatencyMode by LiveLatencyModeObserver(LiveLatencyMode.REDUCED_LATENCY, this)

    /**
     * Posts a LatencyModeEvent carrying both the new and the previous mode, and only for a real
     * change.
     */
    internal fun onLatencyModeChanged(oldValue: LiveLatencyMode, newValue: LiveLatencyMode) {
        if (oldValue != newValue) {
            dispatchEvent(PlayerEvent2.LatencyModeEvent(newValue, oldValue))
        }
    }

    /** A low-latency DASH stream of the source is played in the low-latency mode only. */
    internal fun isRestartNeeded(source: MediaStreamSource): Boolean =
        isUltraLowLatency(source) && Feature.LOW_LATENCY_DASH.isEnabled(source.features)

    /** Prepares the current source again, with the stream the latency mode now picks. */
    internal fun restartCurrent() {
        // restart stops without a hard reset, so the bandwidth meter, video filter and
        // playlist-stuck state survive. It then prepares the same source with the stored params,
        // and it only logs when no source is set.
        restart()
    }

    /**
     * Null names are ignored. Otherwise the name is used as a stream id for a video selection, and
     * unlike selectTrack there is no state check, so it runs even while IDLE or FINISHED.
     */
    internal fun applyTrackName0(name: String?) = name?.let { selectVideoTrack(it) }

    /**
     * Same as applyTrackName0, for an audio selection.
     */
    internal fun applyTrackName1(name: String?) = name?.let { selectAudioTrack(it) }

    /**
     * Holds the delayed switch to adaptive selection from scheduleAdaptiveSwitch. prepareInternal
     * and clearState clear it, so a timer left from an earlier player never changes the next one's
     * constraints.
     */
    private val disposables = CompositeDisposable()

    private var liveEdgePosition: Long = Long.MAX_VALUE

    private val trafficMeterListener = TrafficMeterListener()

    /**
     * Disabled flags keyed by track type, set through setTrackDisabled and reapplied to each new
     * player by setupPlayer. clearState empties the map at the start of every prepare.
     */
    private val trackDisabledStates: MutableMap<Int, Boolean> = LinkedHashMap()

    /**
     * Computed once per instance: true when the device supports Dolby Vision or a tag was given.
     * It makes createPlayer prefer the video/dolby-vision MIME type and is passed to every
     * TrackSelectionDelegate.
     */
    private val dolbyVision: Boolean = HdrType.isSupported(HdrType.DOLBY_VISION) || !tag.isNullOrEmpty()

    /**
     * The same holder object goes to every renderers factory this instance creates. prepare sets
     * its filter before createPlayer, and a hard clearState empties it.
     */
    private var videoFilterHolder = VideoFilterHolder()

    /**
     * Receives NmssTrack entries from handleMetadata and frame timings from
     * onVideoFrameAboutToBeRendered. It calls back with a time in microseconds and an id, which
     * are forwarded to multiViewListener, or dropped when none is set.
     */
    private val frameMetadataDispatcher = FrameMetadataDispatcher { timeUs: Long, id: String ->
        multiViewListener?.onFrameMetadata(timeUs, id)
    }

    /**
     * Attached only to live HLS playlist trackers. Each refreshed playlist is posted to the
     * player's looper. A media playlist is checked for a stuck sequence first, and when that check
     * stops playback the update is neither remembered nor reported.
     */
    private val playlistListener = object : PlaylistUpdateListener {
        override fun onPlaylistUpdated(uri: Uri, manifest: HlsPlaylist) {
            Scheduler.runOn(lazyHandler) {
                if (manifest is HlsMediaPlaylist) {
                    if (checkPlaylistStuck(manifest)) {
                        return@runOn
                    }
                    lastMediaPlaylist = manifest
                }
                analyticsListener?.invoke(AnalyticsEvent.PlaylistUpdated(uri, manifest))
            }
        }
    }

    /**
     * Any DASH stream counts as the low-latency candidate, and findLowLatencyStream takes the
     * first one across all stream sets.
     */
    private val lowLatencyStreamPredicate: (MediaStream) -> Boolean = { it.streamFormat == StreamFormat.DASH }

    /**
     * Set only by the VIEWPORT_SIZE_CHANGED action. Zero means unknown, in which case the display
     * size is used.
     */
    private var viewportWidth: Int = 0
    private var viewportHeight: Int = 0

    override var eventListener: ((PlayerEvent2) -> Unit)? = null
    override var analyticsListener: ((AnalyticsEvent) -> Unit)? = null

    /**
     * A change of track ids replaces this object through withSelectedTracks, while a group change
     * calls selectGroup on the current instance. A reference saved earlier, such as the local
     * source in selectVideoTrack, does not see ids set later.
     */
    var mediaStreamSource: MediaStreamSource? = null
    var currentStream: MediaStream? = null
    override var error: Throwable? = null

    /**
     * Width after applying the pixel aspect ratio, e.g. 1280 stored pixels at ratio 1.5 give 1920.
     * Width and height are both cleared when ExoPlayer goes idle.
     */
    var videoWidth: Int? = null
        private set
    var videoHeight: Int? = null
        private set

    /**
     * The request is always stored. While IDLE no focus request is made, and a non-zero result is
     * used, which counts as granted. With a StreamFilter that ignores focus loss, a prepared
     * player asked to play starts even if focus was denied; in every other case the focus result
     * decides. For example, a denied request (0) with value true gives setPlayWhenReady(false)
     * unless all of those filter conditions hold.
     */
    var playWhenReady: Boolean = false
        set(value) {
            field = value
            val audioFocus = if (state != PlayerControls.PlayerState.IDLE) audioFocusHandler.requestAudioFocus(value, volume, state) else 2
            val granted = audioFocus != 0
            val filter = mediaNeedFilter
            updatePlayWhenReady(
                if (filter == null || !filter.ignoreAudioFocusLoss || !prepared || !value || granted) granted else true,
                value,
                "playWhenReady(by user)"
            )
        }

    /**
     * Every set is passed on to the current pipeline. With no pipeline the value is only stored,
     * and prepare reads it to build the next pipeline.
     */
    private var effectTypes: Set<AudioEffect>? = null
        set(value) {
            field = value
            audioPipeline?.setEffectTypes(value)
        }

    override val audioEffects: Set<AudioEffect>?
        get() = effectTypes

    override fun setAudioEffects(effects: Set<AudioEffect>?) {
        effectTypes = effects
    }

    var isExternalPlayback: Boolean = false
        private set

    /**
     * Lets RenderedFirstFrame fire once per content. A reset prepare and release clear the flag,
     * while restarts and stream changes keep it, so those do not repeat the event.
     */
    private var renderedFirstFrame: Boolean = false
    private var videoDimension: MediaDimension? = null

    /**
     * The log runs after the assignment, so it shows the new value on both sides. A null surface
     * sets the track size caps to -1, and a surface brings back the viewport caps. With the flag
     * on, the video renderer (track type 2) is also disabled while there is no surface.
     */
    override var surface: Surface? = null
        set(value) {
            field = value
            Logger.d(LOG_TAG, "surface: $value <- $field")
            updateViewportConstraints(value != null)
            exoPlayer?.let {
                it.setVideoSurface(value)
                if (PlayerFeatureFlags.disableVideoWithoutSurface) {
                    setRendererDisabled(2, value == null)
                }
            }
        }

    /**
     * Set from the LIVE_EDGE action. When it is true, changeStream restarts a DVR live stream at
     * its default position instead of the current one.
     */
    private var liveEdge: Boolean? = null
    /**
     * A seek asked for while no player exists. setupPlayer applies it after the start position and
     * zeroes it, and for live streams it is dropped.
     */
    private var holdingValuePosition: Long = 0L
    /**
     * The last position read while prepared. Once preparation ends it is returned unchanged, so
     * callers see no jump to zero; a reset prepare zeroes it.
     */
    private var lastPosition: Long = 0L
    private var lastDuration: Long = 0L
    private var trackSelectionDelegate: TrackSelectionDelegate? = null
    private var delegatingLoadControl: DelegatingLoadControl? = null
    private var audioBridge: AudioBridge? = null
    private var trackConstraints: TrackSelectionConfig? = null
    private var exoPlayer: ExoPlayer? = null
    private var trackSelector: DefaultTrackSelector? = null
    private var features: Set<Feature>? = null
    private var lowLatency: Boolean = false
    private var liveEdgeReached: Boolean = false
    private var stuckCount: Int = 0
    private var lastMediaPlaylist: HlsMediaPlaylist? = null
    /**
     * Armed by a SOURCE_RESTART whose extras carry ASSERT_PLAYLIST_STUCK. checkPlaylistStuck
     * consumes it on the next playlist update that has an earlier playlist to compare with.
     */
    private var assertPlaylistStuck: Boolean = false
    private var audioPipeline: AudioPipeline? = null
    private var bandwidthMeter: ThrottlingDataSource? = null
    /**
     * Set by seekTo once prepared. The next ready state sends SeekFinished and clears it.
     */
    private var pendingSeek: Boolean = false
    private var renderersFactory: PrismRenderersFactory? = null
    private var multiViewListener: MultiViewListener? = null

    /**
     * The selected custom track id (type 3). It reaches UpstreamFactory as a lambda, so each read
     * sees the current selection without a rebuild.
     */
    private val streamTag: String?
        get() = selectedTrackIds[3]

    val selectedTrackIds: Map<Int, String>
        get() = mediaStreamSource?.selectedTrackIds ?: emptyMap()

    /**
     * Read from ExoPlayer only while prepared, otherwise the cached value is returned. An unknown
     * ExoPlayer duration is negative, and currentPosition then skips its upper clamp.
     */
    override val duration: Long
        get() {
            if (prepared) {
                lastDuration = exoPlayer?.duration ?: 0L
            }
            return lastDuration
        }

    val contentDuration: Long
        get() = duration

    /**
     * With a positive duration the position is clamped to [0, duration], e.g. a player at 61000
     * with duration 60000 returns 60000. Without one, only negative values are raised to 0.
     */
    override val currentPosition: Long
        get() {
            if (prepared) {
                var position = 0L
                if (duration > 0L) {
                    exoPlayer?.let {
                        position = it.currentPosition.coerceAtLeast(0L).coerceAtMost(duration)
                    }
                } else {
                    exoPlayer?.let {
                        position = it.currentPosition.coerceAtLeast(0L)
                    }
                }
                lastPosition = position
            }
            return lastPosition
        }

    override val contentPosition: Long
        get() = currentPosition

    /**
     * Before preparation this equals currentPosition, so bufferedDuration is zero.
     */
    override val bufferedPosition: Long
        get() = if (prepared) {
            exoPlayer?.bufferedPosition ?: 0L
        } else {
            currentPosition
        }

    override var playerInfoListener: ((PlayerEvent) -> Unit)? = null

    /**
     * Never negative: a buffered position behind the playhead gives 0.
     */
    override val bufferedDuration: Long
        get() = (bufferedPosition - currentPosition).coerceAtLeast(0L)

    /**
     * Muting only zeroes the player's volume. volume keeps its value, so unmuting restores volume
     * times the ducking ratio.
     */
    override var isMuted: Boolean = false
        set(value) {
            field = value
            exoPlayer?.setVolume(if (value) 0f else audioFocusVolume * volume)
        }

    // The contract's audioSessionId and videoTrackId are the video's width and height (PipController).
    override val audioSessionId: Int?
        get() = videoWidth

    override val videoTrackId: Int?
        get() = videoHeight

    override val source: MediaStreamSource?
        get() = mediaStreamSource

    /**
     * Types whose name is null are left out.
     */
    override val trackNames: Map<Int, String>
        get() = mediaStreamSource?.trackNames?.mapNotNull { (type, name) -> name?.let { type to it } }?.toMap() ?: emptyMap()

    override val isLive: Boolean
        get() = mediaStreamSource?.isLive ?: false

    override val isPrepared: Boolean
        get() = exoPlayer?.isPlayingAd == true

    override val loadControl: PlaybackParams
        get() = playbackParams

    /**
     * ExoPlayer reports an unknown live offset as a negative value. That case, and all non-live
     * content, read as 0.
     */
    override val liveOffset: Long
        get() = if (isLive) exoPlayer?.currentLiveOffset?.takeIf { it >= 0L } ?: 0L else 0L

    override val metadata: MediaStream?
        get() = currentStream

    /**
     * Null is ignored. Otherwise the player is rebuilt on the given stream through changeStream.
     */
    override fun setMediaTrack(mediaStream: MediaStream?) {
        mediaStream?.let { changeStream(it) }
    }

    /**
     * Same as selectTrack: the key is the track type and the value is the stream id.
     */
    override fun setProperty(key: Int, value: String?) {
        selectTrack(key, value)
    }

    override fun setPlaybackParams(playbackParams: PlaybackParams) {
        updatePlaybackParams(playbackParams)
    }

    override fun setLooping(looping: Boolean) {
        playWhenReady = looping
    }

    override fun onError2(error: Throwable?) {
        this.error = error
    }

    /**
     * A null id removes the type from the selection, and any other id overwrites it. The source is
     * replaced by a copy with the new map, and without a source nothing happens.
     */
    private fun setSelectedTrackId(type: Int, id: String?) {
        val source = mediaStreamSource ?: return
        val ids = if (id == null) source.selectedTrackIds - type else source.selectedTrackIds + (type to id)
        mediaStreamSource = source.withSelectedTracks(ids)
    }

    private fun setSelectedGroupIndex(index: Int) {
        mediaStreamSource?.selectGroup(index)
    }

    /**
     * Track types are converted to ExoPlayer's numbering before they are matched against renderer
     * types.
     */
    private fun applyTrackDisabledStates(states: Map<Int, Boolean>) {
        states.forEach { (type, disabled) -> setRendererDisabled(ExoCompat.toExoTrackType(type), disabled) }
    }

    /**
     * Collects the fields of one load callback into a LoadInfo, with the track type converted from
     * ExoPlayer's numbering.
     */
    private fun toLoadInfo(eventTime: EventTime, loadEventInfo: LoadEventInfo, mediaLoadData: MediaLoadData) = LoadInfo(
        loadEventInfo.uri,
        ExoCompat.toTrackType(mediaLoadData.trackType),
        loadEventInfo.bytesLoaded,
        loadEventInfo.loadDurationMs,
        mediaLoadData.mediaStartTimeMs,
        mediaLoadData.mediaEndTimeMs,
        eventTime.totalBufferedDurationMs
    )

    /** ExoPlayer's timeline change reason: 0 playlist changed, 1 source update. */
    private fun toTimelineChangeReason(reason: Int): Int = reason

    /**
     * Posts through the player's handler. Many callbacks in this class instead call eventListener
     * directly on the thread they run on.
     */
    private fun dispatchEvent(event: PlayerEvent2) {
        Scheduler.runOn(lazyHandler) { eventListener?.invoke(event) }
    }

    /**
     * Joins all current cues into one string, one cue per line. A cue without text adds an empty
     * line, and an empty cue list still sends an event with an empty string.
     */
    private fun onCueText(cues: List<Cue>) {
        val text = cues.joinToString("\n") { it.text ?: "" }
        eventListener?.invoke(PlayerEvent2.CueChanged(text))
    }

    /**
     * The pixel aspect ratio is already folded into the stored width, so the event always reports
     * a ratio of 1.0.
     */
    private fun onVideoSize(width: Int, height: Int, unappliedRotationDegrees: Int, pixelWidthHeightRatio: Float) {
        Logger.d(
            LOG_TAG,
            "videoSizeChangedListener: width = $width, height=$height, unappliedRotationDegrees=$unappliedRotationDegrees, pixelWidthHeightRatio=$pixelWidthHeightRatio"
        )
        videoWidth = (width * pixelWidthHeightRatio).toInt()
        videoHeight = height
        eventListener?.invoke(PlayerEvent2.VideoSizeEvent(videoWidth!!, videoHeight!!, unappliedRotationDegrees, 1.0f))
    }

    /**
     * Live HLS gets a tracker that reports every refresh to playlistListener, which drives the
     * stuck check and the PlaylistUpdated events. VOD uses the fast-convert tracker when it
     * applies, and the default tracker otherwise.
     */
    private fun createPlaylistTrackerFactory(stream: MediaStream, source: MediaStreamSource): HlsPlaylistTracker.Factory {
        return if (source.isLive) {
            ListeningHlsPlaylistTracker.factory(3.0, playlistListener)
        } else {
            createFastConvertTrackerFactory(stream, source) ?: DefaultHlsPlaylistTracker.FACTORY
        }
    }

    /**
     * Fast convert applies only when the HLS_FAST_CONVERT feature is on and the manifest lists HLS
     * variants. The content must also be neither a cached track nor in the download store, and the
     * stream URL's key must name a variant or one of its tracks. Any other case returns null.
     */
    private fun createFastConvertTrackerFactory(stream: MediaStream, source: MediaStreamSource): HlsPlaylistTracker.Factory? {
        val variants = source.manifest?.hlsVariants
        val features = this.features
        if (features != null && features.contains(Feature.HLS_FAST_CONVERT) && variants != null) {
            val cached = (stream.track as? CachedTrack) != null || DownloadStore.find(source.contentId, features) != null
            val key: String? = UpstreamFactory.urlKeyProvider.getKey(stream.uri)
            val matched = variants.any { it.name == key } ||
                variants.asSequence().flatMap { it.tracks.keys }.any { it == key }
            if (!cached && matched) {
                return FastConvertHlsPlaylistTracker.factory(variants)
            }
            return null
        }
        return null
    }

    /**
     * The frame metadata listener is attached only when the source has a non-empty multiview key,
     * so other sources get no per-frame callbacks.
     */
    private fun addListeners(player: ExoPlayer) {
        player.addListener(this)
        player.addAnalyticsListener(this)
        val multiViewKey = mediaStreamSource?.multiViewKey
        if (multiViewKey != null && multiViewKey.isNotEmpty()) {
            player.setVideoFrameMetadataListener(this)
        }
    }

    /**
     * Needs all three of: a live source with ultra-low-latency and a DASH stream, the
     * LOW_LATENCY_DASH feature, and LOW_LATENCY as the chosen mode. isRestartNeeded checks only
     * the first two.
     */
    private fun isLowLatencyDash(source: MediaStreamSource): Boolean {
        return isUltraLowLatency(source) && Feature.LOW_LATENCY_DASH.isEnabled(source.features) &&
            liveLatencyMode == LiveLatencyMode.LOW_LATENCY
    }

    private fun isUltraLowLatency(source: MediaStreamSource): Boolean {
        return source.isLive && Feature.ULTRA_LOW_LATENCY.isEnabled(source.features) &&
            findLowLatencyStream(source) != null
    }

    /**
     * Must run after createPlayer. It fills in, in place, the TrackSelectionConfig that
     * createPlayer just made and gave to the track selection factory. It then binds this player as
     * exoPlayer and starts its preparation.
     */
    private fun prepareInternal(
        mediaSource: MediaSource,
        player: ExoPlayer,
        params: PlaybackParams,
        effects: Set<AudioEffect>?,
        features: Set<Feature>
    ) {
        Logger.v(LOG_TAG, "prepareInternal: source=$mediaSource player=$player, features=$features")
        disposables.clear()
        trackConstraints?.let { constraints ->
            // software decoding gets a lower bitrate ceiling
            val factor = if (features.contains(Feature.VIDEO_HW_DECODER)) 1.0f else 0.7f
            constraints.initialBitrate = params.initialBitrate
            constraints.minBitrate = params.minBitrate
            // e.g. a maxBitrate of 5000000 without the hardware decoder feature gives 3500000. A
            // positive threshold below that replaces it, and so does any positive threshold when
            // the result is not positive.
            constraints.maxBitrate = (params.maxBitrate * factor).toInt()
            if (params.maxBitrateThreshold > 0 && (constraints.maxBitrate <= 0 || params.maxBitrateThreshold < constraints.maxBitrate)) {
                constraints.maxBitrate = params.maxBitrateThreshold.toInt()
            }
            constraints.bandwidthLimit = params.bandwidthLimit
            // The initial bitrate is pinned only when one is given and fixing it was asked for.
            // scheduleAdaptiveSwitch turns it off again after the first frame.
            constraints.useInitialBitrate = params.initialBitrate > 0 && params.fixedInitialBitrate
            constraints.minDurationForQualityIncreaseMs = params.minDurationForQualityIncreaseMs
            constraints.maxDurationForQualityDecreaseMs = params.maxDurationForQualityDecreaseMs
            constraints.bandwidthFraction = params.bandwidthFraction
            constraints.trickAudioIntoVideo = features.contains(Feature.TRICK_AUDIO_INTO_VIDEO)
            // Applies the current surface and viewport caps to the fresh constraints, which are
            // only reachable once createPlayer has stored them.
            updateViewportConstraints()
            // When the initial bitrate is not pinned, the load control is invalidated right away,
            // the same step scheduleAdaptiveSwitch takes after its delay.
            if (!constraints.useInitialBitrate) {
                delegatingLoadControl?.invalidate()
            }
        }
        // exoPlayer is assigned here, not in createPlayer, and the exoPlayer!! in prepare's
        // setupPlayer call depends on it.
        exoPlayer = player
        playbackParams = params.copy()
        setAudioEffects(effects)
        // Seek parameters are set only when they differ from the default; otherwise the player
        // keeps its own default.
        if (params.seekParams != SeekParams.DEFAULT) {
            player.setSeekParameters(ExoCompat.toSeekParameters(params.seekParams))
        }
        player.setMediaSource(mediaSource)
        player.prepare()
    }

    /**
     * Reapplies the settings this object holds (volume, speed, surface, disabled tracks,
     * playWhenReady) to a newly built player, then moves it to the start position.
     */
    private fun setupPlayer(player: ExoPlayer, startPosition: Long, isLive: Boolean) {
        player.setVolume(if (isMuted) 0f else audioFocusVolume * volume)
        player.setPlaybackParameters(PlaybackParameters(playbackSpeed))
        surface?.let { player.setVideoSurface(it) }
        val audioFocus = audioFocusHandler.requestAudioFocus(playWhenReady, volume, state)
        applyTrackDisabledStates(trackDisabledStates)
        // When no video track was chosen and the current stream is not a default one, the first
        // stream of the first all-default stream set is looked up. If it differs from the current
        // stream, selectVideoTrack(null) rebuilds the player on it through changeStream.
        if (PlayerFeatureFlags.fallbackToDefaultStreamSet) {
            if (mediaStreamSource?.selectedTrackIds?.get(0) == null) {
                val stream = currentStream
                if (stream == null || !stream.isDefault) {
                    val defaultStream = mediaStreamSource?.streamSets
                        ?.firstOrNull { set -> set.streams.all { it.isDefault } }
                        ?.streams
                        ?.firstOrNull()
                    if (defaultStream != currentStream) {
                        selectVideoTrack(null)
                    }
                }
            }
        }
        // Playback starts only when it was requested and focus was not denied (0).
        player.setPlayWhenReady(playWhenReady && audioFocus != 0)
        // Live streams ignore both the start position and a held seek. The source's start position
        // is also zeroed, so a rebuild starts at the live default too.
        if (isLive) {
            Logger.d(LOG_TAG, "rebase: ignoreStartPosition")
            holdingValuePosition = 0L
            mediaStreamSource?.startPosition = 0L
            return
        }
        // A held seek is applied after the start position and so wins, e.g. a start of 10000 and a
        // held 30000 end at 30000.
        if (startPosition > 0L) {
            player.seekTo(startPosition)
        }
        if (holdingValuePosition > 0L) {
            player.seekTo(holdingValuePosition)
            holdingValuePosition = 0L
        }
    }

    /**
     * Detaches this object's listeners before the release, so callbacks from the old player do not
     * reach state set up for the next one. All per-player objects are nulled, while the bandwidth
     * meter, video filter holder and stream source are kept.
     */
    private fun releasePlayer() {
        exoPlayer?.run {
            removeListener(this@PrismExoPlayer)
            removeAnalyticsListener(this@PrismExoPlayer)
            clearVideoFrameMetadataListener(this@PrismExoPlayer)
        }
        // Sends a message to the video renderer while the player can still deliver it, before the
        // release below.
        renderersFactory?.videoRendererRef?.get()?.let { renderer ->
            exoPlayer?.createMessage(renderer)?.setType(10002)?.send()
        }
        audioBridge?.release()
        exoPlayer?.release()
        // If the renderers factory kept an audio dumping sink, its dump is handed to an
        // AudioDumpLogger once the player is released.
        renderersFactory?.dumpingSink?.let { sink -> AudioDumpLogger(AudioDumper().also(sink::dump)) }
        delegatingLoadControl = null
        audioBridge = null
        trackConstraints = null
        audioPipeline = null
        trackSelector = null
        exoPlayer = null
        features = null
        renderersFactory = null
    }

    /**
     * A soft reset (hardReset false), used by restarts and stream changes, keeps the dimension,
     * video filter, playlist-stuck tracking, multiview listener and bandwidth meter. A hard reset
     * clears those as well, and all other per-playback state is cleared in both cases.
     */
    private fun clearState(hardReset: Boolean = true) {
        prepared = false
        // Audio focus is given up on every reset, and setupPlayer asks for it again for the next
        // player.
        audioFocusHandler.release()
        trackSelectionDelegate?.release()
        trackSelectionDelegate = null
        trackChangeMode = TrackChangeMode.RESTART
        audioPipeline = null
        disposables.clear()
        liveEdgePosition = Long.MAX_VALUE
        lowLatency = false
        liveEdgeReached = false
        stuckCount = 0
        pendingSeek = false
        setAudioEffects(null)
        trackDisabledStates.clear()
        liveEdge = null
        if (hardReset) {
            updateVideoDimension(null)
            videoFilterHolder.filter = null
            assertPlaylistStuck = false
            lastMediaPlaylist = null
            multiViewListener = null
            frameMetadataDispatcher.clear()
            bandwidthMeter?.removeEventListener(trafficMeterListener)
            bandwidthMeter = null
        }
    }

    /**
     * Adds the filter to the dimension's extras under a fixed key; without a filter the dimension
     * is returned unchanged.
     */
    private fun withVideoFilter(dimension: MediaDimension, filter: VideoProcessor.Filter? = null): MediaDimension {
        return if (filter != null) {
            dimension.plusExtras(mapOf("key.extras.mediaDimension.videoFilter" to filter))
        } else {
            dimension
        }
    }

    /**
     * With restart info, its track ids replace the selection before the rebuild, and playback
     * resumes at the given position or else the current one. Without info, playback restarts from
     * 0. The current position is read before restart tears the player down.
     */
    private fun restartSource(info: RestartInfo?) {
        val position: Long
        if (info != null) {
            if (info.trackIds.isNotEmpty()) {
                mediaStreamSource = mediaStreamSource?.withSelectedTracks(info.trackIds)
            }
            position = info.position ?: currentPosition
            // The stuck check is armed only when the extras hold exactly Boolean true under that
            // key.
            assertPlaylistStuck = info.extras["ASSERT_PLAYLIST_STUCK"] == true
        } else {
            assertPlaylistStuck = false
            position = 0L
        }
        // A position of 0 or less skips the seek, so the rebuilt player stays where setupPlayer
        // put it.
        restart()
        if (position > 0L) {
            seekTo(position)
        }
    }

    /**
     * Returns whether there was a source to prepare. prepare gets reset false, so the first-frame
     * flag and cached positions survive.
     */
    private fun restart(): Boolean {
        stop(false)
        val source = mediaStreamSource
        if (source != null) {
            prepare(source, playbackParams, false)
            return true
        }
        Logger.d(LOG_TAG, "sendAction: SOURCE_RESTART mediaStreamSource is null")
        return false
    }

    /**
     * The id is recorded in the source before the lookup, so it stays selected even when no stream
     * matches or a group switch is refused; in both of those cases no TrackChanged is sent. In
     * RESTART mode any audio choice rebuilds the player through switchStream.
     */
    private fun selectAudioTrack(id: String?) {
        val source = mediaStreamSource
        if (source != null && id != null) {
            Logger.d(LOG_TAG, "selectAudioTrack : id=$id")
            setSelectedTrackId(1, id)
            val (stream, groupIndex) = source.streamSets.findStreamAndGroupIndex(id) ?: return
            val currentGroupIndex = source.selectedGroupIndex
            when (trackChangeMode) {
                TrackChangeMode.HELPER, TrackChangeMode.DELEGATE -> {
                    // Within the current group, the delegate switches the audio track without a
                    // rebuild, and a failure is only logged.
                    if (groupIndex == currentGroupIndex) {
                        // checkNotNull throws when no delegate exists; prepare creates one for
                        // every playback and clearState removes it.
                        val delegate = checkNotNull(trackSelectionDelegate)
                        if (!delegate.selectAudioTrack(stream.track as AudioTrack)) {
                            Logger.d(LOG_TAG, "selectAudioTrack : ChangeAudioTrack failed")
                        }
                    } else {
                        // switching groups is only allowed between groups made of default streams
                        val currentStreams = source.streamSets[currentGroupIndex].streams.takeIf { it.isNotEmpty() }
                        if (currentStreams == null || !currentStreams.all { it.isDefault }) {
                            return
                        }
                        val targetStreams = source.streamSets[groupIndex].streams.takeIf { it.isNotEmpty() }
                        if (targetStreams == null || !targetStreams.all { it.isDefault }) {
                            return
                        }
                        switchStream(stream, groupIndex)
                    }
                }
                else -> switchStream(stream, groupIndex)
            }
            setSelectedGroupIndex(groupIndex)
            notifyTrackChanged(1, id)
        }
    }

    /**
     * Only records the id and notifies. streamTag reads the new id for the data source, with no
     * rebuild.
     */
    private fun selectCustomTrack(id: String?) {
        setSelectedTrackId(3, id)
        notifyTrackChanged(3, id)
    }

    /**
     * Clearing the text track (null) only removes the id and sends no event. A real id goes to the
     * delegate, which is skipped when there is none.
     */
    private fun selectTextTrack(id: String?) {
        setSelectedTrackId(2, id)
        if (id == null) {
            return
        }
        trackSelectionDelegate?.selectTextTrack(id)
        notifyTrackChanged(2, id)
    }

    /**
     * A non-null id picks a stream by id and switches according to trackChangeMode, and in RESTART
     * mode it always rebuilds through switchStream. Null means automatic selection: the fixed
     * bitrate is cleared and, under the fallback flag, the player is rebuilt on the default stream
     * set.
     */
    private fun selectVideoTrack(id: String?) {
        Logger.d(LOG_TAG, "selectVideoTrack: id=$id")
        val source = mediaStreamSource ?: return
        setSelectedTrackId(0, id)
        if (id != null) {
            val pair = source.streamSets.findStreamAndGroupIndex(id)
            if (pair == null) {
                Logger.d(LOG_TAG, "selectVideoTrack: no id matched")
                return
            }
            val (stream, groupIndex) = pair
            val currentGroupIndex = source.selectedGroupIndex
            when (trackChangeMode) {
                // In DELEGATE mode a choice in another group rebuilds the player. A same-group
                // choice is pinned in the delegate and its bitrate becomes the fixed bitrate,
                // while a track without a positive bitrate resets it to 0.
                TrackChangeMode.DELEGATE -> {
                    if (groupIndex != currentGroupIndex) {
                        Logger.d(LOG_TAG, "selectVideoTrack: change different group")
                        switchStream(stream, groupIndex)
                    } else {
                        val bitrate = (stream.track as? VideoTrack)?.bitrate
                        // A stream whose track is not a VideoTrack returns here, without updating
                        // the group or sending TrackChanged.
                        val videoTrack = stream.track as? VideoTrack ?: return
                        Logger.d(LOG_TAG, "selectVideoTrack: Delegate videoTrack=$videoTrack")
                        trackSelectionDelegate?.setVideoTrack(videoTrack, true)
                        if (bitrate != null && bitrate > 0) {
                            trackConstraints?.fixedBitrate = bitrate
                        } else {
                            trackConstraints?.fixedBitrate = 0
                        }
                    }
                }
                // In HELPER mode the delegate is tried first within the group. A rejected track
                // falls back to a rebuild on that exact stream, not on the group's adaptive one.
                TrackChangeMode.HELPER -> {
                    if (trackSelectionDelegate == null) {
                        switchStream(stream, groupIndex)
                    } else if (groupIndex != currentGroupIndex) {
                        Logger.d(
                            LOG_TAG,
                            "selectVideoTrack: trackChangeHelper change different group [$groupIndex, $currentGroupIndex] "
                        )
                        switchStream(stream, groupIndex)
                    } else {
                        val videoTrack = stream.track as? VideoTrack ?: return
                        if (!checkNotNull(trackSelectionDelegate).selectVideoTrack(videoTrack)) {
                            changeStream(stream)
                        }
                    }
                }
                else -> switchStream(stream, groupIndex)
            }
            // Runs after any rebuild, so the group index is set on the source that prepare stored.
            setSelectedGroupIndex(groupIndex)
        } else {
            trackConstraints?.fixedBitrate = 0
            if (PlayerFeatureFlags.fallbackToDefaultStreamSet) {
                val defaultStream = source.streamSets
                    .firstOrNull { set -> set.streams.all { it.isDefault } }
                    ?.streams
                    ?.firstOrNull()
                // When a default stream is found, the player is rebuilt on it and its group is
                // selected. With no all-default set, nothing is rebuilt.
                if (defaultStream != null) {
                    changeStream(defaultStream)
                    source.streamSets.findStreamAndGroupIndex(defaultStream.id)?.let {
                        setSelectedGroupIndex(it.second)
                    }
                }
            }
        }
        notifyTrackChanged(0, id)
    }

    /**
     * Repeated or null dimensions send no event. A null value still clears the stored one, so the
     * next real dimension is reported again.
     */
    private fun updateVideoDimension(dimension: MediaDimension?) {
        if (videoDimension == dimension) {
            return
        }
        videoDimension = dimension
        if (dimension != null) {
            dispatchEvent(PlayerEvent2.DimensionEvent(dimension))
        }
    }

    /**
     * Applies to every renderer of the given ExoPlayer type, rebuilding the parameters once for
     * each. -1 matches no renderer, and nothing happens before a player and a selector exist.
     */
    private fun setRendererDisabled(trackType: Int, disabled: Boolean) {
        val player = exoPlayer ?: return
        val selector = trackSelector ?: return
        for (index in 0 until player.rendererCount) {
            if (trackType != -1 && player.getRendererType(index) == trackType) {
                selector.setParameters(selector.buildUponParameters().setRendererDisabled(index, disabled).build())
            }
        }
    }

    /**
     * Only the bandwidth limit and seek parameters are applied live; other fields of params wait
     * for the next prepare. A non-positive limit is stored in the constraints as 0, while
     * playbackParams keeps the raw value, e.g. -1 stays -1 there.
     */
    private fun updatePlaybackParams(params: PlaybackParams) {
        val constraints = trackConstraints
        if (constraints != null && constraints.bandwidthLimit != params.bandwidthLimit) {
            constraints.bandwidthLimit = if (params.bandwidthLimit > 0) params.bandwidthLimit else 0
        }
        val features = mediaStreamSource?.features ?: emptySet()
        // The meter's target changes only for sources with throttling.
        if (features.contains(Feature.BANDWIDTH_THROTTLING)) {
            bandwidthMeter?.setTargetBitrate(params.bandwidthLimit.toLong())
        }
        playbackParams.bandwidthLimit = params.bandwidthLimit
        if (params.seekParams != playbackParams.seekParams) {
            exoPlayer?.setSeekParameters(ExoCompat.toSeekParameters(params.seekParams))
            playbackParams.seekParams = params.seekParams
        }
    }

    /**
     * Stores the ducking ratio and applies volume times ratio at once, e.g. a volume of 0.8 and a
     * ratio of 0.2 give 0.16.
     */
    private fun updateAudioFocusVolume(volume: Float) {
        if (audioFocusVolume == volume) {
            return
        }
        audioFocusVolume = volume
        exoPlayer?.setVolume(this.volume * volume)
    }

    /**
     * With a surface and a known viewport, the video size is capped at the viewport's width and
     * height. Otherwise both caps are the shorter display side, e.g. 1080 for a 2340x1080 screen.
     * Without a surface both caps are -1. Before createPlayer has made the constraints, nothing
     * happens.
     */
    private fun updateViewportConstraints(enabled: Boolean = surface != null) {
        val constraints = trackConstraints ?: return
        if (enabled) {
            if (viewportWidth > 0 && viewportHeight > 0) {
                constraints.maxVideoWidth = viewportWidth
                constraints.maxVideoHeight = viewportHeight
            } else {
                val size = lazyViewportSize
                val min = Math.min(size.x, size.y)
                constraints.maxVideoWidth = min
                constraints.maxVideoHeight = min
            }
        } else {
            constraints.maxVideoWidth = -1
            constraints.maxVideoHeight = -1
        }
    }

    /**
     * Stops ExoPlayer but keeps the instance; releasePlayer in the next prepare or in release
     * disposes of it.
     */
    private fun stop(hardReset: Boolean) {
        Logger.d(LOG_TAG, "stop: hardReset=$hardReset")
        exoPlayer?.stop()
        clearState(hardReset)
    }

    /**
     * Starts the delegate with the tracks behind the selected video and audio ids. An id with no
     * stream, or a stream whose track has the other type, leaves that side null.
     */
    private fun createTrackSelectionDelegate(
        source: MediaStreamSource,
        selector: DefaultTrackSelector?
    ): TrackSelectionDelegate {
        val videoId = source.selectedTrackIds[0]
        var audioTrack: AudioTrack? = null
        val videoTrack = if (videoId != null) {
            source.streamSets.findStream { it.id == videoId }?.track as? VideoTrack
        } else {
            null
        }
        val audioId = source.selectedTrackIds[1]
        if (audioId != null) {
            val stream = source.streamSets.findStream { it.id == audioId }
            if (stream != null) {
                audioTrack = stream.track as? AudioTrack
            }
        }
        return TrackSelectionDelegate(videoTrack, audioTrack, selector, dolbyVision)
    }

    /**
     * Compares the new playlist with the last one kept, which a soft restart keeps, once per
     * arming. Progress means a higher media sequence, or the same sequence gaining an end tag. For
     * example, 120 after 118 passes, but 118 after 118 without a new end tag raises a
     * PlaylistStuckException error and stops with a hard reset. Only that failing case returns
     * true.
     */
    private fun checkPlaylistStuck(playlist: HlsMediaPlaylist): Boolean {
        val last = lastMediaPlaylist
        if (last != null) {
            if (!assertPlaylistStuck) {
                return false
            }
            assertPlaylistStuck = false
            val diff = playlist.mediaSequence - last.mediaSequence
            val progressed = diff > 0L || (diff == 0L && !last.hasEndTag && playlist.hasEndTag)
            val describe = { p: HlsMediaPlaylist -> "mediaSequence=${p.mediaSequence}, hasEndTag=${p.hasEndTag}" }
            if (!progressed) {
                Logger.d(LOG_TAG, "Playlist still stuck! curr= ${describe(playlist)}, last${describe(last)}")
                val uri = playlist.baseUri.toUri()
                val exception = ExoPlaybackException.createForSource(
                    HlsPlaylistTracker.PlaylistStuckException(uri),
                    2000
                )
                handlePlayerError(exception)
                stop()
                return true
            }
            Logger.d(LOG_TAG, "Playlist restored! (from stuck)")
        }
        return false
    }

    /**
     * ExoPlayer plays only when both the focus-derived flag and the requested flag are true; the
     * by text is used only in the log.
     */
    private fun updatePlayWhenReady(
        playWhenReadyByAudioFocus: Boolean,
        playWhenReady: Boolean = this.playWhenReady,
        by: String = ""
    ) {
        Logger.d(
            LOG_TAG,
            "updatePlayWhenReady: playWhenReadyByAudioFocus=$playWhenReadyByAudioFocus, playWhenReady=$playWhenReady, by=`$by`"
        )
        exoPlayer?.setPlayWhenReady(playWhenReadyByAudioFocus && playWhenReady)
    }

    /**
     * Prefers the first adaptive stream in the target group, so picking a fixed track in another
     * group rebuilds on that group's adaptive stream. Only when the group has none is the picked
     * stream used.
     */
    private fun switchStream(stream: MediaStream, groupIndex: Int) {
        val streamSets = mediaStreamSource?.streamSets ?: return
        // prefer an adaptive stream of the target group
        val adaptiveStream = streamSets.getOrNull(groupIndex)?.streams?.firstOrNull { it.track!!.isAdaptive }
        changeStream(adaptiveStream ?: stream)
    }

    /**
     * Rebuilds the player on the given stream through a prepare with reset false, keeping the
     * position for VOD. Long.MAX_VALUE marks live content, and DVR content at the live edge, for
     * which the seek is skipped and the player starts at its default live position. The position
     * is read before prepare clears prepared.
     */
    private fun changeStream(stream: MediaStream) {
        var position = currentPosition
        if (stream.isLive) {
            position = Long.MAX_VALUE
        }
        val liveStatus = mediaStreamSource?.liveStatus
        if (liveStatus != null && liveStatus.isDvr && liveEdge == true) {
            position = Long.MAX_VALUE
        }
        prepare((mediaStreamSource ?: return).withStreams(stream = stream), playbackParams, false)
        if (position != Long.MAX_VALUE) {
            seekTo(position)
        }
    }

    /**
     * Runs on every rendered first frame. When the initial bitrate is pinned, selection is freed
     * to adapt 3000 ms later. Each call adds its own timer, and prepareInternal or clearState
     * cancel any that are pending.
     */
    private fun scheduleAdaptiveSwitch() {
        val constraints = trackConstraints
        if (constraints != null && constraints.useInitialBitrate) {
            disposables += Scheduler.schedule(3000L) {
                Logger.v(LOG_TAG, "change `TrackSelection` strategy, `ADAPTIVE`")
                trackConstraints?.useInitialBitrate = false
                delegatingLoadControl?.invalidate()
            }
        }
    }

    /**
     * Builds the track selector, load control, audio bridge and renderers factory for one playback
     * and stores them in fields. prepareInternal must follow to bind exoPlayer and fill the
     * constraints. Lazy preparation is off, and the player runs on this instance's looper.
     */
    private fun createPlayer(
        params: PlaybackParams,
        bandwidthMeter: ThrottlingDataSource,
        audioSink: FrameSink?,
        audioPipeline: AudioPipeline? = null,
        features: Set<Feature>,
        dimension: MediaDimension
    ): ExoPlayer {
        Logger.d(LOG_TAG, "createPlayer: params =$params, audioSink = $audioSink")
        // In prepare, releasePlayer has already nulled these fields, so these calls then do
        // nothing.
        audioBridge?.release()
        exoPlayer?.release()
        renderersFactory?.dumpingSink?.let { sink -> AudioDumpLogger(AudioDumper().also(sink::dump)) }
        // A new TrackSelectionConfig is made for every player, stored in trackConstraints and
        // handed to the track selection factory.
        val pair = createLoadControlAndTrackSelection(params, TrackSelectionConfig().also { trackConstraints = it })
        val loadControl = DelegatingLoadControl(pair.first).also { this.delegatingLoadControl = it }
        val trackSelectionFactory = pair.second
        val trackSelector: DefaultTrackSelector =
            PrismTrackSelector(DefaultTrackSelector.Parameters.DEFAULT_WITHOUT_CONTEXT, trackSelectionFactory)
        val builder = trackSelector.buildUponParameters().setAllowVideoMixedMimeTypeAdaptiveness(true)
        if (dolbyVision) {
            builder.setPreferredVideoMimeType("video/dolby-vision")
        }
        // Audio prefers the E-AC-3 JOC MIME type and role flag 1, ExoPlayer's main role.
        val parameters = builder.setPreferredAudioMimeType("audio/eac3-joc").setPreferredAudioRoleFlags(1)
        trackSelector.setParameters(parameters.build())
        // Audio output goes through a bridge to the external sink only when one was given.
        val bridge = if (audioSink == null) {
            null
        } else {
            AudioBridge().apply { setTarget(FrameSinkAdapter(audioSink)) }
        }
        this.trackSelector = trackSelector
        audioBridge = bridge
        this.features = features
        val factory = PrismRenderersFactory(context, bridge, audioPipeline, features, dimension, tag, videoFilterHolder)
        factory.setCodecSelector(FeatureCodecSelector(features))
        factory.setRendererOptions(params.rendererOptions)
        renderersFactory = factory
        val player = ExoPlayer.Builder(context, factory)
            .setTrackSelector(trackSelector)
            .setLoadControl(loadControl)
            .setBandwidthMeter(bandwidthMeter)
            .setUseLazyPreparation(false)
            .setLooper(looper)
            .build()
        // The pipeline is attached to the new player's audio session.
        audioPipeline?.attach(player.audioSessionId)
        addListeners(player)
        return player
    }

    /**
     * Buffer durations come straight from params. The track selection factory is made by the
     * strategy in params.trackSelection, bound to the shared constraints.
     */
    private fun createLoadControlAndTrackSelection(
        params: PlaybackParams,
        constraints: TrackSelectionConfig
    ): Pair<LoadControl, ExoTrackSelection.Factory> {
        Logger.i(LOG_TAG, "create '${params.trackSelection.name}' TrackSelection")
        val createTrackSelectionFactory = { params.trackSelection.createFactory(constraints) }
        return DefaultLoadControl.Builder()
            .setBufferDurationsMs(
                params.minBufferMs,
                params.maxBufferMs,
                params.bufferForPlaybackMs,
                params.bufferForPlaybackAfterRebufferMs
            )
            .build() to createTrackSelectionFactory()
    }

    /**
     * Picks the ExoPlayer source type from the stream format. All types share one data source
     * factory and DRM session manager provider, and anything other than HLS or DASH plays as a
     * progressive file.
     */
    private fun createMediaSource(
        source: MediaStreamSource,
        stream: MediaStream,
        dataSourceFactory: DataSource.Factory
    ): MediaSource {
        val mediaItem = ExoCompat.createMediaItem(source.contentId, stream, source.isLive)
        val drmSessionProvider = DrmUtils.drmSessionManagerProvider()
        var bitrateRange: IntRange? = null
        val mediaSource: BaseMediaSource
        when (stream.streamFormat) {
            StreamFormat.HLS -> {
                val trackerFactory = createPlaylistTrackerFactory(stream, source)
                val minOffsetMs: Long
                val maxOffsetMs: Long
                // Only DVR live HLS gets the offset window of 5000 to 10000 ms; all other HLS
                // passes 0 and 0.
                if (source.isLive && source.liveStatus?.isDvr == true) {
                    minOffsetMs = 5000L
                    maxOffsetMs = 10000L
                } else {
                    minOffsetMs = 0L
                    maxOffsetMs = 0L
                }
                val factory = HlsMediaSource.Factory(dataSourceFactory)
                    .setAllowChunklessPreparation(source.features.contains(Feature.CHUNKLESS_PREPARATION))
                    .setPlaylistTrackerFactory(trackerFactory)
                    .setDrmSessionManagerProvider(drmSessionProvider)
                val features = source.features
                // A bitrate range is passed only when limiting is on and a minimum is set, e.g. a
                // min of 500000 and a max of 3000000 give 500000..3000000.
                if (playbackParams.limitBitrateRange && playbackParams.minBitrate > 0) {
                    bitrateRange = IntRange(playbackParams.minBitrate.toInt(), playbackParams.maxBitrate.toInt())
                }
                val initialBitrate = playbackParams.initialBitrate
                mediaSource = factory
                    .setPlaylistOptions(HlsPlaylistOptions(features, bitrateRange, initialBitrate, minOffsetMs, maxOffsetMs))
                    .createMediaSource(mediaItem)
            }
            StreamFormat.DASH -> {
                // Low-latency DASH also switches this playback to DELEGATE track changes and sets
                // the low-latency flag that prepare reports. This runs after
                // resolveSelectedStream, so it overrides HELPER.
                if (isLowLatencyDash(source)) {
                    Logger.d(LOG_TAG, "createDashMediaSource : DashMediaSource w LowLatencyConfiguration")
                    trackChangeMode = TrackChangeMode.DELEGATE
                    lowLatency = true
                } else {
                    Logger.d(LOG_TAG, "createDashMediaSource : DashMediaSource")
                }
                val factory = DashMediaSource.Factory(dataSourceFactory)
                    .setDrmSessionManagerProvider(drmSessionProvider)
                // For VOD whose source carries the raw manifest text for this URI, that text is
                // parsed here through the filtering parser instead of being loaded again. If
                // parsing fails, the source loads the manifest by URI with the same parser. Live
                // DASH always loads its manifest.
                val rawStream: InputStream? = source.manifest?.rawManifests?.get(stream.uri.toString())?.byteInputStream()
                mediaSource = if (rawStream != null && !source.isLive) {
                    val parser = FilteringDashManifestParser(filters = listOf(DashManifestFilter()))
                    val parserFactory = factory.setManifestParser(parser)
                    runCatching {
                        // reset rewinds the stream in case it was read before; a stream without
                        // mark support is parsed from where it stands.
                        if (rawStream.markSupported()) {
                            rawStream.reset()
                        }
                        parserFactory.createMediaSource(parser.parse(stream.uri, rawStream), mediaItem)
                    }.getOrElse {
                        parserFactory.createMediaSource(mediaItem)
                    }
                } else {
                    factory.createMediaSource(mediaItem)
                }
            }
            else -> {
                mediaSource = ProgressiveMediaSource.Factory(dataSourceFactory)
                    .setDrmSessionManagerProvider(drmSessionProvider)
                    .createMediaSource(mediaItem)
            }
        }
        return mediaSource
    }

    /**
     * Returns a filter only when shouldApplyVideoFilter accepts the features, dimension and tag.
     * prepare sets switchable from the DVA_VIDEO_FILTER_SWITCHABLE feature.
     */
    private fun resolveVideoFilter(
        context: Context,
        features: Set<Feature>?,
        dimension: MediaDimension,
        tag: String?,
        switchable: Boolean = false
    ): VideoProcessor.Filter? {
        return if (shouldApplyVideoFilter(features, dimension, tag)) {
            createVideoFilter(context, tag!!, switchable)
        } else {
            null
        }
    }

    private fun findLowLatencyStream(source: MediaStreamSource): MediaStream? {
        return source.streamSets.flatMap { it.streams }.firstOrNull { lowLatencyStreamPredicate(it) }
    }

    /**
     * Low-latency DASH plays the first DASH stream instead of the source's chosen one. Otherwise
     * an adaptive chosen stream switches track changes to HELPER mode. A null result makes prepare
     * return after it has already released the old player.
     */
    private fun resolveSelectedStream(source: MediaStreamSource): MediaStream? {
        val stream: MediaStream?
        if (isLowLatencyDash(source)) {
            stream = findLowLatencyStream(source)
        } else {
            stream = source.stream
            if (stream?.track?.isAdaptive == true) {
                trackChangeMode = TrackChangeMode.HELPER
            }
        }
        return stream
    }

    /**
     * When playback start tracing is on, records a span that ends now and starts
     * initializationDurationMs earlier, e.g. a 40 ms init covers now minus 40 up to now.
     */
    private fun onDecoderInitializedInternal(
        trackType: Int,
        eventTime: EventTime,
        decoderName: String,
        initializationDurationMs: Long
    ) {
        val features = mediaStreamSource?.features
        if (features != null && features.contains(Feature.TRACE_PLAYBACK_START_TIME)) {
            if (PlaybackTrace.shared.isEnabled) {
                PlaybackTrace.shared.begin("init decoder $decoderName", PlaybackTrace.now - initializationDurationMs)
                PlaybackTrace.shared.end("init decoder $decoderName")
            }
        }
        analyticsListener?.invoke(
            AnalyticsEvent.DecoderInitialized(ExoCompat.toTrackType(trackType), decoderName, initializationDurationMs)
        )
    }

    private fun onInputFormatChangedInternal(trackType: Int, format: Format) {
        analyticsListener?.invoke(
            AnalyticsEvent.InputFormatChanged(ExoCompat.toTrackType(trackType), ExoCompat.toQuality(format, trackType))
        )
    }

    /**
     * Converts each entry by its type. PRIV frames with data are parsed, text frames become
     * TextMetadata, other ID3 frames and unknown entries carry their toString bytes, and NmssTrack
     * entries go only to the frame dispatcher. PrivFrame and TextInformationFrame are Id3Frame
     * subclasses, so they must be tested before Id3Frame. All converted items go out in one event,
     * and with none no event is sent.
     */
    private fun handleMetadata(metadata: Metadata) {
        val items = ArrayList<Any>()
        for (i in 0 until metadata.length()) {
            val entry = metadata.get(i)
            val item: Any? = when (entry) {
                is PrivFrame -> {
                    val privateData = entry.privateData
                    if (privateData != null && privateData.isNotEmpty()) {
                        PrivMetadataParser.parse(entry.owner, entry.privateData)
                    } else {
                        null
                    }
                }
                is TextInformationFrame -> TextMetadata(entry.id, entry.description, entry.value)
                is Id3Frame -> Id3Metadata(entry.id, entry, entry.toString().toByteArray())
                is NmssTrack -> {
                    frameMetadataDispatcher.onNmssTrack(entry)
                    null
                }
                else -> {
                    val name = entry.wrappedMetadataFormat?.sampleMimeType ?: entry.javaClass.simpleName
                    RawMetadata(name, entry, entry.toString().toByteArray())
                }
            }
            if (item != null) {
                Logger.v(LOG_TAG, "metadata: $item")
                items.add(item)
            }
        }
        if (items.isNotEmpty()) {
            eventListener?.invoke(PlayerEvent2.MetadataEvent(items))
        }
    }

    /**
     * Reports an IOException found in the cause chain when there is one, else the ExoPlayer
     * exception itself. For secure VOD streams a codec crypto failure maps to INVALID_KEY, a
     * missing file to NO_KEY and anything else to PLAYBACK_FAILED, checked in that order. The
     * result is stored in error before the event.
     */
    private fun handlePlayerError(error: PlaybackException) {
        var throwable: Throwable = error.findCause { it is IOException } ?: error
        val protections = currentStream?.protections
        if (protections != null && protections.any { it.drmScheme == DrmScheme.SECURE_VOD }) {
            throwable = when {
                error.hasCause { it is MediaCodec.CryptoException } ->
                    ErrorCode.Drm.SecureVod.INVALID_KEY.toPlayerException(
                        "Failed to decrypt stream. Invalid key provided",
                        error
                    )
                error.hasCause { it is FileNotFoundException } ->
                    ErrorCode.Drm.SecureVod.NO_KEY.toPlayerException()
                else -> ErrorCode.Drm.SecureVod.PLAYBACK_FAILED.toPlayerException(cause = error)
            }
        }
        this.error = throwable
        eventListener?.invoke(PlayerEvent2.ErrorEvent(throwable))
    }

    /**
     * Maps ExoPlayer's states 1 idle, 2 buffering, 3 ready and 4 ended to PlayerState, where null
     * keeps the current state. Idle does not replace FINISHED and clears the video size, and
     * buffering does not replace FINISHED either. Ready marks prepared and gives PLAYING or PAUSED
     * from playWhenReady.
     */
    private fun onPlaybackStateChanged(playbackState: Int, playWhenReady: Boolean) {
        Logger.d(
            LOG_TAG,
            "onPlayerStateChanged: playWhenReady = $playWhenReady, playbackState = ${ExoCompat.playbackStateToString(playbackState)}"
        )
        val newState: PlayerControls.PlayerState? = when (playbackState) {
            1 -> {
                videoWidth = null
                videoHeight = null
                if (state != PlayerControls.PlayerState.FINISHED) PlayerControls.PlayerState.IDLE else null
            }
            2 -> if (state == PlayerControls.PlayerState.BUFFERING || state == PlayerControls.PlayerState.FINISHED) null else PlayerControls.PlayerState.BUFFERING
            3 -> {
                prepared = true
                if (playWhenReady) PlayerControls.PlayerState.PLAYING else PlayerControls.PlayerState.PAUSED
            }
            4 -> if (state == PlayerControls.PlayerState.FINISHED) null else PlayerControls.PlayerState.FINISHED
            else -> null
        }
        if (newState != null) {
            state = newState
        }
        // Position and duration are cached raw here, without the clamping that currentPosition
        // applies.
        if (prepared) {
            lastPosition = exoPlayer?.currentPosition ?: 0L
            lastDuration = exoPlayer?.duration ?: 0L
        }
        // A seek counts as finished at the next ready state, and SeekFinished carries the clamped
        // position.
        if (playbackState == 3 && pendingSeek) {
            Logger.d(LOG_TAG, "seekFinished: currentPosition = $currentPosition")
            pendingSeek = false
            eventListener?.invoke(PlayerEvent2.SeekFinished(currentPosition))
        }
    }

    /**
     * Runs for every first frame ExoPlayer reports, including after stream switches, so the
     * adaptive timer is scheduled each time. The event itself goes out once until a reset prepare
     * or a release.
     */
    private fun handleRenderedFirstFrame() {
        Logger.d(LOG_TAG, "handleRenderedFirstFrame: ")
        scheduleAdaptiveSwitch()
        if (!renderedFirstFrame) {
            eventListener?.invoke(PlayerEvent2.RenderedFirstFrame())
            renderedFirstFrame = true
        }
    }

    private fun notifyTrackChanged(type: Int, id: String?) {
        eventListener?.invoke(PlayerEvent2.TrackChanged(type, id))
    }

    private fun resolveDimension(stream: MediaStream, dimension: MediaDimension?): MediaDimension {
        return stream.toMediaDimension(dimension)
    }

    override fun onPlayerError(error: PlaybackException) {
        handlePlayerError(error)
    }

    override fun onVideoSizeChanged(videoSize: VideoSize) {
        onVideoSize(videoSize.width, videoSize.height, videoSize.unappliedRotationDegrees, videoSize.pixelWidthHeightRatio)
    }

    override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {
        eventListener?.invoke(PlayerEvent2.PlaybackSpeedChanged(playbackParameters.speed))
    }

    override fun onAudioDecoderInitialized(
        eventTime: EventTime,
        decoderName: String,
        initializedTimestampMs: Long,
        initializationDurationMs: Long
    ) {
        // Track type 1 is ExoPlayer's audio type; the video callback passes 2.
        onDecoderInitializedInternal(1, eventTime, decoderName, initializationDurationMs)
    }

    override fun onCues(cueGroup: CueGroup) {
        onCueText(cueGroup.cues)
    }

    override fun onDroppedVideoFrames(eventTime: EventTime, droppedFrames: Int, elapsedMs: Long) {
        analyticsListener?.invoke(AnalyticsEvent.DroppedVideoFrames(droppedFrames, elapsedMs))
    }

    override fun onAudioSinkError(eventTime: EventTime, audioSinkError: Exception) {
        analyticsListener?.invoke(AnalyticsEvent.AudioSinkError(audioSinkError))
    }

    /**
     * Tears down and rebuilds everything for one stream of the source, in a fixed order. State is
     * cleared and the old player released before the stream is resolved. The media source,
     * dimension, filter and audio pipeline are built before createPlayer, the delegate needs the
     * new track selector, and prepareInternal binds the exoPlayer that setupPlayer uses. reset
     * true means new content: the first-frame flag and cached positions are cleared, clearState is
     * hard and StreamChanged is sent.
     */
    override fun prepare(mediaStreamSource: MediaStreamSource, playbackParams: PlaybackParams, reset: Boolean) {
        // A source with no stream sets only sends an error event, and the current player keeps
        // running.
        if (mediaStreamSource.streamSets.isEmpty()) {
            eventListener?.invoke(PlayerEvent2.ErrorEvent(IllegalArgumentException("Source Error")))
            return
        }
        if (reset) {
            renderedFirstFrame = false
            lastPosition = 0L
            lastDuration = 0L
        }
        // Effects are read before clearState sets them to null, so the current choice carries over
        // into the rebuilt player.
        var effects = audioEffects
        clearState(reset)
        releasePlayer()
        var stream = resolveSelectedStream(mediaStreamSource) ?: return
        Logger.d(
            LOG_TAG,
            "prepare : selectedStream #id = ${stream.id} #uri = ${stream.uri} feaature=${mediaStreamSource.features}"
        )
        this.playbackParams = playbackParams
        currentStream = stream
        this.mediaStreamSource = mediaStreamSource
        features = mediaStreamSource.features
        // PREPARING is set before the new player exists; ExoPlayer's state callbacks move it on
        // from there.
        state = PlayerControls.PlayerState.PREPARING
        // A custom content id in params overrides the source's id for the data source and the
        // preload cache.
        val contentId = playbackParams.customContentId ?: mediaStreamSource.contentId
        val startPosition = mediaStreamSource.startPosition
        val protection = stream.protections?.firstOrNull { it.drmScheme == DrmScheme.SECURE_VOD }
        if (protection != null && StreamFormat.fromUri(stream.uri) == StreamFormat.FILE) {
            // a packaged secure VOD file is played through its HLS playlist
            val path = stream.uri.path ?: ""
            stream = stream.copy(
                uri = "https:/$path".replace(".zip", ".m3u8", true).toUri(),
                streamFormat = StreamFormat.HLS
            )
        }
        // The meter is created once and then reused until a hard reset. Throttling and the traffic
        // listener are set up only on creation; later limits arrive through updatePlaybackParams.
        // The meter is the process's: a source without throttling takes an earlier target off.
        val meter = bandwidthMeter ?: TrafficControllers.getInstance(context).also { newMeter ->
            val throttled = mediaStreamSource.features.contains(Feature.BANDWIDTH_THROTTLING)
            newMeter.setTargetBitrate(if (throttled) playbackParams.bandwidthLimit.toLong() else 0L)
            newMeter.addEventListener(Scheduler.playerHandler, trafficMeterListener)
            bandwidthMeter = newMeter
        }
        val dataSourceFactory = UpstreamFactory.create(
            context,
            mediaStreamSource,
            playbackParams,
            meter,
            stream,
            contentId,
            { streamTag },
            audioEffectsFactory
        )
        if (contentId != null) {
            PreloadCache.onPrepare(contentId)
        }
        // A concatenated source plays the stream chosen in each of its sources, one after another.
        var mediaSource: MediaSource = (mediaStreamSource as? ConcatenatedSource)?.let { concatenated ->
            ConcatenatingMediaSource(*concatenated.concatenatedSources.map {
                // A child source with no resolvable stream falls back to the outer selected
                // stream.
                createMediaSource(it, resolveSelectedStream(it) ?: stream, dataSourceFactory)
            }.toTypedArray())
        } ?: createMediaSource(mediaStreamSource, stream, dataSourceFactory)
        // Live streams give the player and its load control the live variant of the params;
        // this.playbackParams keeps the given ones until prepareInternal stores the live copy.
        val params = if (stream.isLive) playbackParams.forLive() else playbackParams
        // An empty texts list counts as none, so no merging source is built.
        val texts = mediaStreamSource.texts?.takeIf { it.isNotEmpty() }
        if (texts != null) {
            val textSources = texts.asSequence()
                .filter { it.uri != null }
                .map { text ->
                    val textDataSourceFactory = UpstreamFactory.createUpstreamFactory(
                        context,
                        meter,
                        interceptors = audioEffectsFactory
                    )
                    // Each side-loaded subtitle with a URI becomes its own single-sample source,
                    // merged with the main one. Its MIME type defaults to text/vtt, and the
                    // duration is the library's unset-time constant. The chosen one is the
                    // default (flag 1), so a player rebuilt on another stream shows it too.
                    SingleSampleMediaSource.Factory(textDataSourceFactory)
                        .setTreatLoadErrorsAsEndOfStream(false)
                        .createMediaSource(
                            MediaItem.SubtitleConfiguration.Builder(text.uri!!)
                                .setId(text.id)
                                .setLanguage(text.language)
                                .setMimeType(text.mimeType ?: "text/vtt")
                                .setSelectionFlags(if (text.id == mediaStreamSource.selectedTrackIds[2]) 1 else text.selectionFlags)
                                .setRoleFlags(4)
                                .build(),
                            -9223372036854775807L
                        )
                }
                .toList()
            // The main source comes first in the merge, followed by the subtitle sources in list
            // order.
            mediaSource = MergingMediaSource(*(listOf(mediaSource) + textSources).toTypedArray())
        }
        if (reset) {
            // StreamChanged is posted only for new content, not for restarts or stream switches.
            dispatchEvent(PlayerEvent2.StreamChanged(stream, LOG_TAG))
        }
        // The dimension comes from the stream plus the source's base dimension. The video filter
        // decision uses it before it is reported.
        val dimension = resolveDimension(stream, mediaStreamSource.dimension)
        val switchable = features?.contains(Feature.DVA_VIDEO_FILTER_SWITCHABLE) == true
        val videoFilter = resolveVideoFilter(context, features, dimension, tag, switchable)
        // Only an ExoVideoFilter reaches the renderers. Any other filter is still attached to the
        // reported dimension, but the holder gets null.
        videoFilterHolder.filter = videoFilter as? ExoVideoFilter
        val filteredDimension = withVideoFilter(dimension, videoFilter)
        updateVideoDimension(filteredDimension)
        var pipeline: AudioPipeline? = null
        if (stream.isLive) {
            // createMediaSource set lowLatency above, so this reports the value for the new
            // stream.
            analyticsListener?.invoke(AnalyticsEvent.LowLatencyChanged(lowLatency))
        }
        // Outside low-latency DASH the reported mode is REDUCED_LATENCY whatever mode was chosen.
        val latencyMode = if (lowLatency) liveLatencyMode else LiveLatencyMode.REDUCED_LATENCY
        dispatchEvent(PlayerEvent2.LatencyModeEvent(latencyMode))
        // External sources never get effects. Other sources keep the current effects, or default
        // to the source's audio normalization when none are set.
        if (mediaStreamSource !is ExternalMediaStreamSource) {
            if (effects == null) {
                effects = mediaStreamSource.audioNormalizeParams?.let { setOf(it) }
            }
        } else {
            effects = null
        }
        setAudioEffects(effects)
        // A pipeline exists only when the processors and effects call for one. Its events go out
        // through playerInfoListener and analyticsListener.
        val createdPipeline = AudioPipelinesKt.create(audioProcessors, audioEffects)
        if (createdPipeline != null) {
            createdPipeline.setProcessorListener { playerEvent -> playerInfoListener?.invoke(playerEvent) }
            createdPipeline.setAnalyticsListener { analyticsEvent -> analyticsListener?.invoke(analyticsEvent) }
            pipeline = createdPipeline
        }
        audioPipeline = pipeline
        val player = createPlayer(params, meter, audioSink, pipeline, mediaStreamSource.features, filteredDimension)
        // Must follow createPlayer, which stored the new trackSelector.
        trackSelectionDelegate = createTrackSelectionDelegate(mediaStreamSource, trackSelector)
        prepareInternal(mediaSource, player, params, audioEffects, mediaStreamSource.features)
        // exoPlayer is non-null here because prepareInternal has just assigned it.
        setupPlayer(exoPlayer!!, startPosition, stream.isLive)
    }

    override fun onVideoDecoderInitialized(
        eventTime: EventTime,
        decoderName: String,
        initializedTimestampMs: Long,
        initializationDurationMs: Long
    ) {
        onDecoderInitializedInternal(2, eventTime, decoderName, initializationDurationMs)
    }

    override fun onVideoInputFormatChanged(
        eventTime: EventTime,
        format: Format,
        decoderReuseEvaluation: DecoderReuseEvaluation?
    ) {
        onInputFormatChangedInternal(2, format)
    }

    override fun onLoadCanceled(eventTime: EventTime, loadEventInfo: LoadEventInfo, mediaLoadData: MediaLoadData) {
        analyticsListener?.invoke(AnalyticsEvent.LoadCanceled(toLoadInfo(eventTime, loadEventInfo, mediaLoadData)))
    }

    /**
     * Ignored with a log when there is no source or the player is IDLE or FINISHED. Type 0 is
     * video, 1 audio, 2 text and 3 custom, and any other type is dropped without a log.
     */
    fun selectTrack(type: Int, id: String?) {
        val source = mediaStreamSource
        if (source != null && state != PlayerControls.PlayerState.IDLE && state != PlayerControls.PlayerState.FINISHED) {
            when (type) {
                0 -> selectVideoTrack(id)
                1 -> selectAudioTrack(id)
                2 -> selectTextTrack(id)
                3 -> selectCustomTrack(id)
            }
            return
        }
        Logger.d(LOG_TAG, "selectTrack: mediaStreamSource = ${mediaStreamSource == null}, state == $state")
    }

    override fun onPositionDiscontinuity(
        oldPosition: com.google.android.exoplayer2.Player.PositionInfo,
        newPosition: com.google.android.exoplayer2.Player.PositionInfo,
        reason: Int
    ) {
        Logger.d(LOG_TAG, "onPositionDiscontinuity: reason=$reason")
        // ExoPlayer reasons 0 to 2 pass through unchanged, and any other reason is reported as 4.
        analyticsListener?.let { listener ->
            val cause = when (reason) {
                0 -> 0
                1 -> 1
                2 -> 2
                else -> 4
            }
            listener(AnalyticsEvent.PositionDiscontinuity(cause))
        }
    }

    override fun onDownstreamFormatChanged(eventTime: EventTime, mediaLoadData: MediaLoadData) {
        // Loads without a track format, and formats ExoCompat cannot turn into a quality, produce
        // no event.
        val format = mediaLoadData.trackFormat ?: return
        Logger.d(
            LOG_TAG,
            "downstream-changed: ${format.width}x${format.height}, buffer-duration: ${eventTime.totalBufferedDurationMs}"
        )
        analyticsListener?.let { listener ->
            val quality = ExoCompat.toQuality(format, mediaLoadData.trackType) ?: return
            listener(
                AnalyticsEvent.DownstreamChanged(
                    quality,
                    mediaLoadData.mediaStartTimeMs,
                    mediaLoadData.mediaEndTimeMs,
                    eventTime.totalBufferedDurationMs
                )
            )
        }
    }

    override fun onLoadCompleted(eventTime: EventTime, loadEventInfo: LoadEventInfo, mediaLoadData: MediaLoadData) {
        Logger.v(
            LOG_TAG,
            "load: `${loadEventInfo.uri}` bytes=${loadEventInfo.bytesLoaded}, buffer-duration: ${eventTime.totalBufferedDurationMs}"
        )
        analyticsListener?.invoke(AnalyticsEvent.LoadCompleted(toLoadInfo(eventTime, loadEventInfo, mediaLoadData)))
    }

    /**
     * Only logged; discarded media sends no analytics event.
     */
    override fun onUpstreamDiscarded(eventTime: EventTime, mediaLoadData: MediaLoadData) {
        val format = mediaLoadData.trackFormat ?: return
        Logger.d(
            LOG_TAG,
            "upstream-discarded: ${format.width}x${format.height}, buffer-duration=${eventTime.totalBufferedDurationMs}"
        )
    }

    /**
     * Reached only when addListeners attached this listener for a multiview source.
     */
    override fun onVideoFrameAboutToBeRendered(
        presentationTimeUs: Long,
        releaseTimeNs: Long,
        format: Format,
        mediaFormat: MediaFormat?
    ) {
        frameMetadataDispatcher.onVideoFrame(presentationTimeUs, releaseTimeNs, format)
    }

    /**
     * TimelineChangedEvent goes out for every change. ManifestChanged goes out only when the
     * current manifest is HLS or DASH, with the reason passed through and whether the current item
     * is dynamic.
     */
    override fun onTimelineChanged(timeline: Timeline, reason: Int) {
        eventListener?.invoke(PlayerEvent2.TimelineChangedEvent(timeline, "PrismExoPlayer"))
        val manifest = exoPlayer?.currentManifest ?: return
        if (manifest is HlsManifest || manifest is DashManifest) {
            eventListener?.let { listener ->
                val timelineChange = toTimelineChangeReason(reason)
                val isDynamic = exoPlayer?.isCurrentMediaItemDynamic ?: false
                listener(PlayerEvent2.ManifestChanged(manifest, timelineChange, isDynamic))
            }
        }
    }

    override fun onAudioInputFormatChanged(
        eventTime: EventTime,
        format: Format,
        decoderReuseEvaluation: DecoderReuseEvaluation?
    ) {
        // Immersive audio is switched on for E-AC-3 JOC and AC-4 formats and off for any other, on
        // each audio format change.
        audioPipeline?.setImmersiveAudio(
            format.sampleMimeType == "audio/eac3-joc" || format.sampleMimeType == "audio/ac4"
        )
        onInputFormatChangedInternal(1, format)
    }

    override fun onBandwidthEstimate(
        eventTime: EventTime,
        totalLoadTimeMs: Int,
        totalBytesLoaded: Long,
        bitrateEstimate: Long
    ) {
        analyticsListener?.invoke(AnalyticsEvent.BandwidthEstimate(totalLoadTimeMs, totalBytesLoaded, bitrateEstimate))
    }

    override fun onAudioSessionIdChanged(audioSessionId: Int) {
        Logger.d(LOG_TAG, " onAudioSessionIdChanged : audioSessionId = $audioSessionId")
        eventListener?.invoke(PlayerEvent2.AudioSessionIdChanged(audioSessionId))
    }

    /**
     * Dispatches actions by name. For most actions, userData of the wrong type is ignored, but
     * LIVE_EDGE and MULTIVIEW_FRAME_METADATA then set their field to null. Unknown names do
     * nothing.
     */
    override fun sendAction(action: Action) {
        when (action.name) {
            "RELEASE_AUDIO_FOCUS" -> {
                audioFocusHandler.release()
                audioFocusHandler = AudioFocusHandler(context, audioFocusListener, null)
            }
            "DIMENSION_REQUIRE" -> {
                // Re-sends the current dimension even when it is unchanged, which
                // updateVideoDimension alone would skip. It needs both a base dimension on the
                // source and a current stream.
                mediaStreamSource?.dimension?.let { base ->
                    var dimension = currentStream?.toMediaDimension(base)
                    if (dimension != null) {
                        dimension = withVideoFilter(dimension, videoFilterHolder.filter as? VideoProcessor.Filter)
                    }
                    Logger.d(LOG_TAG, "DIMENSION_REQUIRE dimension =$dimension")
                    if (dimension != null) {
                        if (videoDimension == dimension) {
                            dispatchEvent(PlayerEvent2.DimensionEvent(dimension))
                        } else {
                            updateVideoDimension(dimension)
                        }
                    }
                }
            }
            "LIVE_EDGE" -> liveEdge = action.userData as? Boolean
            "SOURCE_RESTART" -> restartSource(action.userData as? RestartInfo)
            "LIVE_LATENCY_CHANGED" -> (action.userData as? LiveLatencyMode)?.let { liveLatencyMode = it }
            "PLAYBACK_PARAMS" -> (action.userData as? PlaybackParams)?.let { updatePlaybackParams(it) }
            "MULTIVIEW_FRAME_METADATA" -> multiViewListener = action.userData as? MultiViewListener
            "VIEWPORT_SIZE_CHANGED" -> {
                val point = action.userData
                if (point is Point) {
                    viewportWidth = point.x
                    viewportHeight = point.y
                    updateViewportConstraints()
                }
            }
            else -> Unit
        }
    }

    /**
     * Hard-clears state, which also removes the traffic listener and drops the meter, forgets the
     * source and releases the player, then reports IDLE.
     */
    override fun release() {
        Logger.d(LOG_TAG, "release:")
        clearState()
        mediaStreamSource = null
        renderedFirstFrame = false
        releasePlayer()
        state = PlayerControls.PlayerState.IDLE
    }

    override fun onLoadStarted(eventTime: EventTime, loadEventInfo: LoadEventInfo, mediaLoadData: MediaLoadData) {
        analyticsListener?.invoke(AnalyticsEvent.LoadStarted(loadEventInfo.uri))
    }

    /**
     * The delegate compares the new tracks and calls back for each update. A reset or non-seamless
     * update drops later selections to RESTART mode, and in DELEGATE mode the delegate is
     * invalidated. Every update is posted as TracksChanged, and without a selector or delegate
     * nothing happens.
     */
    override fun onTracksChanged(tracks: Tracks) {
        val selector = trackSelector ?: return
        val delegate = trackSelectionDelegate ?: return
        delegate.onTracksChanged(selector, tracks) { update ->
            if (update.isReset || !update.isSeamless) {
                trackChangeMode = TrackChangeMode.RESTART
            }
            when (trackChangeMode) {
                TrackChangeMode.DELEGATE -> trackSelectionDelegate?.invalidate()
                else -> Unit
            }
            dispatchEvent(PlayerEvent2.TracksChanged(update))
        }
    }

    /**
     * The flag is recorded even without a player, but the renderer change and the event happen
     * only when a player exists.
     */
    fun setTrackDisabled(type: Int, disabled: Boolean) {
        trackDisabledStates[type] = disabled
        if (exoPlayer == null) {
            return
        }
        setRendererDisabled(ExoCompat.toExoTrackType(type), disabled)
        dispatchEvent(PlayerEvent2.TrackDisabledChanged(disabled, type))
    }

    fun isTrackDisabled(type: Int): Boolean = trackDisabledStates[type] ?: false

    /**
     * In active states with a known duration the target is clamped to [0, duration], e.g. -500
     * becomes 0. Long.MAX_VALUE asks for the default position. Without a player the target is held
     * for setupPlayer.
     */
    override fun seekTo(positionMs: Long) {
        Logger.d(LOG_TAG, "seekTo: positionMs = $positionMs")
        var seekPosition: Long = when (state) {
            PlayerControls.PlayerState.BUFFERING, PlayerControls.PlayerState.PLAYING, PlayerControls.PlayerState.PAUSED, PlayerControls.PlayerState.PREPARING ->
                if (duration <= 0L) {
                    positionMs
                } else {
                    positionMs.coerceAtLeast(0L).coerceAtMost(duration)
                }
            else -> positionMs
        }
        // A paused seek to exactly the duration is pushed 1000 ms past it, e.g. a duration of
        // 60000 gives 61000.
        if (state == PlayerControls.PlayerState.PAUSED && positionMs == duration) {
            seekPosition = duration + 1000
        }
        // SeekStarted and the pending flag exist only once prepared, so earlier seeks finish
        // without a SeekFinished event.
        if (prepared) {
            pendingSeek = true
            eventListener?.invoke(PlayerEvent2.SeekStarted(positionMs, currentPosition))
        }
        if (positionMs == Long.MAX_VALUE) {
            exoPlayer?.seekToDefaultPosition()
        } else {
            val player = exoPlayer
            if (player != null) {
                player.seekTo(seekPosition)
            } else {
                holdingValuePosition = seekPosition
            }
        }
    }

    override fun onMetadata(metadata: Metadata) {
        handleMetadata(metadata)
    }

    /**
     * State changes come from the deprecated callback, which reports playWhenReady together with
     * the state.
     */
    @Suppress("DEPRECATION")
    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        onPlaybackStateChanged(playbackState, playWhenReady)
    }

    override fun onRenderedFirstFrame() {
        handleRenderedFirstFrame()
    }

    /**
     * The public stop is always a hard reset.
     */
    override fun stop() {
        stop(true)
    }

    override fun onIsLoadingChanged(isLoading: Boolean) {
        eventListener?.invoke(PlayerEvent2.LoadingChanged(isLoading))
    }

    /**
     * Each create() returns a new player bound to the application context, and the source argument
     * of the second overload is ignored.
     */
    class PrismExoPlayerBuilder @JvmOverloads constructor(
        private val context: Context,
        private val audioSink: FrameSink? = null,
        private val mediaNeedFilter: StreamFilter? = null,
        private val audioProcessors: Array<AudioProcessor.Factory>? = null,
        private val audioEffectsFactory: List<Interceptor>? = null,
        private val looper: Looper = Scheduler.playerLooper,
        private val tag: String? = null
    ) : PlayerControls.PlayerFactory {

        override fun create(): PlayerControls {
            return PrismExoPlayer(
                context.applicationContext,
                audioSink,
                mediaNeedFilter,
                audioProcessors,
                audioEffectsFactory,
                looper,
                tag
            )
        }

        override fun create(mediaStreamSource: MediaStreamSource?): PlayerControls {
            return create()
        }
    }

    /**
     * RESTART rebuilds the player on each track change. HELPER lets the delegate switch within the
     * current group. DELEGATE is the low-latency DASH mode, in which same-group video choices are
     * pinned through the delegate.
     */
    private enum class TrackChangeMode { RESTART, HELPER, DELEGATE }

    /**
     * Turns meter samples into TrafficSample analytics events. prepare registers it on the shared
     * player handler when it creates the meter, and throttle notices are ignored.
     */
    private inner class TrafficMeterListener : ThrottlingDataSource.ThrottleListener {
        fun onTrafficUpdated(elapsedRealtimeMs: Long, bytesTransferred: Long, bitrateEstimate: Long) {
            analyticsListener?.invoke(AnalyticsEvent.TrafficSample(elapsedRealtimeMs, bytesTransferred, bitrateEstimate))
        }

        override fun onBandwidthSample(elapsedMs: Int, bytesTransferred: Long, bitrateEstimate: Long) {
            onTrafficUpdated(elapsedMs.toLong(), bytesTransferred, bitrateEstimate)
        }

        override fun onBytesThrottled(previousTargetBitrate: Long, targetBitrate: Long, estimatedBitrate: Long) {
        }
    }
}
