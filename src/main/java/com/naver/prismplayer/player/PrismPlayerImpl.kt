/*
 * Drives one media playback from a MediaSource to a running engine. prepare resets the player,
 * picks a session and a loader, starts a one-second progress heartbeat, sets LOADING and loads the
 * media on the main thread. On success, onStart binds the session, metadata loader and live
 * provider, and setupMedia builds track groups, picks base tracks and creates a layered engine
 * before setting LOADED. play or prepareAfterLoaded then run prepareInternal to prepare that
 * engine with the selected tracks. Engine events come back through attachEventListener and are
 * mapped to API states, which the overriding onStateChanged hands to the session, analytics and
 * listeners. corePlayer, pendingPlayer and transition carry a player switch across a media change,
 * the timestamps map records the order of public calls, and reset clears nearly all of this state
 * on prepare, reload, stop and release.
 */
package com.naver.prismplayer.player

import android.graphics.Point
import android.os.SystemClock
import android.view.Surface
import com.naver.prismplayer.AppState
import com.naver.prismplayer.HdrType
import com.naver.prismplayer.LifecycleObserver
import com.naver.prismplayer.Media
import com.naver.prismplayer.MediaLoader
import com.naver.prismplayer.MediaLoaderOptions
import com.naver.prismplayer.MediaSource
import com.naver.prismplayer.MediaStreamSet
import com.naver.prismplayer.MediaText
import com.naver.prismplayer.MultiTrack
import com.naver.prismplayer.NoopSession
import com.naver.prismplayer.PlayerFeature
import com.naver.prismplayer.isForcedIn
import com.naver.prismplayer.live.TimeMachineLiveProvider
import com.naver.prismplayer.test.LowLatencyAbTest
import com.naver.prismplayer.PrepareOptions
import com.naver.prismplayer.Session
import com.naver.prismplayer.StreamFormat
import com.naver.prismplayer.analytics.AnalyticsListener
import com.naver.prismplayer.analytics.AnalyticsSink
import com.naver.prismplayer.live.LiveProvider
import com.naver.prismplayer.live.LiveStatus
import com.naver.prismplayer.logger.Logger
import com.naver.prismplayer.metadata.MetadataEntry
import com.naver.prismplayer.metadata.MetadataLoader
import com.naver.prismplayer.player.audio.AudioEffect
import com.naver.prismplayer.player.audio.AudioProcessor
import com.naver.prismplayer.player.cast.CastEvent
import com.naver.prismplayer.player.cast.CastManager
import com.naver.prismplayer.player.cast.CastProvider
import com.naver.prismplayer.player.quality.AudioTrack
import com.naver.prismplayer.player.quality.LegacyVideoTrack
import com.naver.prismplayer.player.quality.Quality
import com.naver.prismplayer.player.quality.VideoTrack2
import com.naver.prismplayer.player.quality.VideoTrackGroup
import com.naver.prismplayer.player.quality.asVideoQuality
import com.naver.prismplayer.scheduler.Scheduler
import com.naver.prismplayer.utils.CacheUtils
import com.naver.prismplayer.utils.findStream
import com.naver.prismplayer.utils.plusAssign
import com.naver.prismplayer.utils.splitTrackGroups
import com.naver.prismplayer.videoadvertise.Ad
import com.naver.prismplayer.videoadvertise.AdDisplayContainer
import com.naver.prismplayer.videoadvertise.AdEvent
import com.naver.prismplayer.videoadvertise.AdPlaybackListener
import com.naver.prismplayer.videoadvertise.AdProvider
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.TimeUnit
import kotlin.math.abs

/**
 * @suppress
 */
class PrismPlayerImpl : BasePlayer() {
    companion object {
        private const val TAG2 = "PrismPlayer"
        /**
         * Period of the progress heartbeat that prepare starts; heartbeat only emits progress
         * while the player is in an active state.
         */
        private const val PROGRESS_INTERVAL_MS = 1000L
    }

    /**
     * Session bound by prepare or restored by reloadStream; it receives the start, stop, load,
     * error and focus callbacks, and onStop sets it to null.
     */
    private var session2: Session? = null
    /**
     * Starts at Int.MAX_VALUE, so the first PLAYER_PRIORITY action with any other value reports a
     * focus change to the session.
     */
    private var playerPriority = Int.MAX_VALUE
    /**
     * True from onStart until onStop; while set, onStart is a no-op, the liveProvider setter is
     * refused and a new metadata loader is started at once.
     */
    private var sourceBound: Boolean = false
    private var adContainer: AdDisplayContainer? = null
    private var streamAdContainer: AdProvider? = null
    private var adRenderSetting: AdPlaybackListener? = null

    /**
     * Engine currently owned by this player; it is null while a transition keeps the previous
     * engine in pendingPlayer, and code reads it through currentPlayer.
     */
    private var corePlayer: PlayerControls? = null
    /**
     * Makes onPlayStarted fire only on the first buffering state of each load; reset clears it.
     */
    private var bufferedOnce: Boolean = false
    /**
     * Notify flag passed with seek events: seekInternal sets it, SeekStarted reads it and
     * SeekFinished clears it.
     */
    private var seekPending: Boolean = false
    /**
     * Nullable because release drops it; the analytics getter then falls back to
     * AnalyticsSink.empty and listener add or remove calls return fixed values.
     */
    private var analyticsSink: AnalyticsSink?

    private var liveProvider2: LiveProvider? = null
    /**
     * Last live provider that was given an observer, so repeated loads with the same provider do
     * not subscribe it again.
     */
    private var observedProvider: LiveProvider? = null
    private var metadataSource: MetadataLoader? = null
    /**
     * Set when content, not an ad, has rendered a frame or first buffered; isPlayingContent
     * reports it and reset clears it.
     */
    private var renderedFirstFrame: Boolean = false
    /**
     * Snapshot held between suspend and restore; while it is non-null, suspend returns null
     * without pausing again.
     */
    private var snapshot: PlayerSnapshot? = null

    /**
     * Holds the in-flight media load and the live lifecycle subscription; each load result,
     * stopInternal(clearPending = true) and the live STARTED path clear it.
     */
    private val loadDisposable = CompositeDisposable()
    /**
     * Holds only the heartbeat interval; reset clears it and prepare starts a new one.
     */
    private val heartbeatDisposable = CompositeDisposable()
    /**
     * Holds the screen-on receiver for the player's whole life; only release disposes it.
     */
    private val lifecycleDisposable = CompositeDisposable()

    override var media: Media? = null
        private set
    /**
     * Track groups from splitTrackGroups on the loaded media; reset empties them and the public
     * group getters return them unchanged.
     */
    private var videoQualityGroups: List<VideoTrackGroup<VideoTrack2>> = emptyList()
    private var selectedVideoTrack: VideoTrack2? = null
    private var audioQualityGroups: List<VideoTrackGroup<AudioTrack>> = emptyList()
    private var selectedAudioTrack: AudioTrack? = null
    private var mediaSource: MediaSource = MediaSource.EMPTY
    private var loader2: MediaLoader? = null
    /**
     * Position to start from; -1 means unset. reloadStream or the media's initial position fill
     * it, and prepareInternal uses it once and resets it to -1.
     */
    private var startPosition: Long = -1L

    /**
     * Weak reference to the connected cast device; castDevice reads it and becomes null once the
     * device object is collected.
     */
    private var castSessionRef: WeakReference<CastProvider.CastDevice?>? = null
    private var multiTrack: MultiTrack? = null
    private var textTrack: MediaText? = null
    /**
     * Default latency mode, which reset restores; the setter forwards only real changes to the
     * engine.
     */
    private var latencyMode: LiveLatencyMode = LiveLatencyMode.REDUCED_LATENCY
    override var features: Set<PlayerFeature>? = null
    override var audioProcessors: Array<AudioProcessor.Factory>? = null

    /**
     * Last surface the caller set, kept even while video is disabled.
     */
    private var surfaceHolder: Surface? = null
    /**
     * Surface actually handed to the engine; a null value also zeroes the viewport size.
     */
    private var viewSurface: Surface? = null
    /**
     * Surface parked while video is disabled, given back to the engine when video is enabled
     * again.
     */
    private var hiddenSurface: Surface? = null
    private var videoDisabled: Boolean = false

    /**
     * Registered with CastManager in init and removed in release; connect and disconnect events
     * swap the engine's player factory through setCastSession.
     */
    private val castListener = object : CastProvider.CastEventListener {
        override fun onCastEvent(castEvent: CastEvent) {
            when (castEvent) {
                is CastEvent.DeviceConnected -> setCastSession(castEvent.castDevice)

                is CastEvent.DeviceDisconnected -> setCastSession(null)

                is CastEvent.ErrorEvent -> reportCastError(castEvent.throwable)

                else -> Unit
            }
        }
    }

    /**
     * Play intent; it also drives the live provider's paused flag and decides in
     * prepareAfterLoaded whether a LOADED media is prepared and started.
     */
    private var playWhenReady: Boolean = false
    /**
     * Last viewport size, resent to each new engine in setupMedia.
     */
    private val viewportSize = Point()
    private var speed: Float = 1.0f
    private var volumeLevel: Float = 1.0f
    private var effects: Set<AudioEffect>? = null
    private var pendingStatus: LiveStatus? = null
    /**
     * Switcher running a player transition; non-null means isTransitioning, and it is cleared when
     * the switch ends or is cancelled.
     */
    private var transition: PlayerSwitcher? = null
    /**
     * Previous engine kept alive during a transition; startTransition hands it to the switcher,
     * and cancelTransition or reset release it.
     */
    private var pendingPlayer: PlayerControls? = null
    /**
     * Elapsed-realtime nanos of the last call per tag, such as load, play or pause;
     * prepareAfterLoaded compares them to order calls, and prepare, stop and release clear it.
     */
    private val timestamps: MutableMap<String, Long> = LinkedHashMap()
    /**
     * Factory set through the PLAYER_FACTORY action; createPlayer wraps it in place of the default
     * engine factory.
     */
    private var playerFactory: PlayerControls.PlayerFactory? = null
    /**
     * Set only by release; afterwards loadMedia reports an error instead of loading and
     * isSupported returns false.
     */
    private var released: Boolean = false

    // A value of true means the track type is disabled.
    private var trackDisabledMap = ConcurrentHashMap<Int, Boolean>()

    /**
     * The sink and cast listener live for the player's whole life; release is the only place that
     * tears them down.
     */
    init {
        analyticsSink = AnalyticsSink()

        if (PlayerFeatureFlags.screenOnRecoveryEnabled) {
            // The receiver gets this player and is disposed together with lifecycleDisposable on
            // release.
            lifecycleDisposable += ScreenOnRecoveryReceiver(context, this)
        }

        CastManager.addEventListener(castListener)
    }

    private fun notifyListeners(block: PlayerListener.() -> Unit) = updateListeners(block)

    /**
     * The JVM name keeps this private method from clashing with the generated setter of the state
     * property it assigns.
     */
    @JvmName("applyState")
    private fun setState(state: PrismPlayerApi.PlayerState) {
        this.state = state
    }

    private fun setException(error: Throwable?) {
        // A null value clears the error; anything else is wrapped by PlayerError.from.
        playerError = error?.let { PlayerError.from(it) }
    }

    private fun isInPlaybackState(): Boolean = state.isActive()

    /**
     * Runs when the engine reports PLAYING, and needs both a pending previous player and a current
     * one; the switcher animates from the previous engine to the new one.
     */
    private fun startTransition() {
        val prev = pendingPlayer ?: return
        val current = currentPlayer ?: return

        // Cast 시에는 transaction 없음
        if (castDevice != null) {
            return
        }
        // Cleared before switching so that the currentPlayer getter no longer falls back to the
        // previous engine.
        pendingPlayer = null
        Logger.d(TAG2, "Transition: start!")
        // When the switch completes, the transition is dropped and the previous engine is released
        // here, not by reset.
        transition?.switchPlayer(prev, current) { previous, _ ->
            transition = null
            previous.release()
            Logger.d(TAG2, "Transition: end!")
        }
    }

    /**
     * Stops the engine and clears play intent and error before setting the given state;
     * clearPending also cancels any in-flight load and the live lifecycle subscription.
     */
    private fun stopInternal(
        clearPending: Boolean,
        state: PrismPlayerApi.PlayerState
    ) {
        if (clearPending) {
            loadDisposable.clear()
        }
        currentPlayer?.stop()
        setPlayWhenReadyInternal(false)
        setException(null)
        setState(state)
    }

    /**
     * Stops a running switch and releases the previous engine; it runs when playback pauses or the
     * engine reports PAUSED.
     */
    private fun cancelTransition() {
        transition?.let {
            Logger.d(TAG2, "Transition: cancel!")
            transition = null
            it.stop()
        }
        pendingPlayer?.release()
        pendingPlayer = null
    }

    /**
     * Forwards new params to the engine only when a buffer size or a video height, video bitrate
     * or audio bitrate limit differs; changes to any other field are not sent as PLAYBACK_PARAMS.
     */
    private fun applyPlaybackParams(params: PlaybackParams, previous: PlaybackParams) {
        // 파라매터의 중요 속성이 변경되었을 경우에만 처리합니다.
        if (params.minBufferMs != previous.minBufferMs || params.maxBufferMs != previous.maxBufferMs
            || params.bufferForPlaybackMs != previous.bufferForPlaybackMs || params.bufferForRebufferMs != previous.bufferForRebufferMs
            || params.maxVideoHeight != previous.maxVideoHeight || params.maxVideoBitrate != previous.maxVideoBitrate
            || params.minVideoBitrate != previous.minVideoBitrate || params.maxAudioBitrate != previous.maxAudioBitrate
        ) {
            // A copy is sent so that the engine does not share the caller's instance.
            currentPlayer?.sendAction(
                "PLAYBACK_PARAMS",
                params.copy()
            )
        }
    }

    /**
     * Starts the live provider for live media and returns true when the provider already has a
     * status other than STARTED. setupMedia then stops without creating an engine. For example, a
     * last status of STOPPED returns true and playback waits for STARTED, while a null status
     * returns false.
     */
    private fun initLiveProvider(media: Media): Boolean {
        if (!media.isLive) return false
        val provider = liveProvider ?: return false
        val status = provider.lastLiveStatus
        val reset = status != null && status != LiveStatus.STARTED
        // start is called on every load of live media, even when the provider is already observed.
        provider.start()
        // The provider keeps its observers, so each provider is subscribed once; a replaced
        // provider's callbacks are ignored.
        if (observedProvider !== provider) provider.subscribe(object : LiveProvider.Observer {
            override fun onLiveStatusChanged(status: LiveStatus) {
                // Callbacks from a provider that has since been replaced are ignored.
                if (provider !== liveProvider) return
                val liveStatus = status
                // This is the same value as status, so the block runs when status differs from the
                // player's liveStatus or from the last pendingStatus.
                val nextPendingStatus = liveStatus
                val isLiveStatusChanged = liveStatus != this@PrismPlayerImpl.liveStatus
                if (isLiveStatusChanged || nextPendingStatus != pendingStatus) {
                    if (isLiveStatusChanged) {
                        when (liveStatus) {
                            LiveStatus.STARTED -> {
                                // prepared check
                                if (this@PrismPlayerImpl.liveStatus != null) {
                                    // Cancels any pending load before reloading, so the restarted
                                    // load is the only one in flight.
                                    loadDisposable.clear()
                                    setPlayWhenReadyInternal(true)
                                    // Runs only when a status was already known, which means the
                                    // media was loaded before; the liveRestarted flag is passed to
                                    // the loader.
                                    loadMedia(liveRestarted = true)
                                }
                            }
                            // STOPPED keeps pending loads, while ENDED also cancels them; both
                            // move the player to STOPPED.
                            LiveStatus.STOPPED -> stopInternal(false, PrismPlayerApi.PlayerState.STOPPED)
                            LiveStatus.ENDED -> stopInternal(true, PrismPlayerApi.PlayerState.STOPPED)
                            else -> {
                            }
                        }
                    }
                    Logger.d(TAG2, "liveStatus: $liveStatus, pendingStatus=$nextPendingStatus")
                    // The previous status is read before it is overwritten so that listeners
                    // receive both values.
                    val previousStatus = this@PrismPlayerImpl.liveStatus
                    this@PrismPlayerImpl.liveStatus = liveStatus
                    pendingStatus = nextPendingStatus
                    notifyListeners { onLiveStatusChanged(liveStatus, previousStatus) }
                }
            }
        })
        observedProvider = provider

        // In the foreground the provider is paused when the player is not playing; in the
        // background it is unpaused. The subscription is cleared with the next load or stop.
        LifecycleObserver.lifecycleChanges().subscribe { lifecycle ->
            Logger.d(TAG2, "lifecycle changed : $lifecycle")
            if (lifecycle == AppState.FOREGROUND) {
                provider.setPaused(!playWhenReady)
            } else if (lifecycle == AppState.BACKGROUND) {
                provider.setPaused(false)
            }
        }?.let { loadDisposable += it }
        // true means the live media is not running, and the caller must not create an engine yet.
        return reset
    }

    /**
     * Detached before reset so that the old engine's stop and release events do not reach this
     * player.
     */
    private fun detachListeners() {
        currentPlayer?.eventListener = null
        currentPlayer?.analyticsListener = null
    }

    /**
     * Builds the engine in layers. An ad-aware player is added when ads apply, a clipping player
     * for non-live clips and a live player for live media, all around a bridge over the engine
     * factory. The result is wrapped in ErrorFallbackPlayer. For example, live media with ads ends
     * up as LivePlayer over AdAwarePlayer over BridgePlayer over the engine.
     */
    private fun createPlayer(media: Media): PlayerControls {
        // The Dolby Vision filter needs both the feature and a non-empty meta string; only then is
        // that string passed to the ExoPlayer builder.
        val isDvaVideoFilter = media.features.contains(PlayerFeature.DVA_VIDEO_FILTER)
                && !(media.extras["extra_dva_meta_key"] as? String).isNullOrEmpty()
        // Every engine runs on the shared player looper.
        val looper = Scheduler.playerLooper
        var defaultFactory: PlayerControls.PlayerFactory = PrismExoPlayer.PrismExoPlayerBuilder(
            context,
            frameSink,
            null,
            audioProcessors,
            interceptors,
            looper,
            if (isDvaVideoFilter) media.extras["extra_dva_meta_key"] as? String else null
        )
        // The platform player, with HLS through the loopback proxy, unless the ExoPlayer engine is forced.
        if (media.features.contains(PlayerFeature.OEM) && !PlayerFeature.EXO.isForcedIn(media.features)) {
            // Replaces the ExoPlayer factory built above.
            defaultFactory = ProxyPlayer.ProxyPlayerFactory(context, null, interceptors)
        }

        // A factory set through PLAYER_FACTORY replaces the default, including the platform-player
        // choice made above.
        var playerFactory1: PlayerControls.PlayerFactory = BridgePlayer.BridgePlayerFactory(playerFactory ?: defaultFactory)

        val adDisplayContainer = adDisplayContainer
        // The ad player is added only when the media has an ad request, a display container is
        // set and an ads loader exists.
        if (media.mediaAdRequest != null && adDisplayContainer != null && adsLoader != null) {
            // The ad layer gets the chosen video track and the current ad playback listener at
            // creation time.
            playerFactory1 = AdAwarePlayer.AdAwarePlayerFactory(
                playerFactory1,
                media,
                adsLoader,
                adDisplayContainer,
                adPlaybackListener,
                videoTrack
            )
        }

        // Clipping uses the media's clip range and duration and is skipped for live media.
        if (media.clip != null && !media.isLive) {
            playerFactory1 = ClippingPlayer.ClippingPlayerFactory(playerFactory1, media.clip, media.durationInMsec)
        }

        if (media.isLive) {
            // The live layer wraps everything below it, ads included, and also receives the stream
            // ad provider.
            playerFactory1 = LivePlayer.LivePlayerProvider(playerFactory1, media, adsLoader, adProvider)
        }

        // The retry policies are built per media, so live and cache policies depend on this media.
        val errorInterceptors = createErrorInterceptors(media)
        return ErrorFallbackPlayer(
            playerFactory1.create(),
            errorInterceptors
        )
    }

    /**
     * Keeps the configured interceptors first, then adds BehindLiveWindowInterceptor for live
     * media unless one is already present. A CacheErrorPolicy is added when a cache exists and
     * DelayRetryPolicy always comes last; only the live interceptor is checked for duplicates.
     */
    private fun createErrorInterceptors(media: Media): List<RetryPolicy> =
        ArrayList<RetryPolicy>().also { interceptors ->
            interceptors.addAll(errorInterceptors)

            if (media.isLive) {
                val existLiveInterceptor = interceptors.firstOrNull { it is BehindLiveWindowInterceptor }
                if (existLiveInterceptor == null) {
                    interceptors.add(BehindLiveWindowInterceptor())
                }
            }
            // With a playback cache, a cache error drops the content's entries and restarts the source.
            if (CacheUtils.cache != null) interceptors.add(CacheErrorPolicy())
            // DelayRetryPolicy is always appended last, after every other policy.
            interceptors.add(DelayRetryPolicy())

            if (Logger.isEnabled()) {
                interceptors.forEach { interceptor ->
                    Logger.v(TAG2, "ErrorInterceptor: ${interceptor.javaClass.simpleName}")
                }
            }
        }

    /**
     * With ABR on, the video track is looked up with the automatic resolution; otherwise the
     * configured default resolution is used. Audio comes from the group whose id the chosen video
     * track names.
     */
    private fun findBaseTrack(): Pair<VideoTrack2?, AudioTrack?> {
        val videoTrackGroups = videoTrackGroups
        val params = playbackParams ?: PlaybackParams.DEFAULT
        val resolution = if (params.abr) VideoTrack2.RESOLUTION_AUTO else params.defaultResolution
        val (videoTrack, audioGroupId) = VideoTrackSelector.findVideoTrackWithName(videoTrackGroups, resolution)
        val audioGroup = if (audioGroupId != null) {
            audioTrackGroups.firstOrNull { it.id == audioGroupId }
        } else {
            null
        }
        // In a matched group of two or more tracks, the default track wins; otherwise the one
        // nearest 128000 bps is used. For 96000 and 160000 both are 32000 away, and minByOrNull
        // keeps the first.
        val audioTrack: AudioTrack? = if (audioGroup != null && audioGroup.trackCount > 1) {
            audioGroup.tracks.firstOrNull { it.isDefault }
                ?: audioGroup.tracks.minByOrNull { abs(it.bitrate - 128000) }
        } else {
            // When no group matched or the match holds one track, the first track of the first
            // audio group is used, which need not belong to the matched group.
            audioTrackGroups.takeIf { it.isNotEmpty() }
                ?.firstOrNull()
                ?.tracks
                ?.firstOrNull()
        }
        if (Logger.isEnabled()) {
            Logger.d(TAG2, "findBaseTrack: VideoTrack=$videoTrack\nAudioTrack=$audioTrack")
        }
        return videoTrack to audioTrack
    }

    /**
     * While a transition is pending, the previous player keeps serving the playback state.
     */
    private val currentPlayer: PlayerControls?
        get() = if (corePlayer == null && isTransitioning && isInPlaybackState()) {
            // Falls back to the previous engine only while a transition runs and the state is
            // active.
            pendingPlayer
        } else {
            corePlayer
        }

    /**
     * Reports progress to listeners on every heartbeat tick and also when the state changes,
     * passing finished=true only for FINISHED.
     */
    private fun heartbeat(finished: Boolean = false) {
        if (isInPlaybackState()) {
            analyticsSink?.onHeartbeat()
            val media = media
            val currentPosition: Long
            val duration: Long
            val bufferedTime: Long
            // Live media reports the live edge as its position and the same fixed constant for
            // both duration and buffered position.
            if (media != null && media.isLive) {
                currentPosition = liveEdgePosition
                bufferedTime = -9223372036854775807L
                duration = -9223372036854775807L
            } else {
                currentPosition = this.currentPosition
                duration = this.duration
                bufferedTime = bufferedPosition
            }
            notifyListeners { onProgress(currentPosition, duration, bufferedTime) }
        } else if (finished) {
            notifyListeners {
                onProgress(
                    this@PrismPlayerImpl.duration,
                    this@PrismPlayerImpl.duration,
                    0L
                )
            }
        }
    }

    /**
     * Returns silently when no loader is set, and reports an error once released. Each load result
     * clears loadDisposable, which also drops the live lifecycle subscription added during an
     * earlier load.
     */
    private fun loadMedia(reload: Boolean = false, liveRestarted: Boolean = false) {
        val loader = loader2 ?: return
        if (released) {
            error(PlayerError.from(IllegalStateException("Player Released")))
            return
        }

        // The loader receives whether this is a reload and whether it follows a live restart.
        val loadOptions = MediaLoader.LoadParameter(mapOf("reload" to reload, "liveRestarted" to liveRestarted))

        loadDisposable += loader.load(mediaSource, loadOptions)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { media ->
                    loadDisposable.clear()
                    // Features are added before onStart so that the session sees the final media.
                    val prepared = applyDvaMeta(media)
                    // Set before onStart, so that a session's media block can adjust them.
                    playbackParams = playbackParams ?: PlayerConfigs.withDefaults(null)
                    onStart(prepared)
                    // onStart must run before setupMedia, because onStart may swap the live
                    // provider that initLiveProvider uses.
                    setupMedia(prepared)
                },
                { throwable ->
                    loadDisposable.clear()
                    onLoadFailed(throwable)
                }
            )
    }

    private fun markCall(tag: String, message: String? = null) {
        // Only the last call per tag is kept; an earlier value is overwritten.
        timestamps[tag] = elapsedNanos()
        if (message != null) {
            Logger.d(TAG2, "$tag: $message")
        }
    }

    private fun reportCastError(e: Throwable) {
        Logger.e(TAG2, "Cast failed. ${e.message}", e)
    }

    /**
     * A null device is stored as a weak reference to null, so castDevice becomes null.
     */
    private fun setCastSession(cast: CastProvider.CastDevice?) {
        castSessionRef?.clear()
        castSessionRef = WeakReference(cast)

        // A connected device plays through its provider's remote player; none hands back the local one.
        currentPlayer?.setPlayerFactory(cast?.let { it.getRemoteControl() ?: CastManager.connectedProvider?.getRemoteControl() })
    }

    private fun applyDvaMeta(media: Media): Media {
        // Adds the Dolby Vision filter only when the device supports Dolby Vision and the media
        // carries a non-empty meta string.
        val enableDva = HdrType.isSupported(HdrType.DOLBY_VISION)
                && !(media.extras["extra_dva_meta_key"] as? String).isNullOrEmpty()

        var result = if (enableDva) media.toBuilder().addFeature(PlayerFeature.DVA_VIDEO_FILTER).build() else media
        // The live media of the traffic test's group A is played with its bandwidth throttled.
        if (LowLatencyAbTest.getTrafficState(result) == LowLatencyAbTest.AbGroup.A) {
            Logger.i(TAG2, "Apply `Feature.BANDWIDTH_THROTTLING`")
            result = result.toBuilder().addFeature(PlayerFeature.BANDWIDTH_THROTTLING).build()
        }
        return result
    }

    /**
     * Sets the error before the ERROR state, so onStateChanged finds it and, with LOADING as the
     * previous state, also reports a load error to the session.
     */
    private fun onLoadFailed(e: Throwable) {
        val exception = PlayerError.from(e)
        Logger.e(TAG2, "onLoadFailed: $exception", exception)
        setException(exception)
        setState(PrismPlayerApi.PlayerState.ERROR)
    }

    /**
     * Stores the media first because later steps and the getters read it. Live media whose
     * provider is not started stops here, and media with no stream sets becomes an error.
     * Otherwise the old engine is replaced and the player ends in LOADED.
     */
    private fun setupMedia(media: Media) {
        this.media = media
        analyticsSink?.onMediaLoaded(media)

        if (initLiveProvider(media)) {
            return
        }

        // The error is raised before any engine exists, so only the state and listeners see it.
        if (media.mediaStreamSets.isEmpty()) {
            onPlayerError(PlayerError(PlayerError.Source.Type.SOURCE.code, "No such media streams are available!!"))
            return
        }

        playbackParams = playbackParams ?: PlayerConfigs.withDefaults(null)
        // Features are copied into a concurrent set so that later changes do not touch the media's
        // own set.
        features = media.features.toCollection(CopyOnWriteArraySet())
        // A reload position wins; the media's initial position is used only when none is set. For
        // example, startPosition -1 and an initial position of 3000 gives 3000.
        if (startPosition <= 0L && media.initialPositionMs > 0L) {
            startPosition = media.initialPositionMs
        }

        val (videoGroups, audioGroups) = media.mediaStreamSets.splitTrackGroups()
        videoQualityGroups = videoGroups
        if (media.isMultiTrackEnabled) {
            // Every video track is marked with the multi-track key when the media has multi-track
            // enabled.
            videoGroups.forEach { group -> group.tracks.forEach { it.extras[Quality.MULTI_TRACK_KEY] = true } }
        }
        audioQualityGroups = audioGroups

        val (baseVideoTrack, baseAudioTrack) = findBaseTrack()
        selectedVideoTrack = baseVideoTrack
        selectedAudioTrack = baseAudioTrack

        // The default multi-track is picked here; a media without one leaves it null.
        multiTrack = media.multiTrackSet?.tracks?.firstOrNull { it.isDefault }

        // The old engine is released and cleared before the new one is created, so a failed
        // creation leaves no engine.
        currentPlayer?.release()
        setCorePlayer(null)
        try {
            setCorePlayer(createPlayer(media))
        } catch (e: Exception) {
            onPlayerError(PlayerError.from(e))
            return
        }

        // An existing cast connection is applied to the new engine right away.
        val castSession = CastManager.connectedProvider?.getSelectedDevice()
        if (castSession != null) {
            setCastSession(castSession)
        }

        // The new engine receives the surface, viewport, latency mode and audio effects stored on
        // this player.
        currentPlayer?.let { player ->
            player.surface = surface
            player.sendAction("VIEWPORT_SIZE_CHANGED", viewportSize)
            player.sendAction("LIVE_LATENCY_CHANGED", liveLatencyMode)
            if (audioEffects != null) {
                player.setAudioEffects(audioEffects)
            }

            // Ad loading is looked up in the engine chain; without an ad player, LOADED is set at
            // once.
            val adPlayer = player.findAdPlayer()
            if (adPlayer != null) {
                // With an ad player, LOADED is delayed until its ads are loaded or have failed.
                adPlayer.initAdsWithCallback { setState(PrismPlayerApi.PlayerState.LOADED) }
            } else {
                setState(PrismPlayerApi.PlayerState.LOADED)
            }
        }
    }

    private fun onMetadata(metadata: List<MetadataEntry>) {
        // Removing before adding moves an equal entry to the end instead of storing it twice.
        for (m: MetadataEntry in metadata) {
            metadataList.remove(m)
            metadataList.add(m)
        }
        notifyListeners { onMetadataChanged(metadata) }
    }

    /**
     * Forwards the params only in an active state with both old and new values present; otherwise
     * they just take effect at the next prepare.
     */
    private fun onPlaybackParamsChanged(params: PlaybackParams?, previous: PlaybackParams?) {
        if (isInPlaybackState() && params != null && previous != null) {
            applyPlaybackParams(params, previous)
            notifyListeners { onPlaybackParamsChanged(params, previous) }
        }
    }

    /**
     * A null error is ignored. For live media, the first error while an engine exists restarts the
     * live provider before the state becomes ERROR.
     */
    private fun onPlayerError(e: Throwable?) {
        if (e == null) return
        val exception = PlayerError.from(e)
        Logger.w(TAG2, "onPlayerError: errorCode = ${exception.errorCode}, message = ${exception.message}")

        setException(exception)

        if (media?.isLive == true && state != PrismPlayerApi.PlayerState.ERROR && currentPlayer != null) {
            liveProvider?.start()
        }

        setState(PrismPlayerApi.PlayerState.ERROR)
    }

    private fun onRenderedFirstFrame() {
        Logger.d(
            TAG2,
            "onRenderedFirstFrame : isPlayingAd = ${isPlayingAd()}, isPlayingContent = ${isPlayingContent()}, duration = $duration, state = $state"
        )

        notifyListeners { onRenderedFirstFrame() }
        // Frames rendered while an ad plays do not count as content playback.
        if (!isPlayingAd()) renderedFirstFrame = true
    }

    /**
     * Binds the session and metadata loader once per source; a repeat call while bound does
     * nothing.
     */
    private fun onStart(media: Media) {
        if (sourceBound) return

        session2?.onStart(this, media)
        metadataLoader?.start(this, media, ::onMetadata)

        val liveProvider = liveProvider
        // Time-machine live media gets its provider wrapped, and the wrapper becomes the provider
        // for the rest of this source.
        this.liveProvider = if (media.isLive && media.mediaMeta.isTimeMachine && liveProvider != null) {
            TimeMachineLiveProvider(this, liveProvider)
        } else {
            liveProvider
        }
        // sourceBound is set only after the live provider, which can't be changed once the source is bound.
        sourceBound = true
    }

    /**
     * Maps engine states to API states. PAUSED cancels a running transition, and PLAYING starts
     * one. BUFFERING becomes INITIAL_BUFFERING when coming from IDLE, LOADING or LOADED, and
     * BUFFERING otherwise.
     */
    private fun onStateChanged(playerState: PlayerControls.PlayerState) {
        Logger.d(TAG2, "onStateChanged : state = $playerState")
        when (playerState) {
            PlayerControls.PlayerState.PAUSED -> {
                cancelTransition()
                setState(PrismPlayerApi.PlayerState.PAUSED)
                setPlayWhenReadyInternal(false)
            }

            PlayerControls.PlayerState.PLAYING -> {
                startTransition()
                setState(PrismPlayerApi.PlayerState.PLAYING)
                setPlayWhenReadyInternal(true)
            }

            PlayerControls.PlayerState.BUFFERING -> {
                when (state) {
                    PrismPlayerApi.PlayerState.IDLE, PrismPlayerApi.PlayerState.LOADING, PrismPlayerApi.PlayerState.LOADED ->
                        PrismPlayerApi.PlayerState.INITIAL_BUFFERING

                    else ->
                        PrismPlayerApi.PlayerState.BUFFERING

                }.let { setState(it) }
            }

            PlayerControls.PlayerState.FINISHED -> {
                // For live media, the live provider is paused once, on the first FINISHED.
                if (media?.isLive == true && state != PrismPlayerApi.PlayerState.FINISHED) {
                    liveProvider?.setPaused(true)
                }
                setState(PrismPlayerApi.PlayerState.FINISHED)
            }

            else -> {
            }
        }
        // The engine state is reported to analytics for every value, including the ones not mapped
        // above.
        analyticsSink?.onEngineStateChanged(playerState)
    }

    /**
     * Ends the session only when a source is bound, then drops it so that a later load needs a new
     * session.
     */
    private fun onStop() {
        if (!sourceBound) return

        Logger.d(TAG2, "onStop:")
        sourceBound = false
        session2?.onStop(this)
        session2 = null
    }

    /**
     * Resumes through setLooping(true), the same call pause makes with false; it always returns
     * true.
     */
    private fun playInternal(): Boolean {
        Logger.d(TAG2, "playInternal:")
        currentPlayer?.setLooping(true)
        return true
    }

    /**
     * Prepares the engine only in LOADED with at least one non-empty stream, and returns false
     * otherwise. The track ids are keyed 0 for video, 1 for audio, 2 for text and 3 for
     * multi-track, the same indices that setProperty uses.
     */
    private fun prepareInternal(tag: String, playWhenReady: Boolean = true): Boolean {
        Logger.d(TAG2, "prepareInternal: `$tag`, playWhenReady=$playWhenReady")
        val current = media
        val mediaIsEmpty = current == null || current.mediaStreamSets.isEmpty()
                || current.mediaStreamSets.all { it.streams.isEmpty() }
        if (state == PrismPlayerApi.PlayerState.LOADED && !mediaIsEmpty) {
            val media = media ?: return false
            val volume = volume

            currentPlayer?.volume = volume
            val videoTrackId = videoTrack?.id
            val audioTrackId = audioTrack?.id
            val textTrackId = mediaText?.id
            val multiTrackId = currentTrack?.id
            val params = createMultiSelection(
                media,
                listOfNotNull(videoTrackId?.let { 0 to it }, audioTrackId?.let { 1 to it }, textTrackId?.let { 2 to it }, multiTrackId?.let { 3 to it }).toMap(),
                playbackParams
            )
            // The start position is honoured only for on-demand media (clips and replays). It is
            // then set to -1 so that it is used only once.
            params.startPosition = if (!media.isLive && startPosition > 0L) startPosition else 0L
            // Reset to unset so that a later prepare does not reuse the position.
            startPosition = -1L

            currentPlayer?.let {
                // The engine is prepared with DEFAULT params when none are set.
                val playbackParams = (playbackParams ?: PlaybackParams.DEFAULT)
                it.prepare(params, playbackParams)
            }

            // Text is disabled when no text track is chosen; then every recorded disabled flag is
            // applied to the engine.
            trackDisabledMap[2] = mediaText == null
            trackDisabledMap.forEach { (type, disabled) -> currentPlayer?.setTrackEnabled(type, !disabled) }

            // With playWhenReady false, the engine is prepared but not started.
            currentPlayer?.setLooping(playWhenReady)
            return true
        }
        Logger.w(
            TAG2,
            "prepareInternal: invalid state = $state, media is nullOrEmpty=$mediaIsEmpty"
        )
        return false
    }

    /**
     * Keeps the current engine as the previous player of a switch, without a surface and without
     * audio focus. reset(changeMedia = true) leaves it alive for the next media. Nothing is kept
     * when casting or when no switcher is set.
     */
    private fun prepareTransition() {
        cancelTransition()
        val playerTransition = switcher
        if (currentPlayer != null && playerTransition != null && castDevice == null) {
            transition = playerTransition
            pendingPlayer = currentPlayer

            currentPlayer?.surface = null
            currentPlayer?.sendAction("RELEASE_AUDIO_FOCUS")
            setCorePlayer(null)

            Logger.d(TAG2, "Transition: prepare...")
        }
    }

    /**
     * Runs on LOADED. playRequested is true when a listener called play during onLoaded, which has
     * already prepared. Otherwise, with play intent, it prepares and starts. Without play intent,
     * it prepares paused only during a transition or with ACTIVE_PREPARATION, and only if the last
     * pause came after the last play and load.
     */
    private fun prepareAfterLoaded(playRequested: Boolean) {
        val media = media ?: return
        if (state != PrismPlayerApi.PlayerState.LOADED) return
        if (playWhenReady) {
            if (!playRequested) prepareInternal("after LOADED")
            return
        }

        // For example, load at t=1 and pause at t=2 with no play gives 2 > max(MIN_VALUE, 1), so
        // the media is prepared paused.
        if ((isTransitioning || media.features.contains(PlayerFeature.ACTIVE_PREPARATION)) &&
            timestampOf("pause") > maxOf(timestampOf("play"), timestampOf("load"))
        ) {
            prepareInternal("after LOADED", false)
        }
    }

    /**
     * Saves player state to the session, then clears load, engine, tracks, params and session.
     * changeMedia keeps a running transition and its previous engine, so the switch survives into
     * the next media.
     */
    private fun reset(tag: String, changeMedia: Boolean = false) {
        Logger.d(TAG2, "reset: `$tag`")
        if (sourceBound && media != null) {
            // The state is saved before onStop below drops the session.
            session2?.onSavePlayerState(this, media!!)
        }

        analyticsSink?.onReset(changeMedia)

        heartbeatDisposable.clear()
        // Cancels any pending load and leaves the state IDLE before the engine is released.
        stopInternal(true, PrismPlayerApi.PlayerState.IDLE)
        bufferedOnce = false

        mediaSource = MediaSource.EMPTY
        loader2 = null
        liveStatus = null
        // The live provider is paused, not dropped; it stays set for the next load.
        liveProvider?.setPaused(true)
        metadataList.clear()
        metadataLoader?.stop()
        snapshot = null
        // Goes through the speed setter, which always accepts 1.0.
        playbackSpeed = 1.0f
        setException(null)
        renderedFirstFrame = false
        seekPending = false
        trackDisabledMap.clear()

        currentPlayer?.release()
        setCorePlayer(null)

        if (!changeMedia) {
            pendingPlayer?.release()
            pendingPlayer = null

            transition?.stop()
            transition = null
        }

        adsLoader?.release()

        castSessionRef?.clear()
        castSessionRef = null

        videoQualityGroups = emptyList()
        audioQualityGroups = emptyList()
        selectedVideoTrack = null
        selectedAudioTrack = null
        textTrack = null
        multiTrack = null
        audioEffects = null
        // Runs after the state save above, because it ends and drops the session.
        onStop()
        playbackParams = null
        features = null

        pendingStatus = null
        // Video is enabled again, which hands a parked surface back.
        setVideoDisabled(false)
        liveLatencyMode = LiveLatencyMode.REDUCED_LATENCY
    }

    /**
     * Fails when there is no engine. notify is kept in seekPending and reported with the resulting
     * seek events.
     */
    private fun seekInternal(position: Long, notify: Boolean = true): Boolean {
        val player = currentPlayer
        if (player != null) {
            seekPending = notify
            player.seekTo(position)
            return true
        }
        Logger.e(
            TAG2,
            "seekTo: player is null",
            IllegalStateException()
        )
        return false
    }

    /**
     * The live provider follows play intent only in the foreground; in the background the
     * lifecycle subscription keeps it unpaused.
     */
    private fun setPlayWhenReadyInternal(playWhenReady: Boolean) {
        this.playWhenReady = playWhenReady
        if (LifecycleObserver.currentLifecycle() == AppState.FOREGROUND) {
            liveProvider?.setPaused(!playWhenReady)
        }
    }

    private fun setCorePlayer(player: PlayerControls?) {
        // Listeners are attached before the engine becomes current; setting null leaves the old
        // engine's listeners in place, which detachListeners removes.
        if (player != null) {
            attachEventListener(player)
            attachAnalyticsListener(player)
        }
        corePlayer = player
    }

    /**
     * The session is told only about real changes and receives both the new and the old priority.
     */
    private fun setPlayerPriority(priority: Int) {
        val old = playerPriority
        if (old == priority) return
        playerPriority = priority
        session2?.onPlayerFocusChanged(this, priority, old)
    }

    /**
     * Disabling parks the surface the engine shows into hiddenSurface and detaches it; enabling
     * hands it back. While disabled, the surface setter updates only the parked surface.
     */
    private fun setVideoDisabled(disabled: Boolean) {
        if (videoDisabled == disabled) return
        videoDisabled = disabled
        Logger.i(TAG2, "videoDisabled: $disabled")
        if (disabled) {
            hiddenSurface = viewSurface0
            setVideoSurface(null)
        } else {
            setVideoSurface(hiddenSurface)
            hiddenSurface = null
        }
    }

    private fun setVideoSurface(surface: Surface?) {
        viewSurface = surface
        currentPlayer?.surface = surface
        if (surface == null) {
            // A missing surface zeroes the viewport so that the engine does not size for a view it
            // cannot draw to.
            setViewportSize(0, 0)
        }
    }

    private fun setViewportSize(width: Int, height: Int) {
        // Negative sizes are clamped; for example (-1, 720) becomes (0, 720).
        val size = Point(width.coerceAtLeast(0), height.coerceAtLeast(0))
        viewportSize.set(size.x, size.y)
        currentPlayer?.sendAction("VIEWPORT_SIZE_CHANGED", size)
    }

    /**
     * Reads the engine's or view surface first, then the parked surface, then the caller's last
     * surface.
     */
    override var surface: Surface?
        get() = viewSurface0 ?: hiddenSurface ?: surfaceHolder
        set(surface) {
        Logger.d(TAG2, "surface: $surface <- $surfaceHolder, videoDisabled: $videoDisabled")
        surfaceHolder = surface

        if (videoDisabled) hiddenSurface = surface else setVideoSurface(surface)
    }

    /**
     * A track with the same id is ignored. A track whose id is not in the media's streams updates
     * the selection and returns without notifying. Listeners are not told during LOADING, and the
     * engine gets property 1 only in an active state while no ad plays.
     */
    override var audioTrack: AudioTrack?
        get() = selectedAudioTrack
        set(audioTrack) {
        if (this.audioTrack?.id == audioTrack?.id) return
        selectedAudioTrack = audioTrack

        val rendition = if (audioTrack != null) {
            val streamSets = media?.mediaStreamSets ?: return
            val mediaAudioStream = streamSets.findStream {
                it.id == audioTrack.id
            } ?: return

            if (state != PrismPlayerApi.PlayerState.LOADING) {
                notifyListeners { onAudioTrackChanged(audioTrack) }
            }

            mediaAudioStream.id
        } else null

        // Outside an active state, the selection is kept and passed to the engine by the next
        // prepareInternal.
        if (!isPlayingAd() && isInPlaybackState()) {
            currentPlayer?.setProperty(1, rendition)
        } else {
            Logger.d(
                TAG2,
                "AudioTrack: player is not in playback state, but try to play audio with specified audio track when you call play()"
            )
        }
    }

    override fun addAnalyticsListener(analyticsListener: AnalyticsListener): Boolean {
        // After release, adding returns true and removing returns false, since no sink remains.
        return analyticsSink?.addListener(analyticsListener) ?: true
    }

    override fun removeAnalyticsListener(analyticsListener: AnalyticsListener): Boolean {
        return analyticsSink?.removeListener(analyticsListener) ?: false
    }

    /**
     * Needs loaded media. A null track or the same id is ignored, and an id not in trackList is
     * logged and refused. Otherwise the track is applied as property 3.
     */
    override fun setTrack(multiTrack: MultiTrack?) {
        if (media == null) {
            Logger.e(
                TAG2,
                "multiTrack: media is null, check player state = $state",
                IllegalStateException("media is null")
            )
            return
        }
        if (this.multiTrack?.id == multiTrack?.id) return
        if (multiTrack == null) return
        val track = trackList.firstOrNull {
            it.id == multiTrack.id
        }
        if (track == null) {
            Logger.e(
                TAG2,
                "multiTrack: media has no multiTrack(id=${multiTrack.id})",
                IllegalArgumentException("media has no multiTrack(id=${multiTrack.id})")
            )
            return
        }
        this.multiTrack = track
        notifyListeners { onMultiTrackChanged(track) }

        currentPlayer?.setProperty(3, track.id)
    }

    /**
     * Only a real change is stored and sent to the engine; a new engine also receives the mode in
     * setupMedia.
     */
    override var liveLatencyMode: LiveLatencyMode
        get() = latencyMode
        set(mode) {
        if (latencyMode == mode) return
        latencyMode = mode
        currentPlayer?.sendAction("LIVE_LATENCY_CHANGED", mode)
    }

    /**
     * A loader from MediaLoaderOptions is wrapped to return its events whatever the source. The
     * player is then reset for a media change, and the session is taken from the caller, the
     * factory or a NoopSession, in that order. The loader comes from the options, then the
     * session, then the default. Finally the heartbeat starts and the load begins in LOADING.
     */
    override fun prepare(mediaSource: MediaSource, options: PrepareOptions?) {
        val source = mediaSource
        val loader: MediaLoader? = (options as? MediaLoaderOptions)?.loader?.let { eventSource ->
            object : MediaLoader {
                override fun load(source: MediaSource, param: MediaLoader.LoadParameter) = eventSource.events
            }
        }
        timestamps.clear()
        // The timestamps are cleared first, so load is the first recorded call of this source.
        markCall("load", "loader = $loader session = $session")

        detachListeners()
        prepareTransition()
        // reset ends the old session through onStop, so the new session is assigned only after it.
        reset("load", true)

        val activeSession = session
            ?: PrismPlayerApi.factory().sessionFactory()?.create(source)
            ?: NoopSession()
        session2 = activeSession
        this.mediaSource = source
        loader2 = (loader ?: activeSession.onLoad(this, source))
            ?: PrismPlayerApi.factory().defaultLoader()

        // The first tick comes after 1 ms, then one every second on the main thread.
        heartbeatDisposable += Observable.interval(
            1L,
            PROGRESS_INTERVAL_MS,
            TimeUnit.MILLISECONDS,
            AndroidSchedulers.mainThread()
        ).subscribe { heartbeat() }
        setState(PrismPlayerApi.PlayerState.LOADING)

        loadMedia()
    }

    /**
     * Reloads the same source, starting again at the current position.
     */
    override fun reload(): Boolean = reloadStream(currentPosition)

    /**
     * Needs a source, a loader and a session. They are saved because reset clears them, then put
     * back. The reset without changeMedia also cancels any transition. The load runs with
     * reload=true, and onStart binds the restored session again.
     */
    private fun reloadStream(position: Long): Boolean {
        markCall(
            "reload",
            "source = $mediaSource loader = $loader2 activeSession = $session2 "
        )
        // Returns false without changing anything when no source was ever prepared.
        if (mediaSource != MediaSource.EMPTY && loader2 != null && session2 != null) {
            startPosition = position
            detachListeners()
            val currentSource = mediaSource
            val activeSession = session2
            val loader = loader2
            reset("reload")
            mediaSource = currentSource
            session2 = activeSession
            loader2 = loader
            setState(PrismPlayerApi.PlayerState.LOADING)
            loadMedia(reload = true)
            return true
        }
        return false
    }

    /**
     * The old loader is stopped at once. A new one starts immediately only while a source is
     * bound; otherwise onStart starts it.
     */
    override var metadataLoader: MetadataLoader?
        get() = metadataSource
        set(loader) {
        metadataSource?.stop()
        metadataSource = loader
        val media = media
        if (sourceBound && loader != null && media != null) {
            loader.start(this, media, ::onMetadata)
        }
    }

    /**
     * The new provider is forwarded to the engine under STREAM_AD_CONTAINER_CHANGED; a new engine
     * receives it in createPlayer.
     */
    override var adProvider: AdProvider?
        get() = streamAdContainer
        set(adProvider) {
        streamAdContainer = adProvider
        currentPlayer?.sendAction("STREAM_AD_CONTAINER_CHANGED", adProvider)
    }

    override var controlListener: ControlListener? = null

    /**
     * Refused while a source is bound, because onStart may have wrapped the provider for that
     * source.
     */
    override var liveProvider: LiveProvider?
        get() = liveProvider2
        set(provider) {
        if (sourceBound) {
            Logger.e(TAG2, "`setLiveProvider` is not allowed on playback state", IllegalStateException())
            return
        }
        liveProvider2 = provider
    }

    /**
     * Live media is never adjustable. A FILE stream is adjustable only without protections, and
     * other formats unless UNKNOWN. The engine's current stream is checked, else the first stream
     * of the first set. For example, HLS gives true and a protected FILE gives false.
     */
    private fun isPlaybackSpeedAdjustable(): Boolean {
        val media = media ?: return false
        if (media.isLive) return false
        val stream = currentStream
        val adjustable: Boolean? = if (stream != null) {
            !(if (stream.streamFormat == StreamFormat.FILE) !stream.protections.isNullOrEmpty() else stream.streamFormat == StreamFormat.UNKNOWN)
        } else {
            media.mediaStreamSets.firstOrNull()?.streams?.firstOrNull()?.let {
                !(if (it.streamFormat == StreamFormat.FILE) !it.protections.isNullOrEmpty() else it.streamFormat == StreamFormat.UNKNOWN)
            }
        }
        return adjustable ?: false
    }

    /**
     * Needs loaded media. null clears the selection and disables text type 2 in an active, non-ad
     * state. A new id must be among mediaTexts. The engine gets property 2, also during
     * INITIAL_BUFFERING, after text is enabled again if it was disabled.
     */
    override var mediaText: MediaText?
        get() = textTrack
        set(textTrack) {
        if (media == null) {
            Logger.e(
                TAG2,
                "textTrack: media is null, check player state = $state",
                IllegalStateException("media is null")
            )
            return
        }
        if (textTrack == null) {
            if (this.textTrack != null) {
                this.textTrack = null
                notifyListeners { onMediaTextChanged(null) }
            }
            if (!isPlayingAd() && isInPlaybackState()) setTrackDisabled(2, true)
            return
        }
        if (this.textTrack?.id == textTrack.id) return
        val track = mediaTexts.firstOrNull {
            it.id == textTrack.id
        }
        if (track == null) {
            Logger.e(
                TAG2,
                "setTextTrack: media has no textTrack(id=${textTrack.id})",
                IllegalArgumentException("media has no textTrack(id=${textTrack.id})")
            )
            return
        }
        this.textTrack = track
        notifyListeners { onMediaTextChanged(textTrack) }

        if (!isPlayingAd() && (isInPlaybackState() || state == PrismPlayerApi.PlayerState.INITIAL_BUFFERING)) {
            if (isTrackDisabled(2)) setTrackDisabled(2, false)
            currentPlayer?.setProperty(2, track.id)
        }
    }

    /**
     * Uses the given snapshot, else the stored one, and always clears the stored one. It plays or
     * pauses as the snapshot says and returns true only when it resumed.
     */
    fun restore(snapshot: PlayerSnapshot?): Boolean {
        val target = snapshot ?: this.snapshot
        markCall("restore", "state = $state, snapshot = $target")
        this.snapshot = null
        if (target == null) return false

        val result = if (target.playWhenReady) {
            play()
            true
        } else {
            pause()
            false
        }
        sendAction("RESTORED", target)
        return result
    }

    /**
     * PLAYER_PRIORITY, VIDEO_DISABLED and VIEWPORT_SIZE_CHANGED are handled here and not
     * forwarded. PLAYER_FACTORY is stored and also forwarded, and every other action goes to the
     * engine unchanged.
     */
    override fun sendAction(action: String, data: Any?, doCallback: Boolean) {
        val name = action
        val value = data
        val force = doCallback
        when (name) {
            "PLAYER_PRIORITY" -> {
                (value as? Int)?.let { setPlayerPriority(it) }
                return
            }
            "VIDEO_DISABLED" -> {
                (value as? Boolean)?.let { setVideoDisabled(it) }
                return
            }
            "PLAYER_FACTORY" -> playerFactory = value as? PlayerControls.PlayerFactory
            "VIEWPORT_SIZE_CHANGED" -> {
                (value as? Point)?.let { setViewportSize(it.x, it.y) }
                return
            }
        }
        currentPlayer?.sendAction(name, value, force)
    }

    /**
     * Runs in order: the session's load hook on LOADED, a heartbeat (final on FINISHED),
     * analytics, listeners, then the per-state handling below.
     */
    override fun onStateChanged(state: PrismPlayerApi.PlayerState, previousState: PrismPlayerApi.PlayerState) {
        val media = media
        Logger.d(TAG2, "PrismPlayer.state changed : $state <- $previousState")
        if (state == PrismPlayerApi.PlayerState.LOADED && media != null) {
            session2?.onLoadPlayerState(this, media)
        }
        heartbeat(state == PrismPlayerApi.PlayerState.FINISHED)
        analyticsSink?.onStateChanged(previousState, state)
        notifyListeners { onStateChanged(state) }
        when (state) {
            PrismPlayerApi.PlayerState.LOADED -> {
                // Taken before onLoaded, so a play call made by a listener there leaves a later
                // play timestamp.
                val now = elapsedNanos()
                notifyListeners { onLoaded() }
                prepareAfterLoaded(timestampOf("play") > now)
            }

            PrismPlayerApi.PlayerState.INITIAL_BUFFERING, PrismPlayerApi.PlayerState.BUFFERING -> {
                // The first buffering of a load counts as the start of playback, and also as
                // content playback unless an ad plays.
                if (!bufferedOnce) {
                    bufferedOnce = true
                    if (!isPlayingAd()) {
                        renderedFirstFrame = true
                    }
                    notifyListeners { onPlayStarted() }
                }
            }

            PrismPlayerApi.PlayerState.ERROR -> {
                val exception = playerError
                if (exception != null) {
                    // An error reached from LOADING or LOADED is also reported to the session as a
                    // load error, before the general error.
                    val isLoadError = when (previousState) {
                        PrismPlayerApi.PlayerState.LOADING, PrismPlayerApi.PlayerState.LOADED -> true
                        else -> false
                    }
                    if (isLoadError) {
                        session2?.onLoadError(this, exception)
                    }
                    session2?.onError(this, exception)
                    notifyListeners { onError(exception) }
                } else {
                    Logger.e(
                        TAG2,
                        "onStateChanged: ERROR, but exception is null",
                        Exception("ERROR, but exception is null")
                    )
                }
            }

            else -> {
            }
        }
    }

    /**
     * The getter reports 1.0 while an ad plays or when speed cannot be adjusted. When it cannot be
     * adjusted, the setter still accepts 1.0 but only logs other values. Listeners get the speed
     * as a percentage, for example 1.5 becomes 150.
     */
    override var playbackSpeed: Float
        get() = if (!isPlayingAd() && isPlaybackSpeedAdjustable()) speed else 1.0f
        set(speed) {
        val error = when {
            isPlayingAd() -> IllegalStateException("Cannot adjust playback speed of advertise")
            !isPlaybackSpeedAdjustable() -> IllegalStateException("Playback speed of current media is not adjustable")
            else -> null
        }
        if (error != null) {
            if (speed == 1.0f) {
                this.speed = speed
            } else {
                Logger.w(TAG2, "setPlaybackSpeed: ${error.message}", error)
            }
            return
        }
        this.speed = speed
        currentPlayer?.playbackSpeed = speed
        notifyListeners { onPlaybackSpeedChanged((speed * 100).toInt()) }
    }

    override var volume: Float
        get() = volumeLevel
        set(volume) {
        // Out-of-range values are clamped; for example 1.7 becomes 1.0 and -0.2 becomes 0.0.
        val actualVolume = volume.coerceIn(0f, 1f)
        volumeLevel = actualVolume
        currentPlayer?.volume = actualVolume
        analyticsSink?.onVolumeChanged(actualVolume)
    }

    /**
     * Ignored when already in ERROR. Otherwise the engine stops and the pending load is cancelled
     * while the current state is kept, and onPlayerError then moves to ERROR.
     */
    override fun error(throwable: Throwable) {
        val cause = throwable
        markCall("error", "state = $state")
        if (state != PrismPlayerApi.PlayerState.ERROR) {
            stopInternal(true, state)
            onPlayerError(cause)
        }
    }

    /**
     * Returns -1 outside an active state and 0 when no engine exists.
     */
    override val duration: Long
        get() = if (isInPlaybackState()) currentPlayer?.duration ?: 0L else -1L

    override val source: MediaSource?
        get() = if (mediaSource == MediaSource.EMPTY) null else mediaSource

    /**
     * The container is forwarded to the engine as AD_CONTAINER_CHANGED; createPlayer reads it when
     * deciding whether to add the ad layer.
     */
    override var adDisplayContainer: AdDisplayContainer?
        get() = adContainer
        set(container) {
        adContainer = container

        currentPlayer?.sendAction("AD_CONTAINER_CHANGED", container)
    }

    /**
     * Compared by equality, so only a different value reaches onPlaybackParamsChanged.
     */
    override var playbackParams: PlaybackParams? = null
        set(params) {
        val old = field
        field = params
        if (old != params) {
            onPlaybackParamsChanged(params, old)
        }
    }

    /**
     * Listeners are told before the stream lookup, except during LOADING. An id not in the media's
     * streams stops there. The engine gets property 0 only in an active state while no ad plays.
     */
    override var videoTrack: VideoTrack2?
        get() = selectedVideoTrack
        set(videoTrack) {
        if (this.videoTrack?.id == videoTrack?.id) return
        selectedVideoTrack = videoTrack

        val rendition = if (videoTrack != null) {
            if (state != PrismPlayerApi.PlayerState.LOADING) {
                notifyListeners { onVideoTrackChanged(videoTrack) }
                notifyListeners { onVideoQualityChanged(videoTrack.asVideoQuality()) }
            }
            val streamSets = media?.mediaStreamSets ?: return
            val streamVideoTrack = streamSets.findStream {
                it.id == videoTrack.id
            } ?: return
            streamVideoTrack.id
        } else null

        if (!isPlayingAd() && isInPlaybackState()) {
            currentPlayer?.setProperty(0, rendition)
        } else {
            Logger.d(
                TAG2,
                "videoTrack: player is not in playback state, but try to play video with specified video quality when you call play()"
            )
        }
    }

    /**
     * A null listener is stored but not sent to the engine.
     */
    override var adPlaybackListener: AdPlaybackListener?
        get() = adRenderSetting
        set(listener) {
        adRenderSetting = listener
        if (listener != null) {
            currentPlayer?.sendAction("AD_RENDER_SETTING_CHANGED", listener)
        }
    }

    /**
     * Records the call for prepareAfterLoaded and ends any running switch, releasing the previous
     * engine.
     */
    override fun pause() {
        markCall("pause", "state = $state")

        setPlayWhenReadyInternal(false)
        currentPlayer?.setLooping(false)

        if (isTransitioning) {
            cancelTransition()
        }
    }

    /**
     * The load and lifecycle composites are disposed after reset, and the sink is released and
     * dropped. A later load is refused by the released flag.
     */
    override fun release() {
        markCall("release", "state = $state")
        released = true

        reset("release")
        loadDisposable.dispose()

        analyticsSink?.release()
        analyticsSink = null
        lifecycleDisposable.dispose()
        CastManager.removeEventListener(castListener)
        timestamps.clear()
    }

    /**
     * Returns -1 outside an active state and 0 when no engine exists.
     */
    override val currentPosition: Long
        get() = if (isInPlaybackState()) currentPlayer?.currentPosition ?: 0L else -1L

    /**
     * Resets without changeMedia, so a running transition is stopped too.
     */
    override fun stop() {
        markCall("stop", "state = $state")

        reset("stop")
        timestamps.clear()
    }

    /**
     * When nothing is set here, the engine's own effects are reported.
     */
    override var audioEffects: Set<AudioEffect>?
        get() = effects ?: currentPlayer?.audioEffects
        set(audioEffects) {
        effects = audioEffects
        currentPlayer?.setAudioEffects(audioEffects)
    }

    override fun setTrackEnabled(index: Int, enabled: Boolean) = setTrackDisabled(index, !enabled)

    /**
     * The flag is recorded first, so prepareInternal applies it again to the next engine.
     */
    private fun setTrackDisabled(trackType: Int, disabled: Boolean) {
        trackDisabledMap[trackType] = disabled
        currentPlayer?.setTrackEnabled(trackType, !disabled)
    }

    override fun seekTo(position: Long): Boolean {
        markCall("seekTo", "position = $position")
        return seekInternal(position)
    }

    /**
     * LOADED prepares and starts; PAUSED and FINISHED resume. Buffering resumes only if play
     * intent was off. Any other state only records the intent, which prepareAfterLoaded uses once
     * LOADED is reached.
     */
    override fun play() {
        markCall("play", "state = $state")

        val isPlayWhenReadyChanged = !playWhenReady
        setPlayWhenReadyInternal(true)
        when (state) {
            PrismPlayerApi.PlayerState.LOADED -> prepareInternal("play")

            PrismPlayerApi.PlayerState.PAUSED, PrismPlayerApi.PlayerState.FINISHED -> playInternal()

            PrismPlayerApi.PlayerState.INITIAL_BUFFERING, PrismPlayerApi.PlayerState.BUFFERING ->
                if (isPlayWhenReadyChanged) playInternal() else false

            else -> false
        }
    }

    /**
     * Returns null if a snapshot is already held. The snapshot keeps the state and play intent
     * from before the pause, and engines receive it as SUSPENDED.
     */
    fun suspend(): PlayerSnapshot? {
        markCall("suspend", "state = $state, snapshot = $snapshot")
        if (snapshot != null) return null

        snapshot = PlayerSnapshot(state, playWhenReady)
        pause()
        sendAction("SUSPENDED", snapshot)
        return snapshot
    }

    private val currentStream
        get() = currentPlayer?.metadata

    private fun timestampOf(tag: String): Long {
        // A missing tag returns Long.MIN_VALUE, so it sorts before any recorded call.
        return timestamps[tag] ?: Long.MIN_VALUE
    }

    /**
     * Elapsed realtime keeps counting through deep sleep and does not jump with wall-clock
     * changes.
     */
    private fun elapsedNanos(): Long {
        return SystemClock.elapsedRealtimeNanos()
    }

    private val viewSurface0: Surface?
        get() = currentPlayer?.surface
            ?: viewSurface

    private val isTransitioning: Boolean
        get() = transition != null

    private fun attachAnalyticsListener(player: PlayerControls) {
        // Analytics events from the engine go to the sink; after release they are dropped.
        player.analyticsListener = { event ->
            analyticsSink?.onAnalyticsEvent(event)
        }
    }

    private fun attachEventListener(player: PlayerControls) {
        // Maps every engine event to player handling or a listener call; unknown events are
        // ignored.
        player.eventListener = { event ->
            when (event) {
                is PlayerEvent2.PlaybackStateEvent -> onStateChanged(event.state)

                is PlayerEvent2.VideoSizeEvent -> notifyListeners {
                    onVideoSizeChanged(event.width, event.height, event.unappliedRotationDegrees, event.pixelWidthHeightRatio)
                }

                is PlayerEvent2.RenderedFirstFrame -> onRenderedFirstFrame()

                is PlayerEvent2.MetadataEvent -> onMetadata(event.metadata.filterIsInstance<MetadataEntry>())

                is PlayerEvent2.SeekStarted -> {
                    // Read but not cleared here, so the matching SeekFinished reports the same
                    // flag.
                    val notify = seekPending
                    notifyListeners { onSeekStarted(event.position, notify) }
                    notifyListeners { onSeekStarted(event.fromPosition, event.position, notify) }
                }

                is PlayerEvent2.TimelineChangedEvent -> {
                    analyticsSink?.onTimelineChanged()
                    notifyListeners { onTimelineChanged(this@PrismPlayerImpl.isPlayingAd()) }
                }

                is PlayerEvent2.SeekFinished -> {
                    val notify = seekPending
                    seekPending = false
                    notifyListeners { onSeekFinished(event.position, notify) }
                }

                is PlayerEvent2.AudioSessionIdChanged -> notifyListeners {
                    onAudioSessionId(event.audioSessionId)
                }

                is PlayerEvent2.AudioFocusChanged -> notifyListeners {
                    onAudioFocusChange(event.audioFocus)
                }

                is PlayerEvent2.ErrorEvent -> onPlayerError(event.error)

                is PlayerEvent2.DimensionEvent -> notifyListeners {
                    onDimensionChanged(event.dimension)
                }

                is PlayerEvent2.CueChanged -> notifyListeners {
                    onCueText(event.text)
                }

                is PlayerEvent2.LatencyModeEvent -> notifyListeners {
                    // An unknown previous mode is reported as an empty name.
                    onLiveLatencyChanged(event.mode, event.previous?.name.orEmpty())
                }

                is PlayerEvent2.AdPlayerEvent -> (event.adEvent as? AdEvent)?.let { notifyListeners { onAdEvent(it) } }

                else -> Unit
            }
        }
    }

    private fun isTrackDisabled(trackType: Int): Boolean {
        // A type with no recorded flag counts as enabled.
        return trackDisabledMap[trackType] ?: false
    }

    override val analytics: AnalyticsSink
        get() = analyticsSink ?: AnalyticsSink.empty

    /**
     * An id of 0 is reported as null.
     */
    override val videoTrackId: Int?
        get() = currentPlayer?.videoTrackId?.takeIf { it != 0 }

    override val audioSessionId: Int?
        get() = currentPlayer?.audioSessionId?.takeIf { it != 0 }

    /**
     * A non-positive offset is reported as 0.
     */
    override val liveEdgePosition: Long
        get() = currentPlayer?.liveOffset?.takeIf { it > 0L } ?: 0L

    override val currentTrack: MultiTrack?
        get() = multiTrack

    override val audioTrackGroups: List<VideoTrackGroup<AudioTrack>>
        get() = audioQualityGroups

    override val videoTrackGroups: List<VideoTrackGroup<VideoTrack2>>
        get() = videoQualityGroups

    override val castDevice: CastProvider.CastDevice?
        get() = castSessionRef?.get()

    override fun isPlayingAd(): Boolean {
        // An ad counts as playing whenever the engine exposes ad info.
        return currentPlayer?.getExtra(PlayerControls.PlayerConstants.EXTRA_AD_INFO) != null
    }

    override var videoQuality: LegacyVideoTrack?
        get() = videoTrack?.asVideoQuality()
        set(quality) {
            videoTrack = quality
        }

    override val timeShift: Long
        get() = currentPlayer?.timeShift?.takeIf { it > 0L } ?: 0L

    /**
     * null once playback has finished, even if the engine still holds ad info.
     */
    override val ad: Ad?
        get() = if (state == PrismPlayerApi.PlayerState.FINISHED) null else
            currentPlayer?.getExtra(PlayerControls.PlayerConstants.EXTRA_AD_INFO) as? Ad

    override val bufferedPosition: Long
        get() = currentPlayer?.bufferedPosition ?: 0L

    override val loadedPosition: Long
        get() = currentPlayer?.contentPosition ?: 0L

    private fun isPlayingContent(): Boolean {
        return renderedFirstFrame
    }

    override fun toString(): String {
        return PrismPlayerImpl::class.java.simpleName + "@" + hashCode()
    }

    override val isReady: Boolean
        get() = isInPlaybackState()

    override val isLive: Boolean
        get() = media?.isLive == true

    override val isPaused: Boolean
        get() = !playWhenReady

    /**
     * false when no media is loaded, since null is not equal to false.
     */
    override val isSeekable: Boolean
        get() = media?.isLive == false

    override val playerSnapshot: PlayerSnapshot?
        get() = snapshot

    override val bitrate: Long
        get() = (currentStream?.track?.bitrate ?: 0).toLong()

    override fun setMaxBitrate(bitrate: Long) {
        // Assigns a copy with the new maxBitrate through the setter, which tells listeners only in
        // an active state.
        playbackParams = (playbackParams ?: PlaybackParams.DEFAULT).copy(maxBitrate = bitrate)
    }

    /**
     * UNSET_TIME seeks to the engine's duration, or to 0 when no engine exists.
     */
    override fun seekToLive(position: Long): Boolean =
        seekInternal(if (position == PrismPlayerApi.UNSET_TIME) currentPlayer?.duration ?: 0L else position)

    /**
     * The capabilities are not inspected; only the released flag matters.
     */
    override fun isSupported(capabilities: PlayerSnapshot?): Boolean = !released
}
