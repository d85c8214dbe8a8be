package com.naver.prismplayer.player

import android.graphics.Point
import android.os.SystemClock
import android.view.Surface
import com.naver.prismplayer.AppLifecycle
import com.naver.prismplayer.DefaultSession
import com.naver.prismplayer.DeviceCapability
import com.naver.prismplayer.ErrorReason
import com.naver.prismplayer.Media
import com.naver.prismplayer.MediaHintSource
import com.naver.prismplayer.MediaLoader
import com.naver.prismplayer.MediaSource
import com.naver.prismplayer.MediaText
import com.naver.prismplayer.MultiTrack
import com.naver.prismplayer.PlaybackParamsProvider
import com.naver.prismplayer.PlayerFeature
import com.naver.prismplayer.PlayerPool
import com.naver.prismplayer.PrismPlayerEvent
import com.naver.prismplayer.Session
import com.naver.prismplayer.StreamProtocol
import com.naver.prismplayer.analytics.AnalyticsListener
import com.naver.prismplayer.analytics.AnalyticsSink
import com.naver.prismplayer.analytics.PlayerAnalytics
import com.naver.prismplayer.audioOnlyFactoryOf
import com.naver.prismplayer.contentKey
import com.naver.prismplayer.isForcedIn
import com.naver.prismplayer.live.DebugLiveProvider
import com.naver.prismplayer.live.LiveProvider
import com.naver.prismplayer.live.LiveStatus
import com.naver.prismplayer.live.TimeMachineLiveProvider
import com.naver.prismplayer.live.bindPlayer
import com.naver.prismplayer.live.destructureLiveExtra
import com.naver.prismplayer.live.setQuality
import com.naver.prismplayer.logger.Logger
import com.naver.prismplayer.metadata.LiveExtraMetadata
import com.naver.prismplayer.metadata.MetadataEntry
import com.naver.prismplayer.metadata.MetadataLoader
import com.naver.prismplayer.metadata.addOrReplace
import com.naver.prismplayer.metadata.device.isDvaSupported
import com.naver.prismplayer.net.NetworkMeter
import com.naver.prismplayer.player.audio.AudioEffect
import com.naver.prismplayer.player.audio.AudioProcessor
import com.naver.prismplayer.player.cast.CastEvent
import com.naver.prismplayer.player.cast.CastManager
import com.naver.prismplayer.player.cast.CastProvider
import com.naver.prismplayer.player.quality.AudioTrack
import com.naver.prismplayer.player.quality.VideoQuality
import com.naver.prismplayer.player.quality.VideoTrack2
import com.naver.prismplayer.player.quality.VideoTrackGroup
import com.naver.prismplayer.player.quality.defaultTrackIdsOf
import com.naver.prismplayer.player.quality.toVideoQuality
import com.naver.prismplayer.scheduler.PrismSchedulers
import com.naver.prismplayer.test.TestScenarios
import com.naver.prismplayer.utils.applySchedulers
import com.naver.prismplayer.utils.dump
import com.naver.prismplayer.utils.findStream
import com.naver.prismplayer.utils.ofType
import com.naver.prismplayer.utils.plusAssign
import com.naver.prismplayer.utils.splitTrackGroups
import com.naver.prismplayer.utils.withDvaVideoFilter
import com.naver.prismplayer.utils.withoutDvaVideoFilter
import com.naver.prismplayer.videoadvertise.AdDisplayContainer
import com.naver.prismplayer.videoadvertise.AdInfo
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
        private const val PROGRESS_INTERVAL_MS = 1000L
    }

    private var session2: Session? = null
    private var playbackParams: PlaybackParams? = null
    /**
     * Int.MAX_VALUE is the starting priority. The session is notified only when the priority
     * actually changes.
     */
    private var playerPriority = Int.MAX_VALUE
    private var sourceBound: Boolean = false
    private var adContainer: AdDisplayContainer? = null
    private var streamAdContainer: AdProvider? = null
    private var adRenderSetting: AdPlaybackListener? = null

    private var corePlayer: PlayerControls? = null
    private var bufferedOnce: Boolean = false
    private var seekPending: Boolean = false
    private var analytics: AnalyticsSink?

    private var liveProvider2: LiveProvider? = null
    private val metadataList: MutableList<MetadataEntry> = ArrayList()
    private var metadataSource: MetadataLoader? = null
    private var renderedFirstFrame: Boolean = false
    private var snapshot: PlayerSnapshot? = null

    private val loadDisposable = CompositeDisposable()
    private val heartbeatDisposable = CompositeDisposable()
    private val lifecycleDisposable = CompositeDisposable()

    private var media: Media? = null
    private var videoQualityGroups: List<VideoTrackGroup<VideoTrack2>> = emptyList()
    private var videoTrack: VideoTrack2? = null
    private var audioQualityGroups: List<VideoTrackGroup<AudioTrack>> = emptyList()
    private var audioTrack: AudioTrack? = null
    private var source: MediaSource = MediaSource.EMPTY
    private var loader2: MediaLoader? = null

    /**
     * The cast device is held weakly, so getCastDevice may return null once it is collected.
     */
    private var castSessionRef: WeakReference<CastProvider.CastDevice?>? = null
    private var multiTrack: MultiTrack? = null
    private var textTrack: MediaText? = null
    private var latencyMode: LiveLatencyMode = LiveLatencyMode.REDUCED_LATENCY
    private var features: Set<PlayerFeature>? = null
    private var audioProcessors: Array<AudioProcessor.Factory>? = null

    private var surfaceHolder: Surface? = null
    private var viewSurface: Surface? = null
    private var hiddenSurface: Surface? = null
    private var videoDisabled: Boolean = false

    private val castListener = object : CastProvider.EventListener {
        override fun onCastEvent(castEvent: CastEvent) {
            when (castEvent) {
                is CastEvent.DeviceConnected -> setCastSession(castEvent.device)

                is CastEvent.DeviceDisconnected -> setCastSession(null)

                is CastEvent.ErrorEvent -> reportCastError(castEvent.cause)
            }
        }
    }

    private var playWhenReady: Boolean = false
    private val viewportSize = Point()
    private var playbackSpeed: Float = 1.0f
    private var volume: Float = 1.0f
    private var audioEffects: Set<AudioEffect>? = null
    private var pendingStatus: LiveStatus? = null
    private var transition: PlayerTransition? = null
    private var pendingPlayer: PlayerControls? = null
    private val timestamps: MutableMap<String, Long> = LinkedHashMap()
    private var playerFactory: PlayerControls.PlayerFactory? = null
    private var released: Boolean = false

    // A value of true means the track type is disabled.
    private var trackDisabledMap = ConcurrentHashMap<Int, Boolean>()

    init {
        analytics = AnalyticsSink(context, this) {
            currentPlayer
        }

        if (FeatureFlags.isScreenOnRecoveryEnabled()) {
            lifecycleDisposable += ScreenOnRecoveryReceiver(context, this)
        }

        CastManager.addEventListener(castListener)
        PlayerPool.register(this)

        PrismPlayerEvent.Created(this).send()
    }

    /**
     * A transition needs both the outgoing and the current player. While casting it is skipped and
     * pendingPlayer is kept. The outgoing player is released when the transition completes.
     */
    private fun startTransition() {
        val prev = pendingPlayer ?: return
        val current = currentPlayer ?: return

        // Cast 시에는 transaction 없음
        if (getCastDevice() != null) {
            return
        }
        pendingPlayer = null
        Logger.d(TAG2, "Transition: start!")
        transition?.start(prev, current) { previous, _ ->
            transition = null
            previous.release()
            Logger.d(TAG2, "Transition: end!")
        }
    }

    /**
     * When clearPending is true, in-flight loads are dropped as well. The given state is applied
     * as is, even if it equals the current state.
     */
    private fun stopInternal(
        clearPending: Boolean,
        state: Player.PlayerState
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
     * This stops the transition and releases the outgoing player. It is safe to call when neither
     * exists.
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
     * Only buffer and bitrate/height limits are compared, so a change in any other field is not
     * forwarded to the player. A copy is sent to the player rather than the caller's object.
     */
    private fun applyPlaybackParams(params: PlaybackParams, previous: PlaybackParams) {
        // 파라매터의 중요 속성이 변경되었을 경우에만 처리합니다.
        if (params.minBufferMs != previous.minBufferMs || params.maxBufferMs != previous.maxBufferMs
            || params.bufferForPlaybackMs != previous.bufferForPlaybackMs || params.bufferForRebufferMs != previous.bufferForRebufferMs
            || params.maxVideoHeight != previous.maxVideoHeight || params.maxVideoBitrate != previous.maxVideoBitrate
            || params.minVideoBitrate != previous.minVideoBitrate || params.maxAudioBitrate != previous.maxAudioBitrate
        ) {
            currentPlayer?.sendMessage(
                "PLAYBACK_PARAMS",
                params.copy()
            )
        }
    }

    /**
     * This returns true when setupMedia should stop before creating a player. For a regular
     * provider that happens when the media's live status is not STARTED. A DebugLiveProvider uses
     * its own last status instead. When the media has no live status or no provider is set, the
     * result is false and playback setup continues. The provider is started and subscribed in
     * either case.
     */
    private fun initLiveProvider(media: Media): Boolean {
        val status = media.mediaMeta.liveStatus ?: return false
        val provider = getLiveProvider() ?: return false
        val reset = if (provider is DebugLiveProvider) {
            provider.lastLiveStatus != LiveStatus.STARTED
        } else {
            status != LiveStatus.STARTED
        }
        provider.start(media)
        selectedTrack?.let { provider.setQuality(it.quality) }
        provider.bindPlayer(this)
        loadDisposable += provider.subscribe(object : LiveProvider.Observer {
            override fun onError(e: Throwable) {
                onPlayerError(PrismPlayerException.fromLiveProvider(e))
            }

            override fun onLiveStatusUpdated(liveStatus: LiveStatus, extra: Any?) {
                val (nextPendingStatus, liveExtra) = destructureLiveExtra(extra)
                val isLiveStatusChanged = liveStatus != getLiveStatus()
                if (isLiveStatusChanged || nextPendingStatus != pendingStatus) {
                    if (isLiveStatusChanged) {
                        when (liveStatus) {
                            LiveStatus.STARTED -> {
                                // prepared check
                                if (getLiveStatus() != null) {
                                    // Clearing loadDisposable also disposes this provider
                                    // subscription and the lifecycle subscription. The rest of
                                    // this callback still runs, and loadMedia → setupMedia →
                                    // initLiveProvider subscribes again.
                                    loadDisposable.clear()
                                    setPlayWhenReadyInternal(true)
                                    loadMedia(liveRestarted = true)
                                }
                            }
                            // STOPPED keeps in-flight loads, while ENDED also clears them through
                            // clearPending.
                            LiveStatus.STOPPED -> stopInternal(false, Player.PlayerState.STOPPED)
                            LiveStatus.ENDED -> stopInternal(true, Player.PlayerState.STOPPED)
                            else -> {
                            }
                        }
                    }
                    Logger.d(TAG2, "liveStatus: $liveStatus, pendingStatus=$nextPendingStatus")
                    setLiveStatus(liveStatus)
                    pendingStatus = nextPendingStatus
                    notifyListeners { onLiveStatusChanged(liveStatus, nextPendingStatus) }
                }

                // Live extra metadata replaces the previous entry and notifies listeners only when
                // its data actually changed.
                val currentExtra = metadataList.firstOrNull {
                    it is LiveExtraMetadata
                }?.data
                if (liveExtra != null && currentExtra != liveExtra) {
                    metadataList.addOrReplace(LiveExtraMetadata(liveExtra))
                    notifyListeners { onLiveMetadataChanged(liveExtra) }
                }
            }
        })

        // In the foreground the provider is paused exactly when playback is not requested.
        // setPlayWhenReadyInternal touches the provider only in the foreground, so this
        // subscription applies the state on each lifecycle change.
        AppLifecycle.observe().subscribe { lifecycle ->
            Logger.d(TAG2, "lifecycle changed : $lifecycle")
            if (lifecycle.isForeground) {
                provider.setPaused(!getPlayWhenReady())
            } else if (lifecycle.isBackground) {
                provider.setPaused(false)
            }
        }?.let { loadDisposable += it }
        return reset
    }

    private fun detachListeners() {
        currentPlayer?.setEventListener(null)
        currentPlayer?.setAnalyticsEventListener(null)
    }

    /**
     * Factories wrap from the inside out. The Exo factory gets a surface-switching wrapper only
     * without the DVA filter. An OEM factory replaces everything built so far unless EXO is
     * forced. Live and audio-only wrappers are added next. A factory passed via "PLAYER_FACTORY"
     * replaces the whole default chain under CastPlayer. Ad set, clip, stream ad and the
     * interceptable wrapper are layered outermost, in that order.
     */
    private fun createPlayer(media: Media): PlayerControls {
        val isDvaVideoFilter = media.features.contains(PlayerFeature.DVA_VIDEO_FILTER)
                && isDvaSupported(media.features, media.videoFormat)
                && !(media.extras["extra_dva_meta_key"] as? String).isNullOrEmpty()
        // With the DVA video filter the player runs on the media thread looper. Otherwise it runs
        // on the shared player looper.
        val looper = if (isDvaVideoFilter) PrismSchedulers.MEDIA_THREAD.looper else PrismSchedulers.PLAYER_LOOPER
        var defaultFactory: PlayerControls.PlayerFactory = PrismExoPlayer.Factory(
            context,
            getLoadControlFactory(),
            getMediaCodecSelector(),
            getAudioProcessors(),
            getMediaFilters(),
            looper,
            media.extras["extra_dva_meta_key"] as? String
        )
        if (!isDvaVideoFilter) {
            defaultFactory = SurfaceSwitchingPlayer.Factory(defaultFactory)
        }
        if (media.features.contains(PlayerFeature.OEM) && !PlayerFeature.EXO.isForcedIn(media.features)) {
            defaultFactory = OemPlayer.Factory(context, getMediaCodecSelector())
        }
        if (media.isLive) {
            defaultFactory = LivePlayer.Factory(defaultFactory)
        }
        if (media.streamSets.findStream { it.isAudioOnly } != null) {
            audioOnlyFactoryOf(defaultFactory)?.let { defaultFactory = it }
        }

        var playerFactory1: PlayerControls.PlayerFactory = CastPlayer.Factory(playerFactory ?: defaultFactory)

        val adsLoader = getAdsLoader()?.ofType(1) ?: getAdsLoader()?.ofType(16)
        val adMeta = media.adMeta
        // The ad player set is added only when ads are enabled in the media, a display container
        // is set and an ads loader of either type exists.
        if (adMeta != null && !adMeta.isDisabled && getAdDisplayContainer() != null && adsLoader != null) {
            playerFactory1 = PrismPlayerSet.Factory(
                playerFactory1,
                media,
                adsLoader,
                getAdDisplayContainer()!!,
                getAdPlaybackListener(),
                getVideoTrack()
            )
        }

        // The clip wrapper applies only to non-live media.
        if (media.isClip && !media.isLive) {
            playerFactory1 = ClipPlayer.Factory(playerFactory1, media.clipInfo, media.clipOffset)
        }

        if (media.isLive) {
            val streamAdsLoader = getAdsLoader()?.ofType(256)
            playerFactory1 = StreamAdPlayer.Factory(playerFactory1, media, streamAdsLoader, getAdProvider())
        }
        val errorInterceptors = createErrorInterceptors(media)
        return InterceptablePlayer.Factory(
            playerFactory1,
            errorInterceptors
        ).create()
    }

    /**
     * Interceptors registered by the caller come first. A LiveErrorInterceptor is added for live
     * media only if none is present. Retry and Fatal interceptors are always appended last.
     */
    private fun createErrorInterceptors(media: Media): List<ErrorInterceptor> =
        ArrayList<ErrorInterceptor>().also { interceptors ->
            interceptors.addAll(getErrorInterceptors())

            if (media.isLive) {
                val existLiveInterceptor = interceptors.firstOrNull { it is LiveErrorInterceptor }
                if (existLiveInterceptor == null) {
                    interceptors.add(LiveErrorInterceptor())
                }
            }
            interceptors.add(RetryErrorInterceptor())
            interceptors.add(FatalErrorInterceptor())

            if (Logger.isEnabled()) {
                interceptors.forEach { interceptor ->
                    Logger.v(TAG2, "ErrorInterceptor: ${interceptor.javaClass.simpleName}")
                }
            }
        }

    /**
     * Audio comes from the group referenced by the base video track. In an adaptive group the
     * default track wins, and otherwise the track whose bitrate is closest to 128000. For example,
     * with 64000, 96000 and 192000 the distances are 64000, 32000 and 64000, so 96000 is chosen.
     * For a non-adaptive or missing group it falls back to the first track of the first audio
     * group, or null when there are none.
     */
    private fun findBaseTrack(): Pair<VideoTrack2?, AudioTrack?> {
        val videoTrackGroups = getVideoTrackGroups()
        val bps = (getPlaybackParams() ?: PlaybackParams.DEFAULT).preferredBitrate
        val (videoTrack, audioGroupId) = selectBaseVideoTrack(videoTrackGroups, 0, bps)
        val audioGroup = if (audioGroupId != null) {
            getAudioTrackGroups().firstOrNull { it.id == audioGroupId }
        } else {
            null
        }
        val audioTrack: AudioTrack? = if (audioGroup != null && audioGroup.isAdaptive) {
            audioGroup.tracks.firstOrNull { it.isDefault }
                ?: audioGroup.tracks.minByOrNull { abs(it.bitrate - 128000) }
        } else {
            getAudioTrackGroups().takeIf { it.isNotEmpty() }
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
            // corePlayer is nulled by prepareTransition, so pendingPlayer answers here until a new
            // core player is set.
            pendingPlayer
        } else {
            corePlayer
        }

    private fun heartbeat(finished: Boolean = false) {
        if (isInPlaybackState()) {
            analytics?.onHeartbeat()
            val media = getMedia()
            val currentPosition: Long
            val duration: Long
            val bufferedTime: Long
            if (media != null && media.isLive) {
                currentPosition = getLivePosition()
                bufferedTime = -9223372036854775807L
                duration = if (getMedia()?.mediaMeta?.isTimeMachine == true) {
                    getDuration()
                } else {
                    -9223372036854775807L
                }
            } else {
                currentPosition = getCurrentPosition()
                duration = getDuration()
                bufferedTime = bufferedDuration()
            }
            notifyListeners { onProgress(currentPosition, duration, bufferedTime) }
        } else if (finished) {
            notifyListeners {
                onProgress(
                    this@PrismPlayerImpl.getDuration(),
                    this@PrismPlayerImpl.getDuration(),
                    0L
                )
            }
        }
    }

    /**
     * A released player reports an error instead of loading. Both the success and failure paths
     * clear loadDisposable, which disposes this load and any other load-scoped subscriptions.
     */
    private fun loadMedia(reload: Boolean = false, liveRestarted: Boolean = false) {
        val loader = loader2 ?: return
        if (released) {
            error(PrismPlayerException.from(IllegalStateException("Player Released")))
            return
        }

        val loadOptions = MediaLoader.Options(reload, liveRestarted)

        loadDisposable += loader.load(source, loadOptions)
            .map { media ->
                val key = source.contentKey()
                if (key != null) {
                    media.buildUpon()
                        .mediaMeta(media.mediaMeta.copy(contentKey = key))
                        .build() ?: media
                } else {
                    media
                }
            }
            .flatMap { media ->
                loader
                    .load(
                        MediaHintSource(source.id, media, "hint.dva.meta"),
                        loadOptions.copy(useCache = false)
                    )
                    .onErrorReturn { media }
            }
            .applySchedulers()
            .subscribe(
                { media ->
                    loadDisposable.clear()
                    val prepared = applyDvaMeta(media)
                    // onStart must come before setupMedia. It binds the session and metadata and
                    // may wrap the live provider for time-machine media, which initLiveProvider
                    // then reads.
                    onStart(prepared)
                    setupMedia(prepared)
                },
                { throwable ->
                    loadDisposable.clear()
                    onLoadFailed(throwable)
                }
            )
    }

    private fun markCall(tag: String, message: String? = null) {
        timestamps[tag] = elapsedNanos()
        if (message != null) {
            Logger.d(TAG2, "$tag: $message")
        }
    }

    private fun reportCastError(e: Throwable) {
        ErrorCode.Cast.code.toException(
            message = "Cast failed. ${e.message}",
            cause = e
        ).report(this, TAG2)
    }

    private fun setCastSession(cast: CastProvider.CastDevice?) {
        castSessionRef?.clear()
        castSessionRef = WeakReference(cast)

        currentPlayer?.setCastSession(cast?.session)
    }

    private fun applyDvaMeta(media: Media): Media {
        val enableDva = DeviceCapability.isSupported(DeviceCapability.DOLBY_VISION)
                || (isDvaSupported(media.features, media.videoFormat)
                && !(media.extras["extra_dva_meta_key"] as? String).isNullOrEmpty())

        var result = if (enableDva) media.withDvaVideoFilter() else media.withoutDvaVideoFilter()
        if (TestScenarios.scenarioOf(media) == TestScenarios.Scenario.BANDWIDTH_THROTTLING) {
            Logger.i(TAG2, "Apply `Feature.BANDWIDTH_THROTTLING`")
            result = result.buildUpon()
                .addFeature(PlayerFeature.BANDWIDTH_THROTTLING)
                .build()
        }
        return result.dump(TAG2)
    }

    private fun onLoadFailed(e: Throwable) {
        val exception = PrismPlayerException.from(e) {
            add("id" to source.id)
            add("url" to source.url)
            add("title" to (source.title ?: "null"))
        }
        Logger.e(TAG2, "onLoadFailed: $exception", exception)
        setException(exception)
        setState(Player.PlayerState.ERROR)
    }

    /**
     * setupMedia keeps playback params already set, and only otherwise creates them from the
     * media. The media's start position applies only when the caller has not set a positive one.
     * The previous player is released before the new one is created, and a creation failure ends
     * in ERROR.
     */
    private fun setupMedia(media: Media) {
        this.media = media
        PrismPlayerEvent.MediaLoaded(this, media).send()
        analytics?.onMediaLoaded(media)

        if (initLiveProvider(media)) {
            return
        }

        if (media.streamSets.isEmpty()) {
            onPlayerError(ErrorCode.Media.Unavailable.code.toException(message = "No such media streams are available!!"))
            return
        }

        setPlaybackParams(getPlaybackParams() ?: PlaybackParamsProvider.create(context, media))
        features = media.features.toCollection(CopyOnWriteArraySet())
        if (getStartPosition() <= 0L && media.startPosition > 0L) {
            setStartPosition(media.startPosition)
        }

        val (videoGroups, audioGroups) = media.streamSets.splitTrackGroups()
        videoQualityGroups = videoGroups
        audioQualityGroups = audioGroups

        val (baseVideoTrack, baseAudioTrack) = findBaseTrack()
        videoTrack = baseVideoTrack
        audioTrack = baseAudioTrack

        multiTrack = media.multiTrackSet?.tracks?.firstOrNull { it.isDefault }

        setAudioEffects(media.defaultAudioEffect?.let { setOf(it) })

        currentPlayer?.release()
        setCorePlayer(null)
        try {
            setCorePlayer(createPlayer(media))
        } catch (e: Exception) {
            onPlayerError(PrismPlayerException.from(e))
            return
        }

        val castSession = CastManager.currentDevice
        if (castSession != null) {
            setCastSession(castSession)
        }

        currentPlayer?.let { player ->
            player.setSurface(getSurface())
            player.sendMessage("VIEWPORT_SIZE_CHANGED", viewportSize)
            player.sendMessage("LIVE_LATENCY_CHANGED", getLiveLatencyMode())
            if (getAudioEffects() != null) {
                player.setAudioEffects(getAudioEffects())
            }

            val playerSet = player.asPlayerSet()
            if (playerSet != null) {
                // With an ad player set, LOADED is delayed until the set reports ready.
                playerSet.doOnReady { setState(Player.PlayerState.LOADED) }
            } else {
                setState(Player.PlayerState.LOADED)
            }
        }
    }

    private fun onMetadata(metadata: List<MetadataEntry>) {
        for (m: MetadataEntry in metadata) {
            metadataList.addOrReplace(m)
        }
        notifyListeners { onMetadataChanged(metadata) }
    }

    private fun onPlaybackParamsChanged(params: PlaybackParams?, previous: PlaybackParams?) {
        if (isInPlaybackState() && params != null && previous != null) {
            applyPlaybackParams(params, previous)
            notifyListeners { onPlaybackParamsChanged(params, previous) }
        }
    }

    /**
     * When the media has a positive end time that has passed, the error is replaced by an
     * Expired/ENDED error. A zero or negative end time is ignored.
     */
    private fun onPlayerError(e: Throwable?) {
        if (e == null) return
        val exception = if (e is PrismPlayerException) e else PrismPlayerException.of(e)
        Logger.w(TAG2, "onPlayerError: errorCode = ${exception.errorCode}, message = ${exception.message}")

        val endTime = getMedia()?.mediaMeta?.endTimeMillis?.takeIf { it > 0L }
        val isEnded = endTime != null && endTime <= System.currentTimeMillis()

        setException(
            if (isEnded) {
                ErrorCode.Media.Expired.code.toException(detailCode = ErrorReason.Live.ENDED)
            } else {
                exception
            }
        )

        // The live provider is asked to update only on the first error, not while already in
        // ERROR, and only when a player exists.
        if (getMedia()?.isLive == true && state != Player.PlayerState.ERROR && currentPlayer != null) {
            getLiveProvider()?.update()
        }

        setState(Player.PlayerState.ERROR)
    }

    private fun onRenderedFirstFrame() {
        Logger.d(
            TAG2,
            "onRenderedFirstFrame : isPlayingAd = ${isPlayingAd()}, isPlayingContent = ${isPlayingContent()}, duration = ${getDuration()}, state = $state"
        )

        notifyListeners { onRenderedFirstFrame() }
        if (!isPlayingAd()) renderedFirstFrame = true
    }

    /**
     * onStart is idempotent. It does nothing until onStop clears sourceBound.
     */
    private fun onStart(media: Media) {
        if (sourceBound) return

        session2?.onStart(this, media)
        getMetadataLoader()?.start(this, media, ::onMetadata)

        val liveProvider = getLiveProvider()
        setLiveProvider(
            if (media.isLive && media.mediaMeta.isTimeMachine && liveProvider != null) {
                TimeMachineLiveProvider(this, liveProvider)
            } else {
                liveProvider
            }
        )
        // sourceBound is set only after setLiveProvider, because setLiveProvider reports an
        // invalid-state error and ignores the call once the source is bound.
        sourceBound = true
    }

    /**
     * PAUSED cancels a pending transition and PLAYING starts it. BUFFERING reported before
     * playback has begun (IDLE, LOADING, LOADED) maps to INITIAL_BUFFERING.
     */
    private fun onStateChanged(playerState: PlayerControls.PlayerState) {
        Logger.d(TAG2, "onStateChanged : state = $playerState")
        when (playerState) {
            PlayerControls.PlayerState.PAUSED -> {
                cancelTransition()
                setState(Player.PlayerState.PAUSED)
                setPlayWhenReadyInternal(false)
            }

            PlayerControls.PlayerState.PLAYING -> {
                startTransition()
                setState(Player.PlayerState.PLAYING)
                setPlayWhenReadyInternal(true)
            }

            PlayerControls.PlayerState.BUFFERING -> {
                when (state) {
                    Player.PlayerState.IDLE, Player.PlayerState.LOADING, Player.PlayerState.LOADED ->
                        Player.PlayerState.INITIAL_BUFFERING

                    else ->
                        Player.PlayerState.BUFFERING

                }.let { setState(it) }
            }

            PlayerControls.PlayerState.ENDED -> {
                // The live provider is stopped only on the first ENDED, not when already FINISHED.
                if (getMedia()?.isLive == true && state != Player.PlayerState.FINISHED) {
                    getLiveProvider()?.stop(true)
                }
                setState(Player.PlayerState.FINISHED)
            }

            else -> {
            }
        }
        analytics?.onPlayerStateChanged(playerState)
    }

    private fun onStop() {
        if (!sourceBound) return

        Logger.d(TAG2, "onStop:")
        sourceBound = false
        session2?.onStop(this)
        session2 = null
    }

    private fun playInternal(): Boolean {
        Logger.d(TAG2, "playInternal:")
        currentPlayer?.setPlayWhenReady(true)
        return true
    }

    /**
     * Preparation is allowed only in LOADED with at least one non-empty stream set. Otherwise it
     * returns false.
     */
    private fun prepareInternal(tag: String, playWhenReady: Boolean = true): Boolean {
        Logger.d(TAG2, "prepareInternal: `$tag`, playWhenReady=$playWhenReady")
        val current = getMedia()
        val mediaIsEmpty = current == null || current.streamSets.isEmpty()
                || current.streamSets.all { it.streams.isEmpty() }
        if (state == Player.PlayerState.LOADED && !mediaIsEmpty) {
            val media = getMedia() ?: return false
            val volume = getVolume()

            currentPlayer?.setVolume(volume)
            val videoTrackId = getVideoTrack()?.id
            val audioTrackId = getAudioTrack()?.id
            val textTrackId = getTextTrack()?.id
            val multiTrackId = getMultiTrack()?.id
            val params = prepareParamsOf(
                media,
                defaultTrackIdsOf(videoTrackId, audioTrackId, textTrackId, multiTrackId),
                getPlaybackParams()
            )
            // The start position is honoured only for clip or replay media. It is then set to -1
            // so that it is used only once.
            params.startPosition = if ((media.isClip || media.isReplay) && getStartPosition() > 0L) getStartPosition() else 0L
            setStartPosition(-1L)

            currentPlayer?.let {
                val playbackParams = (getPlaybackParams() ?: PlaybackParams.DEFAULT).apply {
                    hasPlaylist = !media.playlist.isNullOrEmpty()
                }
                it.prepare(params, playbackParams)
            }

            // Track type 2 is disabled when no text track is selected.
            trackDisabledMap[2] = getTextTrack() == null
            currentPlayer?.applyDisabledTracks(trackDisabledMap)

            currentPlayer?.setPlayWhenReady(playWhenReady)
            return true
        }
        Logger.w(
            TAG2,
            "prepareInternal: invalid state = $state, media is nullOrEmpty=$mediaIsEmpty"
        )
        return false
    }

    /**
     * This keeps the outgoing player alive as pendingPlayer for the transition. It detaches the
     * surface and releases audio focus, then nulls corePlayer so that the reset that follows in
     * prepare() does not release it. reset(changeMedia = true) leaves pendingPlayer and the
     * transition in place.
     */
    private fun prepareTransition() {
        cancelTransition()
        if (currentPlayer != null && getPlayerTransition() != null && getCastDevice() == null) {
            transition = getPlayerTransition()
            pendingPlayer = currentPlayer

            currentPlayer?.setSurface(null)
            currentPlayer?.sendMessage("RELEASE_AUDIO_FOCUS")
            setCorePlayer(null)

            Logger.d(TAG2, "Transition: prepare...")
        }
    }

    /**
     * If playWhenReady is set, the player prepares and plays unless play() already did so.
     * Otherwise it prepares paused only while a transition is running or the media has
     * ACTIVE_PREPARATION, and only if the last pause() came after both the last play() and the
     * last load.
     */
    private fun prepareAfterLoaded(playRequested: Boolean) {
        val media = getMedia() ?: return
        if (state != Player.PlayerState.LOADED) return
        if (getPlayWhenReady()) {
            if (!playRequested) prepareInternal("after LOADED")
            return
        }

        if ((isTransitioning || media.features.contains(PlayerFeature.ACTIVE_PREPARATION)) &&
            timestampOf("pause") > maxOf(timestampOf("play"), timestampOf("load"))
        ) {
            prepareInternal("after LOADED", false)
        }
    }

    /**
     * With changeMedia, the pending player and transition survive for prepare(). Otherwise they
     * are released too.
     */
    private fun reset(tag: String, changeMedia: Boolean = false) {
        Logger.d(TAG2, "reset: `$tag`")
        if (sourceBound && getMedia() != null) {
            session2?.onReset(this, getMedia()!!)
        }

        analytics?.onReset(changeMedia)

        heartbeatDisposable.clear()
        stopInternal(true, Player.PlayerState.IDLE)
        bufferedOnce = false

        source = MediaSource.EMPTY
        loader2 = null
        setLiveStatus(null)
        getLiveProvider()?.stop()
        metadataList.clear()
        getMetadataLoader()?.stop()
        snapshot = null
        setPlaybackSpeed(1.0f)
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

        getAdsLoader()?.release()

        castSessionRef?.clear()
        castSessionRef = null

        videoQualityGroups = emptyList()
        audioQualityGroups = emptyList()
        videoTrack = null
        audioTrack = null
        textTrack = null
        multiTrack = null
        setAudioEffects(null)
        // onStop must run before setLiveProvider(null) below, because setLiveProvider refuses any
        // change while sourceBound is still true.
        onStop()
        setPlaybackParams(null)
        features = null

        setLiveProvider(null)
        pendingStatus = null
        setEventTracker(null)
        setVideoDisabled(false)
        setLiveLatencyMode(LiveLatencyMode.REDUCED_LATENCY)
    }

    /**
     * seekPending carries the notify flag to the SeekStarted and SeekFinished events and is
     * cleared on SeekFinished.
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
     * The live provider is paused here only in the foreground. In the background the lifecycle
     * observer decides.
     */
    private fun setPlayWhenReadyInternal(playWhenReady: Boolean) {
        this.playWhenReady = playWhenReady
        if (AppLifecycle.currentState.isForeground) {
            getLiveProvider()?.setPaused(!playWhenReady)
        }
    }

    /**
     * Listeners are attached before the player becomes current, so no early event is lost.
     * detachListeners removes them from the current player.
     */
    private fun setCorePlayer(player: PlayerControls?) {
        if (player != null) {
            attachEventListener(player)
            attachAnalyticsListener(player)
        }
        corePlayer = player
    }

    private fun setPlayerPriority(priority: Int) {
        val old = playerPriority
        if (old == priority) return
        playerPriority = priority
        session2?.onPriorityChanged(this, priority, old)
    }

    /**
     * Disabling video stores the current surface in hiddenSurface and detaches it. Enabling
     * restores that surface.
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
        currentPlayer?.setSurface(surface)
        if (surface == null) {
            setViewportSize(0, 0)
        }
    }

    /**
     * Negative sizes are clamped, so (-1, 720) becomes (0, 720). A null surface sends (0, 0).
     */
    private fun setViewportSize(width: Int, height: Int) {
        val size = Point(width.coerceAtLeast(0), height.coerceAtLeast(0))
        viewportSize.set(size.x, size.y)
        currentPlayer?.sendMessage("VIEWPORT_SIZE_CHANGED", size)
    }

    override fun setSurface(surface: Surface?) {
        Logger.d(TAG2, "surface: $surface <- $surfaceHolder, videoDisabled: $videoDisabled")
        surfaceHolder = surface

        // While video is disabled, a new surface is only stored for later restoration.
        if (videoDisabled) hiddenSurface = surface else setVideoSurface(surface)
    }

    /**
     * Equal ids return early, and that includes null for both. If the track's stream is not in the
     * media, the new track is still stored but not selected.
     */
    override fun setQuality(audioTrack: AudioTrack?) {
        if (this.audioTrack?.id == audioTrack?.id) return
        this.audioTrack = audioTrack

        val rendition = if (audioTrack != null) {
            if (getMedia()?.isMultiAudio == true) {
                getLiveProvider()?.setQuality("")
            }

            val streamSets = getMedia()?.streamSets ?: return
            val mediaAudioStream = streamSets.findStream {
                it.id == audioTrack.id
            } ?: return

            if (state != Player.PlayerState.LOADING) {
                notifyListeners { onAudioTrackChanged(audioTrack) }
            }

            mediaAudioStream.id
        } else null

        if (!isPlayingAd() && isInPlaybackState()) {
            currentPlayer?.selectTrack(1, rendition)
        } else {
            Logger.d(
                TAG2,
                "AudioTrack: player is not in playback state, but try to play audio with specified audio track when you call play()"
            )
        }
    }

    override fun addAnalyticsListener(analyticsListener: AnalyticsListener): Boolean {
        return analytics?.addListener(analyticsListener) ?: true
    }

    override fun removeAnalyticsListener(analyticsListener: AnalyticsListener): Boolean {
        return analytics?.removeListener(analyticsListener) ?: false
    }

    /**
     * A null track is ignored, and an id that is not in the media is logged and ignored.
     */
    override fun setTrack(multiTrack: MultiTrack?) {
        if (getMedia() == null) {
            Logger.e(
                TAG2,
                "multiTrack: media is null, check player state = $state",
                IllegalStateException("media is null")
            )
            return
        }
        if (this.multiTrack?.id == multiTrack?.id) return
        if (multiTrack == null) return
        val track = getMultiTracks().firstOrNull {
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

        currentPlayer?.selectTrack(3, track.id)
    }

    override fun setLiveLatencyMode(mode: LiveLatencyMode) {
        if (latencyMode == mode) return
        latencyMode = mode
        currentPlayer?.sendMessage("LIVE_LATENCY_CHANGED", mode)
    }

    override fun prepare(source: MediaSource, loader: MediaLoader?) {
        timestamps.clear()
        markCall("load", "loader = $loader session = $session")
        PrismPlayerEvent.Load(this, source).send()

        // The order matters. Listeners are detached first so the old player's events stop reaching
        // this object. prepareTransition then takes the old player out of corePlayer before
        // reset() would release it.
        detachListeners()
        prepareTransition()
        reset("load", true)
        NetworkMeter.reset()

        val activeSession = session
            ?: Player.config.sessionFactory?.create(source)
            ?: DefaultSession()
        // Session resolution falls back in order: the explicit session, then the configured
        // factory, then DefaultSession.
        session2 = activeSession
        this.source = source
        loader2 = (loader ?: activeSession.createLoader(this, source))
            ?: Player.config.defaultLoader

        // The first progress tick fires after 1 ms and then every PROGRESS_INTERVAL_MS on the main
        // thread.
        heartbeatDisposable += Observable.interval(
            1L,
            PROGRESS_INTERVAL_MS,
            TimeUnit.MILLISECONDS,
            AndroidSchedulers.mainThread()
        ).subscribe { heartbeat() }
        setState(Player.PlayerState.LOADING)

        loadMedia()
    }

    /**
     * reset() clears source, session and loader, so they are saved and restored around it. Reload
     * works only when all three are present.
     */
    override fun reloadStream(position: Long): Boolean {
        markCall(
            "reload",
            "source = $source loader = $loader2 activeSession = $session2 "
        )
        if (source != MediaSource.EMPTY && loader2 != null && session2 != null) {
            setStartPosition(position)
            detachListeners()
            val currentSource = source
            val activeSession = session2
            val loader = loader2
            reset("reload")
            source = currentSource
            session2 = activeSession
            loader2 = loader
            setState(Player.PlayerState.LOADING)
            loadMedia(reload = true)
            return true
        }
        return false
    }

    override fun setMetadataLoader(loader: MetadataLoader?) {
        metadataSource?.stop()
        metadataSource = loader
        val media = getMedia()
        if (sourceBound && loader != null && media != null) {
            loader.start(this, media, ::onMetadata)
        }
    }

    override fun setAdListener(adProvider: AdProvider?) {
        streamAdContainer = adProvider
        currentPlayer?.send(AdEvent("STREAM_AD_CONTAINER_CHANGED", adProvider))
    }

    /**
     * The provider can only be changed while no source is bound.
     */
    override fun setLiveProvider(provider: LiveProvider?) {
        if (sourceBound) {
            ErrorCode.Player.invalidState
                .toException(message = "`setLiveProvider` is not allowed on playback state")
                .report(this, TAG2)
            return
        }
        liveProvider2 = provider
    }

    /**
     * Live and replay media are never adjustable. For PD streams, speed is adjustable only without
     * DRM. Other protocols are adjustable unless UNKNOWN. The current stream is used, or else the
     * first stream of the first set.
     */
    override fun isPlaybackSpeedAdjustable(): Boolean {
        val media = getMedia() ?: return false
        if (media.isLive || media.isReplay) return false
        val stream = currentStream
        val adjustable: Boolean? = if (stream != null) {
            !(if (stream.protocol == StreamProtocol.PD) stream.drm != null else stream.protocol == StreamProtocol.UNKNOWN)
        } else {
            media.streamSets.firstOrNull()?.streams?.firstOrNull()?.let {
                !(if (it.protocol == StreamProtocol.PD) it.drm != null else it.protocol == StreamProtocol.UNKNOWN)
            }
        }
        return adjustable ?: false
    }

    override fun setTextTrack(textTrack: MediaText?) {
        if (getMedia() == null) {
            Logger.e(
                TAG2,
                "textTrack: media is null, check player state = $state",
                IllegalStateException("media is null")
            )
            return
        }
        // Clearing the text track disables track type 2 instead of selecting nothing.
        if (textTrack == null) {
            if (this.textTrack != null) {
                this.textTrack = null
                notifyListeners { onTextTrackChanged(null) }
            }
            if (!isPlayingAd() && isInPlaybackState()) setTrackDisabled(2, true)
            return
        }
        if (this.textTrack?.id == textTrack.id) return
        val track = getTextTracks().firstOrNull {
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
        notifyListeners { onTextTrackChanged(textTrack) }

        if (!isPlayingAd() && (isInPlaybackState() || state == Player.PlayerState.INITIAL_BUFFERING)) {
            if (isTrackDisabled(2)) setTrackDisabled(2, false)
            currentPlayer?.selectTrack(2, track.id)
        }
    }

    /**
     * The given snapshot takes precedence. The stored one is cleared in every case.
     */
    override fun restore(snapshot: PlayerSnapshot?): Boolean {
        val target = snapshot ?: this.snapshot
        markCall("restore", "state = $state, snapshot = $target")
        this.snapshot = null
        if (target == null) return false

        val result = if (target.playWhenReady) {
            play()
        } else {
            pause()
            false
        }
        sendMessage("RESTORED", target)
        return result
    }

    /**
     * These names are handled here and not forwarded. "PLAYER_FACTORY" is stored and still
     * forwarded to the player.
     */
    override fun sendMessage(name: String, value: Any?, force: Boolean) {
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
        currentPlayer?.sendMessage(name, value, force)
    }

    override fun getPlaybackSpeed(): Float {
        if (!isPlayingAd() && isPlaybackSpeedAdjustable()) {
            return playbackSpeed
        }
        return 1.0f
    }

    override fun onStateChanged(state: Player.PlayerState, previousState: Player.PlayerState) {
        val media = getMedia()
        Logger.d(TAG2, "PrismPlayer.state changed : $state <- $previousState")
        if (state == Player.PlayerState.LOADED && media != null) {
            session2?.onLoaded(this, media)
        }
        heartbeat(state == Player.PlayerState.FINISHED)
        analytics?.onStateChanged(previousState, state)
        notifyListeners { onStateChanged(state) }
        when (state) {
            Player.PlayerState.LOADED -> {
                val now = elapsedNanos()
                notifyListeners { onLoaded() }
                // The time is taken before onLoaded is dispatched. If a listener calls play()
                // inside onLoaded, the "play" timestamp ends up later than now, and play() has
                // already prepared the player from LOADED. This flag lets prepareAfterLoaded skip
                // a second prepare.
                prepareAfterLoaded(timestampOf("play") > now)
            }

            Player.PlayerState.INITIAL_BUFFERING, Player.PlayerState.BUFFERING -> {
                if (!bufferedOnce) {
                    bufferedOnce = true
                    if (!isPlayingAd()) {
                        renderedFirstFrame = true
                    }
                    notifyListeners { onBufferingStarted() }
                }
            }

            Player.PlayerState.ERROR -> {
                val exception = getException()
                if (exception != null) {
                    // An error that leaves LOADING or LOADED counts as a load error. The session
                    // gets onLoadError before the general onError.
                    val isLoadError = when (previousState) {
                        Player.PlayerState.LOADING, Player.PlayerState.LOADED -> true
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
     * A speed of 1.0 is accepted silently even when speed cannot be adjusted. Other values are
     * only logged.
     */
    override fun setPlaybackSpeed(speed: Float) {
        val error = when {
            isPlayingAd() -> IllegalStateException("Cannot adjust playback speed of advertise")
            !isPlaybackSpeedAdjustable() -> IllegalStateException("Playback speed of current media is not adjustable")
            else -> null
        }
        if (error != null) {
            if (speed == 1.0f) {
                playbackSpeed = speed
            } else {
                Logger.w(TAG2, "setPlaybackSpeed: ${error.message}", error)
            }
            return
        }
        playbackSpeed = speed
        currentPlayer?.setPlaybackSpeed(speed)
        notifyListeners { onPlaybackSpeedChanged(speed) }
    }

    override fun setVolume(volume: Float) {
        // The volume is clamped to 0..1, so 1.5 becomes 1.0.
        val actualVolume = volume.coerceIn(0f, 1f)
        this.volume = actualVolume
        currentPlayer?.setVolume(actualVolume)
        analytics?.onVolumeChanged(actualVolume)
    }

    override fun error(cause: Throwable) {
        markCall("error", "state = $state")
        if (state != Player.PlayerState.ERROR) {
            // stopInternal keeps the current state rather than changing it, so the following ERROR
            // transition reports the real previous state. onStateChanged uses that state to decide
            // whether this was a load error.
            stopInternal(true, state)
            onPlayerError(cause)
        }
    }

    /**
     * The result is -1 outside the playback state, and 0 when there is no player.
     */
    override fun getDuration(): Long {
        return if (isInPlaybackState()) currentPlayer?.getDuration() ?: 0L else -1L
    }

    override fun getSource(): MediaSource? {
        return if (source == MediaSource.EMPTY) null else source
    }

    override fun setAdDisplayContainer(container: AdDisplayContainer?) {
        adContainer = container

        currentPlayer?.send(AdEvent("AD_CONTAINER_CHANGED", container))
    }

    override fun setPlaybackParams(params: PlaybackParams?) {
        val old = playbackParams
        playbackParams = params
        if (old != params) {
            onPlaybackParamsChanged(params, old)
        }
    }

    override fun setQuality(videoTrack: VideoTrack2?) {
        if (this.videoTrack?.id == videoTrack?.id) return
        this.videoTrack = videoTrack

        val rendition = if (videoTrack != null) {
            getLiveProvider()?.setQuality(videoTrack.quality)
            if (state != Player.PlayerState.LOADING) {
                notifyListeners { onVideoTrackChanged(videoTrack) }
                notifyListeners { onVideoQualityChanged(videoTrack.toVideoQuality()) }
            }
            val streamSets = getMedia()?.streamSets ?: return
            val streamVideoTrack = streamSets.findStream {
                it.id == videoTrack.id
            } ?: return
            streamVideoTrack.id
        } else null

        if (!isPlayingAd() && isInPlaybackState()) {
            currentPlayer?.selectTrack(0, rendition)
        } else {
            Logger.d(
                TAG2,
                "videoTrack: player is not in playback state, but try to play video with specified video quality when you call play()"
            )
        }
    }

    override fun setAdListener(listener: AdPlaybackListener?) {
        adRenderSetting = listener
        if (listener != null) {
            currentPlayer?.send(AdEvent("AD_RENDER_SETTING_CHANGED", listener))
        }
    }

    override fun pause() {
        markCall("pause", "state = $state")

        setPlayWhenReadyInternal(false)
        currentPlayer?.setPlayWhenReady(false)

        if (isTransitioning) {
            cancelTransition()
        }
    }

    /**
     * released makes any later loadMedia report an error. reset runs before the disposables are
     * disposed.
     */
    override fun release() {
        markCall("release", "state = $state")
        released = true

        reset("release")
        PlayerPool.unregister(this)
        PrismPlayerEvent.Released(this).send()
        loadDisposable.dispose()
        setEventTracker(null)

        analytics?.release()
        analytics = null
        lifecycleDisposable.dispose()
        CastManager.removeEventListener(castListener)
        timestamps.clear()
    }

    override fun getCurrentPosition(): Long {
        return if (isInPlaybackState()) currentPlayer?.getCurrentPosition() ?: 0L else -1L
    }

    override fun stop() {
        markCall("stop", "state = $state")

        reset("stop")
        timestamps.clear()
    }

    override fun setAudioEffects(audioEffects: Set<AudioEffect>?) {
        this.audioEffects = audioEffects
        currentPlayer?.setAudioEffects(audioEffects)
    }

    override fun setTrackDisabled(trackType: Int, disabled: Boolean) {
        trackDisabledMap[trackType] = disabled
        currentPlayer?.setTrackDisabled(trackType, disabled)
    }

    override fun seekTo(position: Long): Boolean {
        markCall("seekTo", "position = $position")
        return seekInternal(position)
    }

    /**
     * During buffering, play() acts only if playWhenReady was previously false.
     */
    override fun play(): Boolean {
        markCall("play", "state = $state")

        val isPlayWhenReadyChanged = !getPlayWhenReady()
        setPlayWhenReadyInternal(true)
        return when (state) {
            Player.PlayerState.LOADED -> prepareInternal("play")

            Player.PlayerState.PAUSED, Player.PlayerState.FINISHED -> playInternal()

            Player.PlayerState.INITIAL_BUFFERING, Player.PlayerState.BUFFERING ->
                if (isPlayWhenReadyChanged) playInternal() else false

            else -> false
        }
    }

    /**
     * Only one snapshot is held at a time. A second suspend returns null until restore() consumes
     * it.
     */
    override fun suspend(): PlayerSnapshot? {
        markCall("suspend", "state = $state, snapshot = $snapshot")
        if (snapshot != null) return null

        snapshot = PlayerSnapshot(state, getPlayWhenReady())
        pause()
        sendMessage("SUSPENDED", snapshot)
        return snapshot
    }

    private val selectedTrack
        get() = getVideoTrack() ?: audioTrack

    private val currentStream
        get() = currentPlayer?.getCurrentStream()

    /**
     * Long.MIN_VALUE is used for a tag that was never marked, so it loses every comparison. For
     * example, with no "play" recorded, a "pause" after "load" is enough in prepareAfterLoaded.
     */
    private fun timestampOf(tag: String): Long {
        return timestamps[tag] ?: Long.MIN_VALUE
    }

    private fun elapsedNanos(): Long {
        return SystemClock.elapsedRealtimeNanos()
    }

    /**
     * The surface currently set on the player takes precedence over the stored view surface.
     */
    private val viewSurface0: Surface?
        get() = currentPlayer?.getSurface()
            ?: viewSurface

    private val isTransitioning: Boolean
        get() = transition != null

    private fun attachAnalyticsListener(player: PlayerControls) {
        player.setAnalyticsEventListener { event ->
            analytics?.onAnalyticsEvent(event)
        }
    }

    private fun attachEventListener(player: PlayerControls) {
        player.setEventListener { event ->
            when (event) {
                is PlayerEvent.StateChanged -> onStateChanged(event.state)

                is PlayerEvent.VideoSizeChanged -> notifyListeners {
                    onVideoSizeChanged(event.width, event.height)
                }

                is PlayerEvent.RenderedFirstFrame -> onRenderedFirstFrame()

                is PlayerEvent.BandwidthEstimated -> notifyListeners {
                    onBandwidthEstimated(event.bitrate)
                }

                is PlayerEvent.Metadata -> {
                    for (m in event.metadata) {
                        metadataList.addOrReplace(m)
                    }
                    notifyListeners { onMetadataChanged(event.metadata) }
                }

                is PlayerEvent.SeekStarted -> {
                    val notify = seekPending
                    notifyListeners { onSeekStarted(event.position, notify) }
                    notifyListeners { onSeekPositionChanged(event.position, notify) }
                }

                is PlayerEvent.TimelineChanged -> {
                    analytics?.onTimelineChanged()
                    notifyListeners { onTimelineChanged(this@PrismPlayerImpl.isPlayingAd()) }
                    PrismPlayerEvent.TimelineChanged(this, event.timeline, event.reason)
                }

                is PlayerEvent.LoadingChanged -> notifyListeners {
                    onLoadingChanged(event.isLoading)
                }

                is PlayerEvent.SeekFinished -> {
                    val notify = seekPending
                    seekPending = false
                    notifyListeners { onSeekFinished(event.position, notify) }
                }

                is PlayerEvent.AudioSessionIdChanged -> notifyListeners {
                    onAudioSessionIdChanged(event.audioSessionId)
                }

                is PlayerEvent.Error -> onPlayerError(event.cause)

                is PlayerEvent.StreamReset -> {
                    cancelTransition()
                    getLiveProvider()?.update()
                    analytics?.onStreamReset(event)
                }

                is PlayerEvent.InvalidateSurface -> sendEvent("INVALIDATE_SURFACE")

                is PlayerEvent.DroppedFrames -> notifyListeners {
                    onDroppedVideoFrames(event.count)
                }

                is PlayerEvent.CueTextChanged -> notifyListeners {
                    onCueText(event.text)
                }

                is PlayerEvent.LiveLatencyChanged -> notifyListeners {
                    onLiveLatencyChanged(event.latency)
                }

                is PlayerEvent.DebugEvent -> Unit
            }
        }
    }

    override fun isTrackDisabled(trackType: Int): Boolean {
        return trackDisabledMap[trackType] ?: false
    }

    override fun getAnalytics(): PlayerAnalytics {
        return analytics ?: PlayerAnalytics.empty
    }

    override fun setAudioProcessors(audioProcessors: Array<AudioProcessor.Factory>?) {
        this.audioProcessors = audioProcessors
    }

    override fun getAudioTrack(): AudioTrack? {
        return audioTrack
    }

    override fun getLiveProvider(): LiveProvider? {
        return liveProvider2
    }

    /**
     * A width of 0 is reported as null.
     */
    override fun getVideoWidth(): Int? {
        return currentPlayer?.getVideoWidth()?.takeIf { it != 0 }
    }

    override fun getAudioEffects(): Set<AudioEffect>? {
        return audioEffects ?: currentPlayer?.getAudioEffects()
    }

    override fun getLivePosition(): Long {
        return currentPlayer?.getLivePosition()?.takeIf { it > 0L } ?: 0L
    }

    override fun getMultiTrack(): MultiTrack? {
        return multiTrack
    }

    override fun getVideoHeight(): Int? {
        return currentPlayer?.getVideoHeight()?.takeIf { it != 0 }
    }

    override fun getAdPlaybackListener(): AdPlaybackListener? {
        return adRenderSetting
    }

    override fun getMetadataLoader(): MetadataLoader? {
        return metadataSource
    }

    override fun getAudioTrackGroups(): List<VideoTrackGroup<AudioTrack>> {
        return audioQualityGroups
    }

    override fun getAdProvider(): AdProvider? {
        return streamAdContainer
    }

    override fun getPlaybackParams(): PlaybackParams? {
        return playbackParams
    }

    override fun getVideoTrackGroups(): List<VideoTrackGroup<VideoTrack2>> {
        return videoQualityGroups
    }

    override fun getCastDevice(): CastProvider.CastDevice? {
        return castSessionRef?.get()
    }

    override fun getVolume(): Float {
        return volume
    }

    override fun isPlayingAd(): Boolean {
        return currentPlayer?.isPlayingAd() ?: false
    }

    override fun getFeatures(): Set<PlayerFeature>? {
        return features
    }

    override fun setVideoQuality(quality: VideoQuality?) {
        setQuality(quality)
    }

    override fun getAudioProcessors(): Array<AudioProcessor.Factory>? {
        return audioProcessors
    }

    override fun getTextTrack(): MediaText? {
        return textTrack
    }

    /**
     * While video is disabled, the hidden surface is returned so that a new player can still be
     * given it.
     */
    override fun getSurface(): Surface? {
        return viewSurface0 ?: hiddenSurface ?: surfaceHolder
    }

    override fun getTimeShift(): Long {
        return currentPlayer?.getTimeShift()?.takeIf { it > 0L } ?: 0L
    }

    override fun getAdInfo(): AdInfo? {
        return if (state == Player.PlayerState.FINISHED) null else
            currentPlayer?.getExtra("PLAYER.EXTRA.AD_INFO") as? AdInfo
    }

    override fun getMedia(): Media? {
        return media
    }

    override fun getPlayWhenReady(): Boolean {
        return playWhenReady
    }

    override fun getBufferedPosition(): Long {
        return currentPlayer?.getBufferedPosition() ?: 0L
    }

    override fun getContentDuration(): Long {
        return currentPlayer?.getContentDuration() ?: 0L
    }

    override fun getContentPosition(): Long {
        return currentPlayer?.getContentPosition() ?: 0L
    }

    override fun isPlayingContent(): Boolean {
        return renderedFirstFrame
    }

    override fun getVideoTrack(): VideoTrack2? {
        return videoTrack
    }

    override fun toString(): String {
        return PrismPlayerImpl::class.java.simpleName + "@" + hashCode()
    }

    override fun getMetadata(): List<MetadataEntry> {
        return metadataList
    }

    override fun getAdDisplayContainer(): AdDisplayContainer? {
        return adContainer
    }

    override fun getVideoQuality(): VideoQuality? {
        return videoTrack?.toVideoQuality()
    }

    override fun getLiveLatencyMode(): LiveLatencyMode {
        return latencyMode
    }
}
