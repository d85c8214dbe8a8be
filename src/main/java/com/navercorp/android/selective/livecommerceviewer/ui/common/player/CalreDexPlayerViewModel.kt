/*
 * Bridges Prism player callbacks to the live viewer page. It implements the player, player-event,
 * analytics and PiP listener interfaces, forwards player state into the shared controller, and
 * republishes derived values as LiveData for the views. Video sizes are cached (the controller's
 * sizeRange, and lastVideoSize) and passed through calcFitSize and calcScale into playerSize,
 * fitSize, currentScale and lastScale. PiP and background changes later recompute those values
 * from the cached sizes. Request parameters for start time, resolution and latency are applied in
 * onLoaded and then removed from requestInfo, so each applies once. The isSeeking flag is set by
 * seeks and double taps and cleared on PLAYING or PAUSED; while it is set, BUFFERING does not show
 * loading.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common.player

import analytics.AnalyticsEvent
import android.os.Build
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.distinctUntilChanged
import com.naver.prismplayer.MediaText
import com.naver.prismplayer.analytics.AnalyticsListener
import com.naver.prismplayer.analytics.EventSnippet
import com.naver.prismplayer.player.LiveLatencyMode
import com.naver.prismplayer.player.PlayerError
import com.naver.prismplayer.player.PlayerListener
import com.naver.prismplayer.player.PrismPlayerApi
import com.naver.prismplayer.player.quality.Quality
import com.naver.prismplayer.player.quality.VideoTrack
import com.naver.prismplayer.ui.component.DoubleTapAction
import com.naver.prismplayer.ui.listener.PlayerEventListener
import com.naver.prismplayer.utils.checkDolbyVisionSupport
import com.navercorp.android.selective.livecommerceviewer.data.common.model.ToastMessage
import com.navercorp.android.selective.livecommerceviewer.prismplayer.PlaybackSpeed
import com.navercorp.android.selective.livecommerceviewer.prismplayer.PlaybackSpeedOptions
import com.navercorp.android.selective.livecommerceviewer.prismplayer.CalreDexPlayerStateCache
import com.navercorp.android.selective.livecommerceviewer.prismplayer.CalreDexPrismPlayerManager
import com.navercorp.android.selective.livecommerceviewer.prismplayer.getAspectRatio
import com.navercorp.android.selective.livecommerceviewer.prismplayer.getFitScaleMode
import com.navercorp.android.selective.livecommerceviewer.prismplayer.isDolbyVisionQuality
import com.navercorp.android.selective.livecommerceviewer.prismplayer.pip.manager.PipEventListener
import com.navercorp.android.selective.livecommerceviewer.tools.ClickLogger
import com.navercorp.android.selective.livecommerceviewer.tools.extension.dpToPx
import com.navercorp.android.selective.livecommerceviewer.tools.extension.isValid
import com.navercorp.android.selective.livecommerceviewer.tools.extension.secondsToMillis
import com.navercorp.android.selective.livecommerceviewer.tools.utils.ResourceUtils
import com.navercorp.android.selective.livecommerceviewer.tools.utils.ScreenMetrics
import com.navercorp.android.selective.livecommerceviewer.ui.common.base.BaseLiveViewerController
import com.navercorp.android.selective.livecommerceviewer.ui.common.base.CalreDexBaseViewModel
import logging.DebugLogger
import logging.Logger
import resources.ChatStrings

/**
 * dataStore is returned as shoppingViewModel, so every shoppingViewModel call below writes into
 * that shared controller rather than into this class.
 */
class CalreDexPlayerViewModel(
    private val dataStore: BaseLiveViewerController,
) : CalreDexBaseViewModel(),
    PlayerListener,
    PlayerEventListener,
    AnalyticsListener,
    PipEventListener {
    companion object {
        private val TAG = CalreDexPlayerViewModel::class.java.simpleName
        /**
         * Fraction of the orientation width that calcScale negates for wide videos. For example, a
         * width of 1080 gives -(1080 × 0.1206) ≈ -130.25.
         */
        private const val DOLBY_SCALE_FACTOR = 0.1206f
        /**
         * Jump size for seekBackward and seekForward: from a position of 25,000 ms they request
         * 15,000 or 35,000.
         */
        private const val SEEK_STEP_MS = 10000L
    }

    override val shoppingViewModel: BaseLiveViewerController
        get() = dataStore

    val liveEnabled = shoppingViewModel.liveStateLive

    /** The live's latency mode, as the player last reported it (the live overlay's real-time switch shows in reduced latency). */
    val realTimeState: LiveData<LiveLatencyMode> get() = commandLive

    /**
     * Fit mode from calcFitSize for sizes reported to this class's own onVideoSizeChanged. It is
     * null when a dimension is zero or unknown, and distinctUntilChanged drops repeats.
     */
    private val mutablePlayerSize = MutableLiveData<Int?>()
    val playerSize = mutablePlayerSize.distinctUntilChanged()

    /**
     * calcScale result for the same sizes as playerSize. It is 0 unless the video is wide and
     * neither controlsVisible nor busy holds.
     */
    private val mutableCurrentScale = MutableLiveData<Float>()
    val currentScale = mutableCurrentScale.distinctUntilChanged()

    /**
     * Same computation as playerSize, but fed by the separate playerListener's sizes through
     * lastVideoSize.
     */
    private val mutableFitSize = MutableLiveData<Int?>()
    val fitSize = mutableFitSize.distinctUntilChanged()

    /**
     * calcScale result for lastVideoSize, the counterpart of currentScale.
     */
    private val mutableLastScale = MutableLiveData<Float>()
    val lastScale = mutableLastScale.distinctUntilChanged()

    /**
     * Pixel size chosen by updateFrameSize: 120×80 dp for a wide video, 100×150 dp otherwise.
     */
    private val mutableFrameSize = MutableLiveData<Pair<Int, Int>>()
    val frameSize = mutableFrameSize.distinctUntilChanged()

    /**
     * Fired only when a short clip reaches FINISHED.
     */
    private val mutableFinishEvent = MutableLiveData<Unit>()
    val finishEvent: LiveData<Unit> = mutableFinishEvent

    /**
     * Recomputed through bindWideDisplayObservers, never set by callbacks directly.
     */
    private val mutableWideDisplay = MediatorLiveData<Boolean>()
    val wideDisplay = mutableWideDisplay.distinctUntilChanged()

    private val mutableDolbyActive = MediatorLiveData<Boolean>()
    val dolbyActive = mutableDolbyActive.distinctUntilChanged()

    private val mutableSideLayout = MediatorLiveData<Boolean>()
    val sideLayout = mutableSideLayout.distinctUntilChanged()

    /**
     * Hands the player's permission callback to an observer, which decides when to run it; this
     * class never invokes it.
     */
    private val mutablePermissionCheck = MutableLiveData<() -> Unit>()
    val permissionCheck: LiveData<() -> Unit> = mutablePermissionCheck

    /**
     * startEvent, switchEvent, seekPosition, resetEvent and tapEvent skip distinctUntilChanged, so
     * setting the same value again still notifies observers.
     */
    private val mutableStartEvent = MutableLiveData<Unit>()
    val startEvent: LiveData<Unit> = mutableStartEvent

    private val mutableSwitchEvent = MutableLiveData<Unit>()
    val switchEvent: LiveData<Unit> = mutableSwitchEvent

    private val mutableSeekPosition = MutableLiveData<Long>()
    val seekPosition: LiveData<Long> = mutableSeekPosition

    /**
     * Set only by cycleSpeed. speedSelection is separate: it follows the speed the player reports
     * and resets to SPEED_100 when readiness drops.
     */
    private val mutableSpeed = MutableLiveData<PlaybackSpeed>()
    val speed: LiveData<PlaybackSpeed> = mutableSpeed

    private val mutableSpeedSelection = MutableLiveData<PlaybackSpeed>()
    val speedSelection = mutableSpeedSelection.distinctUntilChanged()

    private val mutableReset = MutableLiveData<Unit>()
    val resetEvent: LiveData<Unit> = mutableReset

    private val mutableTapEvent = MutableLiveData<Unit>()
    val tapEvent: LiveData<Unit> = mutableTapEvent

    private val mutableLoading = MutableLiveData<Boolean>()
    val loading = mutableLoading.distinctUntilChanged()

    /**
     * Set once from the request's resolution parameter in applyResolution.
     */
    private val mutableResolution = MutableLiveData<Int?>()
    val resolution: LiveData<Int?> = mutableResolution

    /**
     * Signals once that the request asked for low latency on a live.
     */
    private val mutableLatencyLow = MutableLiveData<Unit>()
    val latencyLow: LiveData<Unit> = mutableLatencyLow

    /**
     * Posted only when the separate playerListener renders its first frame, and observed only by
     * the side-layout mediator.
     */
    private val mutableRefresh = MutableLiveData<Unit>()

    /** The screen's orientation (true: landscape), as the page last told it. */
    private val mutableLandscape = MutableLiveData<Boolean>()
    val screenOrientationChanged = mutableLandscape.distinctUntilChanged()

    /**
     * A value never set (null) counts as portrait.
     */
    fun isLandscape(): Boolean = mutableLandscape.value == true

    /** The page is in the OS PiP window. */
    private val mutableInPipMode = MutableLiveData<Boolean>()
    val isInPipMode = mutableInPipMode.distinctUntilChanged()

    /** The page's player plays in the in-app PiP window. */
    private val mutablePopupPlayerMode = MutableLiveData<Boolean>()
    val isPopupPlayerMode = mutablePopupPlayerMode.distinctUntilChanged()

    /** The video is pinched larger than the screen (the video controller tells it). */
    var videoZoomed = false
        private set

    fun setZoomed(isZoomed: Boolean) {
        videoZoomed = isZoomed
    }

    /** The in-app PiP window takes the page's player: no standby video plays in the page then. */
    fun isStandbyPlayerDisabled(): Boolean = mutablePopupPlayerMode.value == true

    /**
     * Suppresses the loading indicator for BUFFERING in onStateChanged until PLAYING or PAUSED
     * arrives.
     */
    private var isSeeking = false

    /**
     * Last size reported to playerListener. It is cleared when readiness drops, so PiP and
     * background handlers only recompute from a current size.
     */
    private var lastVideoSize: Pair<Int, Int>? = null

    /**
     * Created on first access of playerListener. Sizes reported to it feed fitSize and lastScale,
     * not playerSize and currentScale as this class's own onVideoSizeChanged does.
     */
    private val listenerHolder =
        lazy {
            object : PlayerListener {
                override fun onVideoSizeChanged(
                    width: Int,
                    height: Int,
                    rotation: Int,
                    pixelRatio: Float,
                ) {
                    lastVideoSize = width to height
                    postFitSize(width, height)
                    postLastScale(width, height)
                }

                override fun onRenderedFirstFrame() {
                    // Makes the side-layout mediator re-evaluate busy once frames appear.
                    postRefresh2()
                }
            }
        }
    /**
     * The lazy holder returns the same listener instance on every access.
     */
    val playerListener get() = listenerHolder.value

    /**
     * Mediator sources are registered once, at construction. Each recomputes from pageActiveLive,
     * hiddenLive or the refresh signal whenever they change.
     */
    init {
        bindDolbyObservers()
        bindWideDisplayObservers()
        bindSideLayoutObservers()
    }

    /**
     * Marks seeking so the BUFFERING after a double-tap jump does not show loading.
     */
    override fun onDoubleTapAction(
        doubleTapAction: DoubleTapAction,
        value: Float,
    ) {
        ClickLogger.logClick(
            AnalyticsEvent.LIVE_LIVE_DOUBLE_TAB,
            null,
            AnalyticsEvent.LIVE_LIVE_REPLAY_DOUBLE_TAB,
            null,
        )
        setSeeking(true)
    }

    /**
     * Only stores the callback for permissionCheck observers.
     */
    override fun requestPermission(checkPermission: () -> Unit) {
        mutablePermissionCheck.value = checkPermission
    }

    /**
     * Marks seeking and sets the controller's completed flag, which onSeekFinished sets back to
     * false after a user seek.
     */
    override fun onEventStarted() {
        setSeeking(true)
        shoppingViewModel.setCompleted(true)
    }

    /**
     * Refreshes only the two scale values from cached sizes, while onInBackgroundChanged also
     * refreshes playerSize and fitSize.
     */
    override fun onPipStarted() {
        shoppingViewModel.setAudioState(true, true)
        shoppingViewModel.sizeRange?.let { postCurrentScale(it.first, it.second) }
        lastVideoSize?.let { postLastScale(it.first, it.second) }
    }

    override fun onOsPipSuccess() {
        shoppingViewModel.setAutoPlay(true)
    }

    /**
     * Autoplay is switched off only when leaving OS PiP; entering keeps whatever onOsPipSuccess
     * set.
     */
    override fun onOsPipModeChanged(enabled: Boolean) {
        mutableInPipMode.value = enabled
        shoppingViewModel.setReady(enabled)
        if (!enabled) shoppingViewModel.setAutoPlay(false)
        shoppingViewModel.sizeRange?.let { postCurrentScale(it.first, it.second) }
        lastVideoSize?.let { postLastScale(it.first, it.second) }
    }

    /**
     * The scales are recomputed from cached sizes on background changes, because controlsVisible
     * and busy may differ now even though the video size has not changed.
     */
    override fun onInBackgroundChanged(inBackground: Boolean) {
        shoppingViewModel.sizeRange?.let { (w, h) ->
            postPlayerSize(w, h)
            postCurrentScale(w, h)
        }
        lastVideoSize?.let { (w, h) ->
            postFitSize(w, h)
            postLastScale(w, h)
        }
    }

    /**
     * Ignored outside replays. With n speeds, the last ordinal (n-1) steps to (n-1+1) % n = 0, the
     * first speed. The result goes to speed, not speedSelection.
     */
    fun cycleSpeed(current: PlaybackSpeed) {
        if (!requestInfo.isReplay) return
        ClickLogger.logClick(AnalyticsEvent.LIVE_LIVE_REPLAY_SPEED_BT)
        // Steps to the next speed in PlaybackSpeedOptions.getSpeeds() and wraps around at the end. The
        // index comes from the enum ordinal, so the enum order and the SPEEDS order must match.
        val idx = (current.ordinal + 1) % PlaybackSpeedOptions.getSpeeds().size
        updateSpeed(PlaybackSpeedOptions.getSpeeds()[idx])
    }

    /**
     * For replays, startEvent fires on every state change, not only the first.
     */
    override fun onPlayerStateChanged2(state: PrismPlayerApi.PlayerState) {
        shoppingViewModel.apply {
            setPlayerState(state)
            setAudioState(false, true)
            if (state in CalreDexPrismPlayerManager.bufferingStates()) setBuffering(true)
            if (requestInfo.isReplay) postStart()
        }
    }

    /**
     * The start position is requested before resolution and latency are applied, and resetEvent
     * fires last. Each helper removes its request parameter, so a later onLoaded does not reapply
     * it.
     */
    override fun onLoaded() {
        restorePlaybackPosition()
        applyResolution()
        applyLowLatencyMode()
        postReset()
    }

    /**
     * Ignored while the state is null or IDLE. A speed matching no PlaybackSpeed leaves
     * speedSelection at its previous value.
     */
    override fun onPlaybackSpeedChanged(playbackSpeed: Int) {
        val state = playbackStateLiveData.value
        Logger.log(TAG, "$TAG > onPlaybackSpeedChanged > playbackSpeed:$playbackSpeed state:$state")
        if (state != null &&
            state != PrismPlayerApi.PlayerState.IDLE
        ) {
            val found = PlaybackSpeed.values().firstOrNull { s -> s.speed == playbackSpeed }
            if (found != null) postSpeedSelection(found)
        }
    }

    /**
     * Only logs: one set of events when the PiP window becomes visible, another when it closes.
     */
    override fun onPipVisibilityChanged(visible: Boolean) {
        if (visible) {
            ClickLogger.logClick(
                AnalyticsEvent.LIVE_LIVE_PIP_ALL_CHANGE,
                null,
                AnalyticsEvent.LIVE_LIVE_REPLAY_PIP_ALL_CHANGE,
                AnalyticsEvent.LIVE_SHORT_CLIP_PIP_ALL_CHANGE,
            )
        } else{
            ClickLogger.logClick(
                AnalyticsEvent.LIVE_LIVE_PIP_FULL_VIEW_RT,
                null,
                AnalyticsEvent.LIVE_LIVE_REPLAY_PIP_FULL_VIEW_RT,
                AnalyticsEvent.LIVE_SHORT_CLIP_PIP_FULL_VIEW_RT,
            )
        }

    }

    /**
     * The size is stored in the controller as sizeRange so that onPipStarted, onOsPipModeChanged
     * and onInBackgroundChanged can recompute later.
     */
    override fun onVideoSizeChanged(
        width: Int,
        height: Int,
        rotation: Int,
        pixelRatio: Float,
    ) {
        shoppingViewModel.setSizeRange(width to height)
        postPlayerSize(width, height)
        postCurrentScale(width, height)
        updateFrameSize(width, height)
    }

    /**
     * Live streams get no startEvent here, while short clips and replays do. Buffering is set to
     * true in every case.
     */
    override fun onRenderedFirstFrame() {
        requestInfo.let { info ->
            if (info.isShortClip ||
                info.isReplay
            ) {
                postStart()
            }
        }
        shoppingViewModel.setBuffering(true)
    }

    override fun onProgress(
        position: Long,
        bufferedPosition: Long,
        duration: Long,
    ) {
        shoppingViewModel.seekTo(position)
    }

    /**
     * INITIAL_BUFFERING and LOADING always show loading. For example, after seekForward sets
     * isSeeking, BUFFERING leaves loading as it was until PLAYING or PAUSED clears both.
     */
    override fun onStateChanged(state: PrismPlayerApi.PlayerState) {
        shoppingViewModel.setPlayerState(state)
        when (state) {
            PrismPlayerApi.PlayerState.INITIAL_BUFFERING,
            PrismPlayerApi.PlayerState.LOADING,
            -> postLoading(true)
            PrismPlayerApi.PlayerState.BUFFERING -> if (!isSeeking) postLoading(true)
            PrismPlayerApi.PlayerState.PLAYING -> {
                setSeeking(false); postLoading(false)
            }
            PrismPlayerApi.PlayerState.PAUSED -> {
                setSeeking(false); postLoading(false)
            }
            PrismPlayerApi.PlayerState.FINISHED -> {
                // FINISHED on a live or replay posts nothing.
                if (requestInfo.isShortClip) mutableFinishEvent.value = Unit
            }
            else -> { /* no-op */ }
        }
    }

    /**
     * Only live pages emit switchEvent.
     */
    fun onSwitchClick() {
        if (!requestInfo.isLive) return
        ClickLogger.logClick(AnalyticsEvent.LIVE_LIVE_SWITCH)
        mutableSwitchEvent.value = Unit
    }

    override fun onSeekFinished(
        position: Long,
        isSeekByUser: Boolean,
    ) {
        // Seeks the player makes itself are neither logged nor allowed to reset completed.
        if (!isSeekByUser) return
        ClickLogger.logClick(
            AnalyticsEvent.LIVE_LIVE_SEEKING_BAR,
            null,
            AnalyticsEvent.LIVE_LIVE_REPLAY_SEEKING_BAR,
            null,
        )
        shoppingViewModel.setCompleted(false)
    }

    /**
     * Kotlin requires an override when more than one supertype supplies this method; this one uses
     * the PlayerEventListener version.
     */
    override fun onLoadingChanged(loading: Boolean) = super<PlayerEventListener>.onLoadingChanged(loading)

    override fun onReleased() {
        postLoading(false)
    }

   /**
    * On losing readiness, audio, hidden, the cached player state for this viewerId, speed
    * selection and lastVideoSize are all reset.
    */
   override fun onReadyChanged(ready: Boolean) {
       super.onReadyChanged(ready)
        if (!ready) {
            shoppingViewModel.setAudioState(false, false)
            shoppingViewModel.setHidden(false)
            CalreDexPlayerStateCache.removeAll(requestInfo.viewerId)
            postSpeedSelection(PlaybackSpeed.SPEED_100)
            lastVideoSize = null
        }
    }

    /**
     * Only logs. The current controller state picks pause events when it is PLAYING and the
     * short-clip play event otherwise.
     */
    fun onPauseClick() {
        if (shoppingViewModel.playerStateLive.value == PrismPlayerApi.PlayerState.PLAYING) {
            ClickLogger.logClick(
                AnalyticsEvent.LIVE_LIVE_PAUSE,
                null,
                AnalyticsEvent.LIVE_LIVE_REPLAY_PAUSE,
                AnalyticsEvent.LIVE_SHORT_CLIP_PAUSE,
            )
        } else {
            ClickLogger.logClick(
                null,
                null,
                null,
                AnalyticsEvent.LIVE_SHORT_CLIP_PLAY,
            )
        }
    }

    fun postTapEvent() {
        mutableTapEvent.value = Unit
    }

    /**
     * A toast is queued only on entering LOW_LATENCY; other modes are just forwarded.
     */
    override fun onLiveLatencyChanged(
        liveLatencyMode: LiveLatencyMode,
        hint: String,
    ) {
        shoppingViewModel.setCommand(liveLatencyMode)
        if (liveLatencyMode == LiveLatencyMode.LOW_LATENCY) {
            applyCommand(
                ToastMessage(
                    message = ResourceUtils.getString(ChatStrings.StringResIds.lowLatencyMessage),
                    type = ChatStrings.ToastTypes.lowLatency,
                ),
            )
        }
    }

    /**
     * The orientation is always recorded; the controller's setActive runs only while liveEnded is
     * true.
     */
    fun handleConfigurationChange(isLandscape: Boolean) {
        mutableLandscape.value = isLandscape
        if (!liveEnded) return
        DebugLogger.log(
            TAG,
            "$TAG > onConfigurationChanged > viewerId:${shoppingViewModel.requestInfo.viewerId} > isLandscape:$isLandscape",
        )
        shoppingViewModel.setActive(isLandscape)
    }

    /**
     * Replays only. The target is the given position minus SEEK_STEP_MS; the player is left to act
     * on seekPosition.
     */
    fun seekBackward(position: Long) {
        if (!requestInfo.isReplay) return
        ClickLogger.logClick(AnalyticsEvent.LIVE_LIVE_REPLAY_TIME_JUMP)
        setSeeking(true)
        postSeekPosition(position - SEEK_STEP_MS)
    }

    /**
     * Also refused once the controller reports FINISHED.
     */
    fun seekForward(position: Long) {
        if (!requestInfo.isReplay ||
            shoppingViewModel.playerStateLive.value ==
            PrismPlayerApi.PlayerState.FINISHED
        ) {
            return
        }
        ClickLogger.logClick(AnalyticsEvent.LIVE_LIVE_REPLAY_TIME_JUMP)
        setSeeking(true)
        postSeekPosition(position + SEEK_STEP_MS)
    }

    /**
     * Any media text, even empty, makes hidden true; only null clears it.
     */
    override fun onMediaTextChanged(mediaText: MediaText?) {
        val on = mediaText != null
        shoppingViewModel.setHidden(on)
    }

    override fun onError(e: PlayerError) {
        postLoading(false)
    }

    /**
     * Every decoder format change re-runs the Dolby check for the new track.
     */
    override fun onDecoderInputFormatChanged(
        eventSnippet: EventSnippet,
        track: Quality,
    ) {
        checkDolby(track)
    }

    /**
     * The controller's standby flag mirrors the popup player mode.
     */
    fun setPipMode(enabled: Boolean) {
        mutablePopupPlayerMode.value = enabled
        shoppingViewModel.setStandby(enabled)
    }

    /**
     * Runs only for a live whose latency parameter equals "low". The parameter is then removed, so
     * latencyLow fires once per request.
     */
    private fun applyLowLatencyMode() {
        val latency = requestInfo.latency
        if (!requestInfo.isLive ||
            latency != "low"
        ) return
        mutableLatencyLow.value = Unit
        requestInfo.removeParameter("latency")
    }

    /**
     * An invalid resolution leaves the parameter in place and posts nothing.
     */
    private fun applyResolution() {
        val res = requestInfo.resolution
        if (res.isValid()) {
            mutableResolution.value = res
            requestInfo.removeParameter("resolution")
        }
    }

    /**
     * Non-video tracks are ignored. The result arrives in a callback, where setPlaying follows
     * device support alone and setVisible requires both a Dolby Vision track and device support.
     */
    private fun checkDolby(track: Quality) {
        if (track !is VideoTrack) return
        checkDolbyVisionSupport { supported ->
            val resolution = track.bitrate
            val isDolby = track.isDolbyVisionQuality
            Logger.log(
                TAG,
                "$TAG > checkIsDolby > viewerId:${requestInfo.viewerId} " +
                    "> device=${Build.MODEL}(Android ${Build.VERSION.RELEASE}), " +
                    "resolution=$resolution, isDolbyVisionVideo=$isDolby, isDolbySupportDevice=$supported",
            )
            with(shoppingViewModel) {
                setPlaying(supported)
                setVisible(isDolby && supported)
            }
        }
    }

    /**
     * The start time is converted with secondsToMillis before seeking, and the "t" parameter is
     * removed so it is not applied again.
     */
    private fun restorePlaybackPosition() {
        if (!requestInfo.hasStartTime) return
        val pos = requestInfo.startTime.secondsToMillis()
        postSeekPosition(pos)
        requestInfo.removeParameter("t")
    }

    /**
     * Returns null for a missing or zero dimension. With controls visible, the view is the
     * orientation's width by height; otherwise they are swapped, so a 1080×2340 screen is measured
     * as 2340×1080.
     */
    private fun calcFitSize(
        width: Int?,
        height: Int?,
    ): Int? {
        if (width == null || width == 0 || height == null || height == 0) return null
        return getFitScaleMode(
            viewWidth =
                if (controlsVisible) {
                    ScreenMetrics.Orientation.width()
                } else {
                    ScreenMetrics.Orientation.height()
                },
            viewHeight =
                if (controlsVisible) {
                    ScreenMetrics.Orientation.height()
                } else {
                    ScreenMetrics.Orientation.width()
                },
            videoWidth = width,
            videoHeight = height,
        )
    }

    /**
     * Example: if getAspectRatio(1920, 1080) is above 1, controlsVisible and busy are false, and
     * the width is 1080, the result is -(1080 × 0.1206) ≈ -130.25. A tall 1080×1920 video gives 0.
     */
    private fun calcScale(
        width: Int?,
        height: Int?,
    ): Float {
        if (width == null || width == 0 || height == null || height == 0) return 0f
        val isWide = getAspectRatio(width, height) > 1f
        val shouldScale = isWide && !controlsVisible && !busy
        return if (shouldScale) -(ScreenMetrics.Orientation.width() * DOLBY_SCALE_FACTOR) else 0f
    }

    /**
     * The sources only trigger a recompute; the value is read from busy and controlsVisible, not
     * from what the sources emit.
     */
    private fun bindDolbyObservers() {
        mutableDolbyActive.addSource(pageActiveLive) { postDolby(computeDolbyActive()) }
        mutableDolbyActive.addSource(hiddenLive) { postDolby(computeDolbyActive()) }
    }

    /**
     * Computed from the same inputs at the same moment as computeWideDisplay, so the two cannot
     * both be true, since they differ on controlsVisible.
     */
    private fun computeDolbyActive() = !busy && controlsVisible

    private fun bindWideDisplayObservers() {
        mutableWideDisplay.addSource(pageActiveLive) { postWideDisplay(computeWideDisplay()) }
        mutableWideDisplay.addSource(hiddenLive) { postWideDisplay(computeWideDisplay()) }
    }

    private fun computeWideDisplay() = !busy && !controlsVisible

    /**
     * Listens to the refresh signal instead of hiddenLive, so the first rendered frame on
     * playerListener re-evaluates busy.
     */
    private fun bindSideLayoutObservers() {
        mutableSideLayout.addSource(pageActiveLive) { postSideLayout(!busy) }
        mutableSideLayout.addSource(mutableRefresh) { postSideLayout(!busy) }
    }

    /**
     * The pixel values depend on dpToPx and the display density.
     */
    private fun updateFrameSize(
        width: Int,
        height: Int,
    ) {
        val frameSize =
            when {
                getAspectRatio(width, height) > 1f -> dpToPx(120) to dpToPx(80)
                else -> dpToPx(100) to dpToPx(150)
            }
        mutableFrameSize.value = frameSize
    }

    private fun updateSpeed(speed: PlaybackSpeed) {
        mutableSpeed.value = speed
    }

    private fun setSeeking(value: Boolean) {
        isSeeking = value
    }

    /**
     * Despite the post prefix, these helpers assign value synchronously. Callers must be on the
     * main thread, because LiveData's setValue throws otherwise.
     */
    private fun postDolby(v: Boolean) {
        mutableDolbyActive.value = v
    }

    private fun postLoading(value: Boolean) {
        mutableLoading.value = value
    }

    private fun postWideDisplay(value: Boolean) {
        mutableWideDisplay.value = value
    }

    private fun postSideLayout(value: Boolean) {
        mutableSideLayout.value = value
    }

    private fun postSpeedSelection(speed: PlaybackSpeed) {
        mutableSpeedSelection.value = speed
    }

    private fun postReset() {
        mutableReset.value = Unit
    }

    /**
     * postPlayerSize and postFitSize run the same calcFitSize and differ only in which LiveData
     * they update.
     */
    private fun postPlayerSize(
        w: Int?,
        h: Int?,
    ) {
        mutablePlayerSize.value = calcFitSize(w, h)
    }

    private fun postStart() {
        mutableStartEvent.value = Unit
    }

    private fun postSeekPosition(ms: Long) {
        mutableSeekPosition.value = ms
    }

    private fun postRefresh2() {
        mutableRefresh.value = Unit
    }

    private fun postFitSize(
        w: Int?,
        h: Int?,
    ) {
        mutableFitSize.value = calcFitSize(w, h)
    }

    /**
     * postLastScale and postCurrentScale run the same calcScale and differ only in the target
     * LiveData.
     */
    private fun postLastScale(
        w: Int?,
        h: Int?,
    ) {
        mutableLastScale.value = calcScale(w, h)
    }

    private fun postCurrentScale(
        w: Int?,
        h: Int?,
    ) {
        mutableCurrentScale.value = calcScale(w, h)
    }
}
