/*
 * Connects a replay video overlay's views to three view models taken from the given store owner,
 * and sends user actions from its buttons back to them. Construction runs all setup first and then
 * subscribes to LiveData with the view lifecycle owner. The player view model's ready, mute, frame
 * size, start, speed and hidden events drive overlay interactivity, alpha, thumbnail size, seek
 * bar reset, the speed label and layout. The highlight view model drives the highlight list and
 * its toggle button. Layout rules are recomputed from orientation and tablet checks on every
 * hidden-state emission.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common.player.overlay

import android.content.Context
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.updateLayoutParams
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.recyclerview.widget.RecyclerView
import com.naver.prismplayer.ui.component.viewgroup.BottomOverlayLayout
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerRequestInfo
import com.navercorp.android.selective.livecommerceviewer.prismplayer.PlaybackSpeed
import com.navercorp.android.selective.livecommerceviewer.prismplayer.CalreDexPrismPlayerManager
import com.navercorp.android.selective.livecommerceviewer.tools.extension.getDimens
import com.navercorp.android.selective.livecommerceviewer.tools.extension.getString
import com.navercorp.android.selective.livecommerceviewer.tools.extension.isLandscape
import com.navercorp.android.selective.livecommerceviewer.tools.extension.observeLiveData
import com.navercorp.android.selective.livecommerceviewer.tools.extension.dpToPx
import com.navercorp.android.selective.livecommerceviewer.tools.extension.setHeight
import com.navercorp.android.selective.livecommerceviewer.tools.extension.setMargins
import com.navercorp.android.selective.livecommerceviewer.tools.extension.setThrottledClick
import com.navercorp.android.selective.livecommerceviewer.tools.extension.setVisible
import com.navercorp.android.selective.livecommerceviewer.tools.extension.setWidth
import com.navercorp.android.selective.livecommerceviewer.tools.utils.AccessibilityRole
import com.navercorp.android.selective.livecommerceviewer.tools.utils.ResourceUtils
import com.navercorp.android.selective.livecommerceviewer.tools.utils.ScreenMetrics
import com.navercorp.android.selective.livecommerceviewer.tools.utils.setAccessibilityRole
import com.navercorp.android.selective.livecommerceviewer.ui.common.contents.ContentsFadeAnimator
import com.navercorp.android.selective.livecommerceviewer.ui.common.player.CalreDexPlayerViewModel
import com.navercorp.android.selective.livecommerceviewer.ui.common.prismuicustom.CalreDexCustomDoubleTapView
import com.navercorp.android.selective.livecommerceviewer.ui.common.prismuicustom.CalreDexCustomOverlayLayout
import com.navercorp.android.selective.livecommerceviewer.ui.common.prismuicustom.CalreDexCustomPlayControlButton
import com.navercorp.android.selective.livecommerceviewer.ui.common.prismuicustom.CalreDexCustomSeekBar
import com.navercorp.android.selective.livecommerceviewer.ui.common.prismuicustom.CalreDexCustomSeekThumbnailImageView
import com.navercorp.android.selective.livecommerceviewer.ui.common.recyclerview.RecyclerItem
import com.navercorp.android.selective.livecommerceviewer.ui.common.recyclerview.RecyclerItemAdapter
import com.navercorp.android.selective.livecommerceviewer.ui.replay.view.highlight.FirstItemOffsetDecoration
import com.navercorp.android.selective.livecommerceviewer.ui.replay.viewmodel.ReplayViewModel
import com.navercorp.android.selective.livecommerceviewer.ui.replay.viewmodel.CalreDexViewerReplayViewModel
import r4.R
import y5.ReplayOverlayBinding

/**
 * 기능:
 * - Replay 전용 커스텀 플레이어 오버레이 레이아웃을 관리한다.
 * - Replay 전용 UI 바인딩과 ViewModel 상태 변경을 연결한다.
 * - Seek, 속도 변경, Highlight 등 Replay 전용 사용자 액션을 처리한다.
 *
 * @see CalreDexCustomOverlayLayout Prism 오버레이 레이아웃
 * @see CalreDexViewerReplayViewModel Replay ViewModel
 * @see ReplayViewModel Highlight ViewModel
 */
class ReplayPlayerOverlay(
    private val binding: ReplayOverlayBinding,
    private val viewModelStoreOwner: ViewModelStoreOwner,
    private val viewLifecycleOwner: LifecycleOwner,
    private val playerManager: CalreDexPrismPlayerManager
) {

    /**
     * Read through overlayLayout on every access, so the first use also resolves that lazy binding
     * view.
     */
    private val context: Context
        get() = overlayLayout.context

    /**
     * Each view is fetched from the binding on first use and then cached for the lifetime of this
     * overlay.
     */
    private val overlayLayout: CalreDexCustomOverlayLayout by lazy { binding.viewCustomOverlayLayout }
    private val doubleTapView: CalreDexCustomDoubleTapView by lazy { binding.viewDoubleTap }
    private val seekThumbnailView: CalreDexCustomSeekThumbnailImageView by lazy { binding.seekThumbnailLayout.seekThumbnailView }
    private val bottomLayout: BottomOverlayLayout by lazy { binding.layoutBottom }
    private val highlightRecyclerView: RecyclerView by lazy { binding.rvHighlight }

    private val layoutBottomVodController: ConstraintLayout by lazy { binding.layoutBottomVodController.root }
    private val playControlButton: CalreDexCustomPlayControlButton by lazy { binding.layoutBottomVodController.ibCustomPlayControl }
    private val seekBarReplay: CalreDexCustomSeekBar by lazy { binding.layoutBottomVodController.seekBarReplay }
    private val ivSeekBackward by lazy { binding.layoutBottomVodController.ivSeekBackward }
    private val ivSeekForward by lazy { binding.layoutBottomVodController.ivSeekForward }
    private val tvPlaybackSpeed by lazy { binding.layoutBottomVodController.tvPlaybackSpeed }
    private val ivHighlight by lazy { binding.layoutBottomVodController.ivHighlight }

    /**
     * Reading this also creates highlightViewModel, because the diff callback comes from it. It is
     * attached to the RecyclerView only when the first highlight list arrives.
     */
    private val highlightAdapter by lazy {
        RecyclerItemAdapter(highlightViewModel.createDiffCallback())
    }

    /**
     * ViewModelProvider returns the instance already held by viewModelStoreOwner for this class if
     * one exists. That lets the overlay share player state with other users of the same owner.
     */
    private val overlayViewModel by lazy {
        ViewModelProvider(viewModelStoreOwner)[CalreDexPlayerViewModel::class.java]
    }

    private val replayViewModel by lazy {
        ViewModelProvider(viewModelStoreOwner)[CalreDexViewerReplayViewModel::class.java]
    }

    private val highlightViewModel by lazy {
        ViewModelProvider(viewModelStoreOwner)[ReplayViewModel::class.java]
    }

    /**
     * Lets the overlay layout ask this class for its enabled state, lock state and request info,
     * and forward replay clicks.
     */
    private val overlayCallback by lazy {
        object : CalreDexCustomOverlayLayout.OverlayLayoutListener {
            /**
             * The result is true only when a broadcast state exists and isBlind is false. A null
             * state makes the comparison false, so the overlay counts as disabled until the first
             * state arrives.
             */
            override fun isEnabled() = replayViewModel.broadcastStateLiveData.value?.isBlind == false
            /**
             * Replay overlays never report a locked state.
             */
            override fun isLocked() = false
            override fun requestInfo(): CalreDexViewerRequestInfo = replayViewModel.requestInfo

            override fun onReplayClick() {
                replayViewModel.onRetry()
            }
        }
    }

    /**
     * Setup runs before subscribing, so listeners and layout rules exist before any observer
     * callback updates the views.
     */
    init {
        initialize()
        observeViewModels()
    }

    /**
     * 오버레이 초기 설정을 적용한다.
     */
    private fun initialize() {
        // Registered first so that later setup steps and the overlay layout can consult the
        // callback.
        overlayLayout.setListener(overlayCallback)
        doubleTapView.setReplay(true)
        applyHorizontalPadding()
        bindPlayControlButton()
        // Sets the starting content description from the button's current selected state.
        updateHighlightDescription()
        setupHighlightList()
        bindClickListeners()
        // Applied once here, and again on each hiddenLive emission.
        applyLayoutConstraints()
    }

    /**
     * 클릭 리스너를 일괄 등록한다.
     */
    private fun bindClickListeners() {
        // After the pause toggle, the accessibility text is re-read from the button's selected
        // state straight away.
        playControlButton.setThrottledClick {
            overlayViewModel.onPauseClick()
            updateHighlightDescription()
        }
        ivSeekBackward.setThrottledClick {
            // The player position is read at click time; the view model computes the seek target
            // from it.
            overlayViewModel.seekBackward(playerManager.currentPosition)
        }
        ivSeekForward.setThrottledClick {
            // Same as backward seek, with the view model computing a forward target from the
            // current position.
            overlayViewModel.seekForward(playerManager.currentPosition)
        }
        tvPlaybackSpeed.setThrottledClick {
            // Passes the current speed so the view model can choose the next one in its cycle.
            overlayViewModel.cycleSpeed(playerManager.playbackSpeed)
        }
        ivHighlight.setThrottledClick {
            // Only toggles state in the view model; the list and button update through the
            // enabledLiveData observer.
            highlightViewModel.toggleHighlightIndex()
        }
        // The stream's error view: its retry asks for the replay again, whose video then plays again.
        binding.root.findViewById<android.view.View>(R.id.tv_player_retry)?.setThrottledClick { overlayCallback.onReplayClick() }
    }

    /**
     * 재생 컨트롤 버튼 리스너를 설정한다.
     */
    private fun bindPlayControlButton() {
        // This tap listener is separate from the throttled click above: a tap here only posts a
        // tap event.
        playControlButton.setPlayControlListener(
            object : CalreDexCustomPlayControlButton.PlayControlListener {
                override fun onPlayControlClick() {
                    overlayViewModel.postTapEvent()
                }
            })
    }

    /**
     * ViewModel 상태 변화를 구독하고 UI에 반영한다.
     */
    private fun observeViewModels() {
        with(overlayViewModel) {
            // When ready is true, the overlay becomes interactive and the VOD controller is
            // hidden. When false, the overlay stops taking input and the controller is shown.
            observeLiveData(readyLive, viewLifecycleOwner) { ready ->
                applyOverlayVisibility(ready)
            }
            // Muted sets overlay alpha to 0; unmuted sets it to 1.
            observeLiveData(muteState, viewLifecycleOwner) { mute ->
                applyAlpha(!mute)
            }
            // The pair is applied as width first, then height.
            observeLiveData(frameSize, viewLifecycleOwner) { size ->
                applySeekThumbnailSize(size)
            }
            // Each start event clears the seek bar's state.
            observeLiveData(startEvent, viewLifecycleOwner) {
                seekBarReplay.reset()
            }
            // Each speed selection replaces the speed button's label.
            observeLiveData(speedSelection, viewLifecycleOwner) { speed ->
                applyPlaybackSpeedText(speed)
            }
            // The emitted value is ignored; only the emission triggers a full relayout.
            observeLiveData(hiddenLive, viewLifecycleOwner) {
                applyLayoutConstraints()
            }
        }

        with(highlightViewModel) {
            // Drives both list visibility and the toggle button's selected state.
            observeLiveData(enabledLiveData, viewLifecycleOwner) { visible ->
                onChangeIsHighlightVisible(visible)
            }
            // The toggle button is shown only while highlights exist.
            observeLiveData(hasHighlightsData, viewLifecycleOwner) { isVisible ->
                setIvHighlightVisibility(isVisible)
            }
            // Each new list is diffed against the previous one by the adapter.
            observeLiveData(highlightListData, viewLifecycleOwner) { list ->
                submitHighlightInfoList(list)
            }
        }
    }

    /**
     * SeekBar에 좌우 패딩을 적용한다.
     */
    private fun applyHorizontalPadding() {
        // Only the left and right padding change; the existing top and bottom padding are kept.
        val padding = ResourceUtils.getDimensionPixelSize(R.dimen.seek_bar_horizontal_padding)
        seekBarReplay.setPadding(padding, seekBarReplay.paddingTop, padding, seekBarReplay.paddingBottom)
    }

    /**
     * 재생 컨트롤 버튼의 선택 상태에 맞게 접근성 설명을 갱신한다.
     */
    private fun updateHighlightDescription() {
        // The selected state chooses the string, and the same string is used for both the content
        // description and the accessibility role.
        if (playControlButton.isSelected) {
            playControlButton.contentDescription = playControlButton.getString(R.string.play_control_selected_description)
            playControlButton.setAccessibilityRole(AccessibilityRole.BUTTON, R.string.play_control_selected_description)
        } else {
            playControlButton.contentDescription = playControlButton.getString(R.string.play_control_description)
            playControlButton.setAccessibilityRole(AccessibilityRole.BUTTON, R.string.play_control_description)
        }
    }

    /**
     * 하이라이트 리스트의 기본 설정을 수행한다.
     */
    private fun setupHighlightList() {
        // With no item animator, list updates change in place without animation.
        highlightRecyclerView.itemAnimator = null
        // Added only here, once; adding it again would stack a second offset on the first item.
        highlightRecyclerView.addItemDecoration(FirstItemOffsetDecoration())
    }

    /**
     * 하이라이트 리스트 노출 상태를 갱신한다.
     */
    private fun onChangeIsHighlightVisible(visible: Boolean) {
        // The button's selected state mirrors the list's visibility. Hiding the list scrolls it
        // back to the first item, so it reopens at the top.
        applyHighlightListVisibility(visible)
        ivHighlight.isSelected = visible
        if (!visible) {
            highlightRecyclerView.scrollToPosition(0)
        }
    }

    /**
     * 크기, 마진, 제약 조건 등 레이아웃 설정을 적용한다.
     */
    private fun applyLayoutConstraints() {
        // Applies seek bar and controller heights, the play button margin, the two constraint sets
        // and the seek margins, in that order.
        applySeekBarDescription()
        applyVodControllerDescription()
        applyPlayButtonDescription()
        applyTopSeekConstraints()
        applyBottomSeekConstraints()
        applySeekMargins()
    }

    /**
     * 오버레이와 VOD 컨트롤 영역의 가시성을 반영한다.
     */
    private fun applyOverlayVisibility(value: Boolean) {
        applyOverlayLayoutVisibility(value)
        applyVodControllerVisibility(!value)
    }

    /**
     * 오버레이 레이아웃의 가시성을 설정한다.
     */
    private fun applyOverlayLayoutVisibility(value: Boolean) {
        // True changes the shown state and turns interactivity back on, and false turns
        // interactivity off.
        if (value) {
            overlayLayout.setShown(show = false)
            overlayLayout.setInteractive(true)
        } else {
            overlayLayout.setInteractive(false)
        }
    }

    /**
     * 하이라이트 목록을 갱신한다.
     */
    private fun submitHighlightInfoList(list: List<RecyclerItem<*>>) {
        // The adapter is attached only when the first list arrives; later submissions reuse it.
        if (highlightRecyclerView.adapter == null) {
            highlightRecyclerView.adapter = highlightAdapter
        }

        highlightAdapter.submitList(list)
    }

    /**
     * 하이라이트 버튼 제약을 설정한다.
     */
    private fun applyTopSeekConstraints() {
        // The first value goes to endToEnd and the second to startToEnd. In landscape this gives
        // UNSET and ivSeekForward, so the button sits after the forward seek. When neither
        // orientation check holds, it is pinned to the parent's end.
        val (start, end) = getForwardSeekConstraints()
        ivHighlight.updateLayoutParams<ConstraintLayout.LayoutParams> {
            this.endToEnd = start
            this.startToEnd = end
        }
    }

    /**
     * 재생 속도 텍스트 제약을 설정한다.
     */
    private fun applyBottomSeekConstraints() {
        // In landscape or portrait, startToStart is UNSET and endToStart is ivSeekBackward, so the
        // speed text sits before the backward seek. Otherwise it is pinned to the parent's start.
        val (top, bottom) = getBackwardSeekConstraints()
        tvPlaybackSpeed.updateLayoutParams<ConstraintLayout.LayoutParams> {
            this.startToStart = top
            this.endToStart = bottom
        }
    }

    /**
     * Seek 버튼 마진을 적용한다.
     */
    private fun applySeekMargins() {
        // In landscape the margin is 8dp. Outside landscape it is 2dp on a tablet and 8dp
        // otherwise. The backward seek gets an end margin and the forward seek a start margin.
        val margin = if (isLandscape(context)) 8.dpToPx() else if (isTabletLayout()) 2.dpToPx() else 8.dpToPx()
        ivSeekBackward.updateLayoutParams<ConstraintLayout.LayoutParams> {
            this.marginEnd = margin
        }
        ivSeekForward.updateLayoutParams<ConstraintLayout.LayoutParams> {
            this.marginStart = margin
        }
    }

    /**
     * 하이라이트 버튼의 제약 값을 계산한다.
     */
    private fun getForwardSeekConstraints(): Pair<Int, Int> {
        // Landscape and portrait give the same result, so only a context that fails both checks
        // gets the parent-anchored case.
        val start = if (isLandscape(context) || ScreenMetrics.Orientation.isPortraitOf(context)) ConstraintLayout.LayoutParams.UNSET else ConstraintLayout.LayoutParams.PARENT_ID
        val end = if (isLandscape(context)) {
            ivSeekForward.id
        } else if (ScreenMetrics.Orientation.isPortraitOf(context)) {
            ivSeekForward.id
        } else {
            ConstraintLayout.LayoutParams.UNSET
        }
        return start to end
    }

    /**
     * 재생 속도 텍스트의 제약 값을 계산한다.
     */
    private fun getBackwardSeekConstraints(): Pair<Int, Int> {
        // Mirrors getForwardSeekConstraints, but uses ivSeekBackward as the anchor.
        val start = if (isLandscape(context) || ScreenMetrics.Orientation.isPortraitOf(context)) ConstraintLayout.LayoutParams.UNSET else ConstraintLayout.LayoutParams.PARENT_ID
        val end = if (isLandscape(context)) {
            ivSeekBackward.id
        } else if (ScreenMetrics.Orientation.isPortraitOf(context)) {
            ivSeekBackward.id
        } else {
            ConstraintLayout.LayoutParams.UNSET
        }
        return start to end
    }

    /**
     * 재생 컨트롤 버튼의 하단 마진을 적용한다.
     */
    private fun applyPlayButtonDescription() {
        // Sets the bottom margin, not a description. The dimen is re-read on each relayout, so
        // resources for the current configuration apply.
        playControlButton.setMargins(
            bottom = getDimens(context, R.dimen.play_control_bottom_margin)
        )
    }


    /**
     * VOD 컨트롤 영역의 높이를 적용한다.
     */
    private fun applyVodControllerDescription() {
        // Sets the controller's height from a dimen that is re-read on every relayout.
        layoutBottomVodController.setHeight(
            getDimens(context, R.dimen.vod_controller_height)
        )
    }

    /**
     * SeekBar의 높이를 적용한다.
     */
    private fun applySeekBarDescription() {
        // Sets the seek bar's height from a dimen that is re-read on every relayout.
        seekBarReplay.setHeight(
            getDimens(context, R.dimen.seek_bar_height)
        )
    }

    /**
     * 재생 속도 표시 텍스트를 갱신한다.
     */
    private fun applyPlaybackSpeedText(speed: PlaybackSpeed) {
        // The label text comes from the speed value's own string resource id.
        tvPlaybackSpeed.text = ResourceUtils.getString(speed.labelResId)
    }

    /**
     * Seek 썸네일 사이즈를 반영한다.
     */
    private fun applySeekThumbnailSize(option: Pair<Int, Int>) {
        seekThumbnailView.setWidth(option.first)
        seekThumbnailView.setHeight(option.second)
    }

    /**
     * 하이라이트 리스트 가시성을 설정한다.
     */
    private fun applyHighlightListVisibility(visible: Boolean) {
        highlightRecyclerView.setVisible(visible)
    }

    /**
     * 하이라이트 버튼 가시성을 설정한다.
     */
    private fun setIvHighlightVisibility(visible: Boolean) {
        ivHighlight.setVisible(visible)
    }

    /**
     * VOD 컨트롤 영역 가시성을 설정한다.
     */
    private fun applyVodControllerVisibility(visible: Boolean) {
        layoutBottomVodController.setVisible(visible)
    }

    /**
     * 오버레이 전체 투명도를 적용한다.
     */
    fun setOverlayAlpha(alpha: Float) {
        // Public entry for fading the whole overlay to a given alpha through ContentsFadeAnimator.
        ContentsFadeAnimator.fadeViewerComponents(overlayLayout, alpha)
    }

    /**
     * 플레이어 오버레이의 알파 값을 적용한다.
     */
    private fun applyAlpha(value: Boolean) {
        // Alpha is all or nothing: fully shown or fully transparent.
        overlayLayout.alpha = if (value) 1.0f else 0.0f
    }

    /**
     * 태블릿 레이아웃 여부를 반환한다.
     */
    private fun isTabletLayout(): Boolean = ScreenMetrics.Orientation.isTabletOf(context)
}
