/*
 * Binds a Prism player view tree to several view models, so that LiveData changes drive playback,
 * zoom, shadows, keyboard spacing and a standby player. Construction runs initViews and then
 * observeViewModels. The shared player observers are always registered, while the live, replay and
 * short-clip observers are registered only when requestInfo reports that mode. Playback commands
 * go to CalreDexPrismPlayerManager, and standby playback goes through the optional standby
 * manager, whose presence is reported to pipManager. View references are lazy bindings, and the
 * standby stub's views stay null until the stub is inflated.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common.player

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.widget.Space
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.lifecycleScope
import analytics.AnalyticsEvent as ClickEvent
import com.airbnb.lottie.LottieAnimationView
import com.naver.prismplayer.player.LiveLatencyMode
import com.naver.prismplayer.ui.PrismPlayerView
import com.naver.prismplayer.utils.findChildOfType
import com.naver.prismplayer.video.VideoView
import com.navercorp.android.selective.livecommerceviewer.data.common.model.BroadcastState
import com.navercorp.android.selective.livecommerceviewer.data.common.model.ErrorInfo
import com.navercorp.android.selective.livecommerceviewer.data.common.model.PlaybackInfo
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerRequestInfo
import com.navercorp.android.selective.livecommerceviewer.data.common.model.ToastMessage
import com.navercorp.android.selective.livecommerceviewer.prismplayer.CalreDexPrismPlayerManager
import com.navercorp.android.selective.livecommerceviewer.prismplayer.CalreDexPlayerStateCache
import com.navercorp.android.selective.livecommerceviewer.prismplayer.CalreDexPrismStandbyPlayerManager
import com.navercorp.android.selective.livecommerceviewer.prismplayer.applyScaleMode
import com.navercorp.android.selective.livecommerceviewer.prismplayer.pip.manager.BasePipManager
import com.navercorp.android.selective.livecommerceviewer.tools.KeyboardHelper
import com.navercorp.android.selective.livecommerceviewer.tools.ClickLogger
import com.navercorp.android.selective.livecommerceviewer.tools.extension.applyStatusBarHeight
import com.navercorp.android.selective.livecommerceviewer.tools.extension.hideView
import com.navercorp.android.selective.livecommerceviewer.tools.extension.observeLiveData
import com.navercorp.android.selective.livecommerceviewer.tools.extension.observeNonNull
import com.navercorp.android.selective.livecommerceviewer.tools.extension.setHeight
import com.navercorp.android.selective.livecommerceviewer.tools.extension.setShowing
import com.navercorp.android.selective.livecommerceviewer.tools.extension.setVisibleIf
import com.navercorp.android.selective.livecommerceviewer.tools.utils.ResourceUtils
import com.navercorp.android.selective.livecommerceviewer.ui.common.GestureDetectHelper
import com.navercorp.android.selective.livecommerceviewer.ui.common.prismuicustom.CalreDexCustomZoomLayout
import com.navercorp.android.selective.livecommerceviewer.ui.live.viewmodel.CalreDexViewerLiveChatViewModel
import com.navercorp.android.selective.livecommerceviewer.ui.live.viewmodel.CalreDexViewerLiveMoreViewModel
import com.navercorp.android.selective.livecommerceviewer.ui.live.viewmodel.CalreDexViewerLiveViewModel
import com.navercorp.android.selective.livecommerceviewer.ui.replay.viewmodel.ReplayViewModel
import com.navercorp.android.selective.livecommerceviewer.ui.replay.viewmodel.CalreDexViewerReplayMoreViewModel
import com.navercorp.android.selective.livecommerceviewer.ui.replay.viewmodel.CalreDexViewerReplayProductViewModel
import com.navercorp.android.selective.livecommerceviewer.ui.replay.viewmodel.CalreDexViewerReplayViewModel
import com.navercorp.android.selective.livecommerceviewer.ui.shortclip.viewmodel.CalreDexViewerShortClipViewModel
import databinding.LayoutStandbyBinding
import databinding.ViewerPrismVideoBinding
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import logging.Logger as ShoppingLiveLogger
import resources.R

/**
 * Keeps no playback state of its own apart from the three nullable standby view references; every
 * decision reads a view model. When standbyPlayerManager is null, all standby start and stop steps
 * are skipped.
 */
class CalreDexViewerPrismVideoViewController(
    private val binding: ViewerPrismVideoBinding,
    private val viewModelStoreOwner: ViewModelStoreOwner,
    private val viewLifecycleOwner: LifecycleOwner,
    private val playerManager: CalreDexPrismPlayerManager,
    private val pipManager: BasePipManager,
    private val standbyPlayerManager: CalreDexPrismStandbyPlayerManager?,
) {

    /**
     * Set only by inflateStandbyView. It stays null until showStandbyImage first emits true, so
     * visibility updates that arrive earlier do nothing.
     */
    private var inflatedStandbyView: View? = null
    /**
     * Captured from the inflated standby layout. While this and keyboardSpace are null,
     * updateDimAlpha and updateKeyboardSpace skip them through safe calls.
     */
    private var standbyShadowView: View? = null
    private var keyboardSpace: Space? = null

    /**
     * The binding never changes, so these lazies only defer each lookup; most of them are first
     * read during init.
     */
    private val viewPlayer: PrismPlayerView by lazy { binding.viewPlayer }
    private val zoomLayout: CalreDexCustomZoomLayout by lazy { binding.zoomLayout }
    private val renderView by lazy { binding.videoView.renderView }
    private val spaceForStatusBar: Space by lazy { binding.spaceForStatusBar }
    private val viewLoading: LottieAnimationView by lazy { binding.viewLoading }
    /**
     * Root of the standby player layout. It receives the live touch listener, and findVideoView
     * expects a VideoView as its first child.
     */
    private val playerContainer: ConstraintLayout by lazy { binding.layoutStandbyPlayer.root }
    private val shadowPlayerTopAndBottomPortrait: ConstraintLayout by lazy { binding.layoutPlayerShadow.root }
    private val shadowPlayerTopMostPortrait: View by lazy { binding.layoutPlayerShadow.viewShadowTopMost }
    private val shadowPlayerPortrait: ConstraintLayout by lazy { binding.layoutPlayerShadow.layoutShadow }
    private val spaceForKeyboardPlayerPortrait: Space by lazy { binding.layoutPlayerShadow.spaceForKeyboard }
    private val shadowStandbyPlayerTopAndBottomPortrait: ConstraintLayout by lazy {
        binding.layoutStandbyPlayer.layoutShadowPortrait.root
    }
    private val shadowStandbyPlayerTopMostPortrait: View by lazy {
        binding.layoutStandbyPlayer.layoutShadowPortrait.viewShadowTopMost
    }
    private val shadowStandbyPlayerPortrait: ConstraintLayout by lazy {
        binding.layoutStandbyPlayer.layoutShadowPortrait.layoutShadow
    }
    private val spaceForKeyboardStandByPlayerPortrait: Space by lazy {
        binding.layoutStandbyPlayer.layoutShadowPortrait.spaceForKeyboard
    }
    private val shadowStandbyPlayerTopAndBottomLandscape: ConstraintLayout by lazy {
        binding.layoutStandbyPlayer.layoutShadowLandscape.root
    }
    private val shadowStandbyPlayerLandscape: ConstraintLayout by lazy {
        binding.layoutStandbyPlayer.layoutShadowLandscape.layoutShadow
    }
    private val spaceForKeyboardStandbyPlayerLandscape: Space by lazy {
        binding.layoutStandbyPlayer.layoutShadowLandscape.spaceForKeyboard
    }
    /**
     * Every view model comes from the same viewModelStoreOwner, so this controller shares
     * instances with any other component that uses that owner.
     */
    private val playerViewModel: CalreDexPlayerViewModel by lazy {
        ViewModelProvider(viewModelStoreOwner)[CalreDexPlayerViewModel::class.java]
    }
    private val liveViewModel: CalreDexViewerLiveViewModel by lazy {
        ViewModelProvider(viewModelStoreOwner)[CalreDexViewerLiveViewModel::class.java]
    }
    private val liveChatViewModel: CalreDexViewerLiveChatViewModel by lazy {
        ViewModelProvider(viewModelStoreOwner)[CalreDexViewerLiveChatViewModel::class.java]
    }
    private val chatViewModel: CalreDexViewerLiveMoreViewModel by lazy {
        ViewModelProvider(viewModelStoreOwner)[CalreDexViewerLiveMoreViewModel::class.java]
    }
    private val replayViewModel: CalreDexViewerReplayViewModel by lazy {
        ViewModelProvider(viewModelStoreOwner)[CalreDexViewerReplayViewModel::class.java]
    }
    private val replayMoreViewModel: CalreDexViewerReplayMoreViewModel by lazy {
        ViewModelProvider(viewModelStoreOwner)[CalreDexViewerReplayMoreViewModel::class.java]
    }
    private val replayProductViewModel: CalreDexViewerReplayProductViewModel by lazy {
        ViewModelProvider(viewModelStoreOwner)[CalreDexViewerReplayProductViewModel::class.java]
    }
    private val highlightViewModel: ReplayViewModel by lazy {
        ViewModelProvider(viewModelStoreOwner)[ReplayViewModel::class.java]
    }
    private val shortClipViewModel: CalreDexViewerShortClipViewModel by lazy {
        ViewModelProvider(viewModelStoreOwner)[CalreDexViewerShortClipViewModel::class.java]
    }
    /**
     * Read once and cached. Its isLive, isReplay and isShortClip flags decide which observers and
     * touch handling are installed, so they must be set before this controller is built.
     */
    private val requestInfo: CalreDexViewerRequestInfo by lazy { playerViewModel.requestInfo }

    /**
     * Views are set up before observers so that listeners and status-bar sizing are in place
     * before any observer callback touches them.
     */
    init {
        initViews()
        observeViewModels()
    }

    private fun initViews() {
        setupZoomListener()
        setupTouchListener()
        // Loop playback in the zoom layout is turned on only for short clips.
        zoomLayout.setLoopPlaying(requestInfo.isShortClip)

        // The same status-bar height is applied to the spacer and to the top-most shadow of both
        // the main and standby layouts, so they stay aligned.
        spaceForStatusBar.applyStatusBarHeight()
        shadowPlayerTopMostPortrait.applyStatusBarHeight()
        shadowStandbyPlayerTopMostPortrait.applyStatusBarHeight()
    }

    private fun setupZoomListener() {
        // Each zoom on/off change is forwarded to playerViewModel.setZoomed, so other observers of
        // the zoom state can react.
        zoomLayout.setListener(object : CalreDexCustomZoomLayout.OnZoomListener {
            override fun onZoomChanged(isZoom: Boolean) {
                playerViewModel.setZoomed(isZoom)
            }
        })
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setupTouchListener() {
        // Only live requests get tap and swipe handling; replay and short-clip containers keep
        // their default touch behaviour.
        if (!requestInfo.isLive) return

        // Built on the first touch event and then reused, because the listener closure captures
        // this single delegate.
        val gestureDetectHelper by lazy {
            GestureDetectHelper(
                viewPlayer.context,
                object : GestureDetectHelper.GestureListener {
                    override fun onSingleTap() {
                        // A single tap toggles the live controls only while
                        // liveChatViewModel.isEnabledFlag is false; otherwise the tap is ignored.
                        if (!liveChatViewModel.isEnabledFlag) {
                            liveViewModel.toggleControls()
                        }
                    }

                    // A left swipe calls moveBackward; the start and finish events are not
                    // inspected.
                    override fun onSwipeLeft(eventStart: MotionEvent, eventFinish: MotionEvent) {
                        liveViewModel.moveBackward()
                    }
                }
            )
        }
        // Returning true consumes every event, so the container's own onTouchEvent never runs and
        // the helper sees each whole gesture, from down to up.
        playerContainer.setOnTouchListener { _, event ->
            gestureDetectHelper.onTouchEvent(event)
            true
        }
    }

    /**
     * The ScaleGestureDetector is owned outside this class, and its callbacks are forwarded here.
     * onScaleDetected and onScaleEndDetected must both be relayed so the zoom layout can finish a
     * pinch.
     */
    fun onScaleDetected(detector: ScaleGestureDetector) {
        zoomLayout.onScale(detector)
    }

    /**
     * Passes the live event together with its replay and short-clip variants as named arguments to
     * ClickLogger.
     */
    fun sendZoomInClickLog() {
        ClickLogger.logClick(
            ClickEvent.LIVE_LIVE_ZOOM_IN,
            replayEvent = ClickEvent.LIVE_LIVE_REPLAY_ZOOM_IN,
            shortClipEvent = ClickEvent.LIVE_SHORT_CLIP_ZOOM_IN
        )
    }

    fun onScaleEndDetected(detector: ScaleGestureDetector) {
        zoomLayout.onScaleEnd(detector)
    }

    /**
     * The shared player observers are registered first; each mode-specific method then returns at
     * once unless its mode flag is set.
     */
    private fun observeViewModels() {
        observeLiveState()
        observeLiveViewModel()
        observeReplayViewModel()
        observeShortClipViewModel()
    }

    private fun observeLiveState() {
        with(playerViewModel) {
            // A player error stops playback without force.
            observeLiveData(errorState, viewLifecycleOwner) { stopPlayer() }
            // A null size is ignored; a non-null value is applied as the scale mode of the
            // VideoView found under viewPlayer.
            observeLiveData(playerSize, viewLifecycleOwner) { scale -> scale?.let(::applyVideoScale) }
            // screenOrientationChanged is observed twice. This observer resets zoom, and the one
            // below reapplies the dim alphas, so both run on each emission.
            observeLiveData(screenOrientationChanged, viewLifecycleOwner) { resetZoomLayout() }
            // The currentScale value is used directly as the translationY of the main render view.
            observeLiveData(currentScale, viewLifecycleOwner) { renderView.setTranslationY(it) }
            observeLiveData(dolbyActive, viewLifecycleOwner) { updatePlayerShadow(it) }
            observeLiveData(sideLayout, viewLifecycleOwner) { updateStandbyViewVisibility(it) }
            observeLiveData(screenOrientationChanged, viewLifecycleOwner) { isLandscape -> updateDimAlpha(isLandscape) }
            observeLiveData(loading, viewLifecycleOwner) { visible -> setLoadingVisible(visible) }
            // Entering PIP or popup mode runs the same delayed check that restarts stalled
            // playback.
            observeLiveData(isInPipMode, viewLifecycleOwner) { if (it) playIfPopPlayerBlocks() }
            observeLiveData(isPopupPlayerMode, viewLifecycleOwner) { if (it) playIfPopPlayerBlocks() }
            // A null resolution is ignored; otherwise a track of that exact resolution is chosen.
            observeLiveData(resolution, viewLifecycleOwner) { resolution -> resolution?.let(::selectQuality) }
            // wideDisplay shows or hides the top and bottom standby shadow for the current
            // orientation only.
            observeLiveData(wideDisplay, viewLifecycleOwner) { updateShadowLayout(it) }
        }
    }

    /**
     * The toast is shown from the callback passed to requestLatencyMode, so the manager decides
     * whether and when it appears.
     */
    private fun requestLowLatency() {
        playerManager.requestLatencyMode(LiveLatencyMode.LOW_LATENCY) {
            liveViewModel.showToast(
                ToastMessage(
                    message = ResourceUtils.getString(R.string.shopping_live_viewer_low_latency_message),
                    iconResId = R.drawable.shopping_live_viewer_ic_toast
                )
            )
        }
    }

    private fun observeLiveViewModel() {
        if (!requestInfo.isLive) return
        with(playerViewModel) {
            // A reload from the player view model calls retry, while a reload from the live view
            // model (below) calls reload; these are two different manager calls.
            observeLiveData(reloadState, viewLifecycleOwner) { playerManager.retry() }
            observeLiveData(resetEvent, viewLifecycleOwner) { resetZoomLayout() }
            observeLiveData(switchEvent, viewLifecycleOwner) { requestLowLatency() }
            // fitSize targets the VideoView inside the standby container, unlike playerSize, which
            // targets the VideoView under viewPlayer.
            observeLiveData(fitSize, viewLifecycleOwner) { scale ->
                scale?.let { findVideoView()?.applyScaleMode(it) }
            }
            // lastScale moves the standby render view; nothing happens if the container has no
            // VideoView as its first child.
            observeLiveData(lastScale, viewLifecycleOwner) { translationY ->
                findStandbyRenderView()?.setTranslationY(translationY)
            }
        }
        with(liveViewModel) {
            // New live playback info first stops any active standby playback and then becomes the
            // main player's playback info.
            observeLiveData(playbackInfo, viewLifecycleOwner) { playbackInfo -> handleStandbyPlayerUpdate(playbackInfo) }
            // Stops only when the emitted flag is true; false emissions are ignored, and the same
            // holds for isAppClosable.
            observeLiveData(closedData, viewLifecycleOwner) { isTerminated -> if (isTerminated) stopPlayer() }
            observeLiveData(isAppClosable, viewLifecycleOwner) { isAppClosable -> if (isAppClosable) stopPlayer() }
            observeLiveData(reloadState, viewLifecycleOwner) { playerManager.reload() }
            observeLiveData(broadcastStateData, viewLifecycleOwner) { broadcastState -> handleBroadcastState(broadcastState) }
            observeLiveData(errorState, viewLifecycleOwner) { stopPlayer() }
            observeLiveData(showStandbyImage, viewLifecycleOwner) { visible -> inflateStandbyView(visible) }
            // Plain observe is used here because initStandbyPlayer treats a null value as removal
            // of the standby player.
            standbyPlaybackInfo.observe(viewLifecycleOwner) { playbackInfo -> initStandbyPlayer(playbackInfo) }
        }
        // Every keyboard show or hide resizes all the keyboard spacers.
        observeLiveData(liveChatViewModel.isKeyboardVisible, viewLifecycleOwner) { hasKeyboard ->
            updateKeyboardSpace(hasKeyboard)
        }
        with(chatViewModel) {
            // Choosing a media option reloads the media, while a quality label only switches the
            // video track within the loaded media.
            selectedOption.observe(viewLifecycleOwner) { media -> playerManager.loadMedia(media) }
            observeLiveData(qualityLabel, viewLifecycleOwner) { trackId -> playerManager.selectVideoTrack(trackId) }
            observeLiveData(latencyMode, viewLifecycleOwner) { latencyMode ->
                playerManager.setLatencyMode(latencyMode)
            }
        }
    }

    private fun observeReplayViewModel() {
        if (!requestInfo.isReplay) return
        with(playerViewModel) {
            observeLiveData(seekPosition, viewLifecycleOwner) { seekPlayer(it) }
            observeLiveData(speed, viewLifecycleOwner) { playerManager.setPlaybackSpeed(it) }
            // In replay mode, finishing restarts playback; short clips reset the manager instead.
            observeLiveData(finishEvent, viewLifecycleOwner) { restartPlayback() }
            // Each start event caches the player state together with requestInfo; the event is
            // skipped when no Prism player exists yet.
            observeLiveData(startEvent, viewLifecycleOwner) {
                val player = playerManager.prismPlayer ?: return@observeLiveData
                CalreDexPlayerStateCache.saveState(player, playerViewModel.requestInfo)
            }
            observeLiveData(resetEvent, viewLifecycleOwner) { resetZoomLayout() }
        }
        with(replayViewModel) {
            observeLiveData(playbackInfo, viewLifecycleOwner) { playbackInfo -> playbackInfo?.let(::updatePlaybackInfo) }
            // Seeking to the first frame is a seek to 0 ms.
            observeLiveData(seekToFirstFrame, viewLifecycleOwner) { seekPlayer(0L) }
            observeLiveData(errorState, viewLifecycleOwner) { stopPlayer() }
            // Only blocked broadcast states stop replay playback.
            observeLiveData(broadcastStateLiveData, viewLifecycleOwner) { if (it.isBlocked()) stopPlayer() }
            observeLiveData(isRepeat, viewLifecycleOwner) { playerManager.setRepeat(it) }
        }
        with(replayMoreViewModel) {
            getSelectedQuality().observe(viewLifecycleOwner) { media -> playerManager.loadMedia(media) }
            observeLiveData(getQualityName(), viewLifecycleOwner) { trackId -> playerManager.selectVideoTrack(trackId) }
            observeLiveData(getSelectedOptionData(), viewLifecycleOwner) { playerManager.setPlaybackSpeed(it) }
        }
        // Several seek sources, including the product list and highlight times, all go through the
        // same seekPlayer call.
        observeLiveData(replayProductViewModel.seekPosition, viewLifecycleOwner) { seekPlayer(it) }
        with(highlightViewModel) {
            observeLiveData(seekTime, viewLifecycleOwner) { seekPlayer(it) }
            observeNonNull(selectedTimeData, viewLifecycleOwner) { seekPlayer(it) }
        }
    }

    private fun observeShortClipViewModel() {
        if (!requestInfo.isShortClip) return
        with(playerViewModel) {
            // When a short clip finishes, the manager is reset rather than restarted.
            observeLiveData(finishEvent, viewLifecycleOwner) { playerManager.reset() }
            observeLiveData(seekPosition, viewLifecycleOwner) { seekPlayer(it) }
        }
        with(shortClipViewModel) {
            observeLiveData(playbackInfo, viewLifecycleOwner) { playbackInfo ->
                updatePlaybackInfo(playbackInfo)
            }
            observeLiveData(shortClipState, viewLifecycleOwner) { shortClipState ->
                if (shortClipState.isUnavailable()) stopPlayer()
            }
            observeLiveData(errorEvent, viewLifecycleOwner) { stopPlayer() }
        }
    }

    /**
     * The standby player is stopped before the main player receives the new info, so the two
     * players do not play at the same time.
     */
    private fun handleStandbyPlayerUpdate(playbackInfo: PlaybackInfo) {
        standbyPlayerManager?.run {
            if (hasActivePlayer()) stopPlayback()
        }
        updatePlaybackInfo(playbackInfo)
    }

    private fun initStandbyPlayer(playbackInfo: PlaybackInfo?) {
        // Runs only for live requests whose standby player is not disabled and whose standby
        // manager exists; otherwise pipManager is not updated either.
        if (!requestInfo.isLive || playerViewModel.isStandbyPlayerDisabled()) return
        val standbyManager = standbyPlayerManager ?: return
        val liveId = requestInfo.liveId
        // For null info, playback stops and pipManager is told there is no standby player. For
        // non-null info, playback stops and restarts with the new info, so an earlier standby
        // stream never keeps running, and pipManager is told there is one.
        if (playbackInfo == null) {
            ShoppingLiveLogger.info(TAG, "$TAG > initStandbyPlayer 제거 > liveId:$liveId")
            standbyManager.stopPlayback()
            pipManager.setHasStandbyPlayer(false)
        } else {
            ShoppingLiveLogger.info(TAG, "$TAG > initStandbyPlayer 추가 > liveId:$liveId")
            standbyManager.stopPlayback()
            standbyManager.startPlayback(playbackInfo)
            pipManager.setHasStandbyPlayer(true)
        }
    }

    private fun inflateStandbyView(visible: Boolean) {
        // A ViewStub can be inflated only once; a second inflate throws IllegalStateException. The
        // null check prevents that, and an emission of false never removes the inflated view.
        if (inflatedStandbyView == null && visible) {
            inflatedStandbyView = binding.stubStandby.inflate()?.also { inflated ->
                inflated.hideView()
                with(LayoutStandbyBinding.bind(inflated)) {
                    standbyShadowView = viewShadow
                    keyboardSpace = spaceForKeyboard
                }
            }
        }
    }

    private fun updateStandbyViewVisibility(visibility: Boolean) {
        // Does nothing before the stub is inflated.
        inflatedStandbyView?.setVisibleIf(visibility)
    }

    private fun stopPlayer(isForce: Boolean = false) {
        // isForce defaults to false; only a temporary broadcast state passes true.
        playerManager.stop(isForce)
    }

    private fun resetZoomLayout() {
        // Resets without animation, so orientation and reset events take effect at once.
        zoomLayout.resetZoom(isAnimation = false)
    }

    // If the player stops shortly after switching to PIP, request playback again.
    private fun playIfPopPlayerBlocks() {
        // Acts only if the player is playing when the mode is entered. After a 500 ms wait in the
        // lifecycle scope, which is cancelled when the view lifecycle is destroyed, it calls play
        // only if playback has stopped. For example, a player that is playing at 0 ms and stopped
        // by 500 ms gets play().
        if (!playerManager.isPlaying()) return
        viewLifecycleOwner.lifecycleScope.launch {
            delay(500L)
            if (playerManager.isPlaying()) return@launch
            ShoppingLiveLogger.info(
                TAG,
                "$TAG > playIfPopPlayerBlocks > PIP 전환 후 영상 정지되어 다시 재생 요청 > viewerId:${requestInfo.viewerId}"
            )
            playerManager.play()
        }
    }

    private fun applyVideoScale(scale: Int) {
        // Searches viewPlayer's children; if no VideoView is found, nothing happens.
        viewPlayer.findChildOfType(VideoView::class.java)?.applyScaleMode(scale)
    }

    private fun selectQuality(resolution: Int) {
        // With no Prism player, or no video track groups, the method returns silently and shows no
        // error.
        val player = playerManager.prismPlayer ?: return
        val currentTrack = player.videoTrack
        // Prefer the group that holds the current track, otherwise the first group.
        val group = player.videoTrackGroups.firstOrNull { group ->
            group.tracks.any { track -> currentTrack?.id == track.id }
        } ?: player.videoTrackGroups.firstOrNull() ?: return
        // Only an exact resolution match is taken. For example, a request for 1080 against a group
        // with tracks 480 and 720 finds no track and opens the service error dialog instead of
        // falling back.
        val track = group.tracks.firstOrNull { it.resolution == resolution }
        if (track != null) {
            playerManager.selectVideoTrack(track.id)
        } else {
            playerViewModel.updateErrorDialog(ErrorInfo.SERVICE_ERROR)
        }
    }

    private fun setLoadingVisible(visible: Boolean) {
        viewLoading.setShowing(visible)
    }

    private fun updatePlayerShadow(isVisible: Boolean) {
        // dolbyActive controls only the main player's portrait top and bottom shadow.
        shadowPlayerTopAndBottomPortrait.setVisibleIf(isVisible)
    }

    /**
     * Only the first child is checked; an empty container, or a first child that is not a
     * VideoView, gives null.
     */
    private fun findVideoView(): VideoView? = playerContainer.run {
        if (childCount <= 0) return@run null
        getChildAt(0) as? VideoView
    }

    private fun findStandbyRenderView() = findVideoView()?.renderView

    private fun updatePlaybackInfo(playbackInfo: PlaybackInfo) {
        playerManager.setPlaybackInfo(playbackInfo)
    }

    private fun updateDimAlpha(isLandscape: Boolean) {
        // In landscape the alphas are 0.25 for the main dim, 0.1 for the standby view, 0.25 for
        // the standby portrait shadow and 0.1 for the standby landscape shadow; in portrait they
        // are 0.45, 0.3, 0.45 and 0.3.
        shadowPlayerPortrait.alpha = if (isLandscape) LANDSCAPE_DIM_ALPHA else PORTRAIT_DIM_ALPHA
        standbyShadowView?.alpha = if (isLandscape) LANDSCAPE_SHADOW_ALPHA else PORTRAIT_SHADOW_ALPHA
        shadowStandbyPlayerPortrait.alpha = if (!isLandscape) PORTRAIT_DIM_ALPHA else LANDSCAPE_DIM_ALPHA
        shadowStandbyPlayerLandscape.alpha = if (!isLandscape) PORTRAIT_SHADOW_ALPHA else LANDSCAPE_SHADOW_ALPHA
    }

    private fun updateKeyboardSpace(hasKeyboard: Boolean) {
        // A hidden keyboard gives height 0, so every spacer collapses; the standby stub's spacer
        // is skipped until it is inflated.
        val keyboardHeight = if (hasKeyboard) KeyboardHelper.keyboardHeight else 0
        keyboardSpace?.setHeight(keyboardHeight)
        spaceForKeyboardPlayerPortrait.setHeight(keyboardHeight)
        spaceForKeyboardStandByPlayerPortrait.setHeight(keyboardHeight)
        spaceForKeyboardStandbyPlayerLandscape.setHeight(keyboardHeight)
    }

    private fun updateShadowLayout(isVisible: Boolean) {
        // Orientation is read at call time, and only that orientation's layout changes; the other
        // one keeps its previous visibility.
        if (playerViewModel.isLandscape()) {
            shadowStandbyPlayerTopAndBottomLandscape.setVisibleIf(isVisible)
        } else {
            shadowStandbyPlayerTopAndBottomPortrait.setVisibleIf(isVisible)
        }
    }

    private fun handleBroadcastState(broadcastState: BroadcastState) {
        // TEMPORARY forces a stop and BLIND stops normally; every other state leaves playback as
        // it is.
        when (broadcastState) {
            BroadcastState.TEMPORARY -> stopPlayer(isForce = true)
            BroadcastState.BLIND -> stopPlayer()
            else -> Unit
        }
    }

    private fun restartPlayback() {
        playerManager.restart()
    }

    private fun seekPlayer(timeMs: Long) {
        playerManager.seekTo(timeMs)
    }

    /**
     * The alpha constants feed updateDimAlpha, and TAG, the simple class name, prefixes this
     * controller's log lines.
     */
    companion object {
        const val PORTRAIT_DIM_ALPHA = 0.45f
        const val LANDSCAPE_DIM_ALPHA = 0.25f
        const val PORTRAIT_SHADOW_ALPHA = 0.3f
        const val LANDSCAPE_SHADOW_ALPHA = 0.1f
        private val TAG: String = CalreDexViewerPrismVideoViewController::class.java.simpleName
    }
}
