/*
 * Connects a standby-image overlay in the viewer layout to one of three view models (live, replay
 * or short-clip), chosen by the request info, and also to the player view model in every case.
 * Construction registers all observers on viewLifecycleOwner and then installs the touch listener.
 * Image URLs, visibility flags, shadow alpha and keyboard spacing flow from LiveData into the
 * overlay views. Taps and left swipes on the overlay flow back into the view model picked by the
 * same request-info branch. A secondary layout is inflated from a stub only when the live
 * thumbnail scale type is first true; its shadow and keyboard space are then updated alongside the
 * portrait ones.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.Space
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.get
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerRequestInfo
import databinding.ShoppingLiveViewerBinding
import databinding.ShoppingLiveViewerStandbyImageBinding
import com.navercorp.android.selective.livecommerceviewer.tools.KeyboardHelper
import com.navercorp.android.selective.livecommerceviewer.tools.extension.observeLiveData
import com.navercorp.android.selective.livecommerceviewer.tools.extension.prepareTouchView
import com.navercorp.android.selective.livecommerceviewer.tools.extension.prepareView
import com.navercorp.android.selective.livecommerceviewer.tools.extension.setSpaceHeight
import com.navercorp.android.selective.livecommerceviewer.tools.extension.setVisible
import com.navercorp.android.selective.livecommerceviewer.tools.glide.ThumbnailType
import com.navercorp.android.selective.livecommerceviewer.tools.glide.loadAsBitmap
import com.navercorp.android.selective.livecommerceviewer.ui.common.player.CalreDexPlayerViewModel
import com.navercorp.android.selective.livecommerceviewer.ui.live.viewmodel.CalreDexViewerLiveChatViewModel
import com.navercorp.android.selective.livecommerceviewer.ui.live.viewmodel.CalreDexViewerLiveViewModel
import com.navercorp.android.selective.livecommerceviewer.ui.replay.viewmodel.CalreDexViewerReplayViewModel
import com.navercorp.android.selective.livecommerceviewer.ui.shortclip.viewmodel.CalreDexViewerShortClipViewModel

/**
 * 대기 화면 이미지 표시 및 제스처 처리 컨트롤러
 *
 * 라이브/리플레이/숏클립 상태에 따라 다른 UI를 표시하고 제스처를 처리합니다.
 */
internal class StandbyImageController(
    val binding: ShoppingLiveViewerBinding,
    val viewModelStoreOwner: ViewModelStoreOwner,
    val viewLifecycleOwner: LifecycleOwner,
    val viewerRequestInfo: CalreDexViewerRequestInfo
) {

    // ViewModels
    private val playerViewModel by lazy {
        // Each lazy lookup uses viewModelStoreOwner, so it returns the instance already held in
        // that store, shared with other users of the same owner, and only creates one if none
        // exists.
        ViewModelProvider(viewModelStoreOwner).get<CalreDexPlayerViewModel>()
    }
    private val liveViewModel by lazy {
        ViewModelProvider(viewModelStoreOwner).get<CalreDexViewerLiveViewModel>()
    }
    private val liveChatViewModel by lazy {
        ViewModelProvider(viewModelStoreOwner).get<CalreDexViewerLiveChatViewModel>()
    }
    private val replayViewModel by lazy {
        ViewModelProvider(viewModelStoreOwner).get<CalreDexViewerReplayViewModel>()
    }
    private val shortClipViewModel by lazy {
        ViewModelProvider(viewModelStoreOwner).get<CalreDexViewerShortClipViewModel>()
    }

    // Views
    private val layoutStandbyImage by lazy { binding.standbyImage.root }
    /**
     * Resolved lazily from the always-present standby layout, so these views can be touched before
     * any stub inflation.
     */
    private val ivStandbyImage by lazy { binding.standbyImage.ivStandbyImage }
    private val shadowStandByImageTopAndBottomPortrait by lazy { binding.standbyImage.standbyImageShadow.root }
    private val shadowStandbyImageTopMostPortrait by lazy { binding.standbyImage.standbyImageShadow.shadowStandbyImageTopMost }
    private val shadowStandbyImagePortrait by lazy { binding.standbyImage.standbyImageShadow.shadowStandbyImage }
    private val spaceForKeyboardStandbyImagePortrait by lazy { binding.standbyImage.standbyImageShadow.spaceForKeyboard }
    /**
     * [ShoppingLiveViewerStandbyImageBinding] 을 inflate 한 뷰
     */
    private var inflatedStandbyImage: View? = null

    // inflate 후 초기화
    private var shadowStandByImage: View? = null
    /**
     * Both stay null until inflateStandByImage runs, so every update to them uses a safe call and
     * does nothing before inflation.
     */
    private var spaceForKeyboardStandByImage: Space? = null

    /**
     * Observers are registered before the touch listener; the listener reads gestureDetector only
     * when a touch arrives after construction, so the lazy delegate declared below this block is
     * initialized by then.
     */
    init {
        observeViewModels()
        setupTouchListener()
    }

    /**
     * 1회 Inflate 뷰 바인딩
     */
    private fun inflateStandByImage(isThumbnailScaleType: Boolean) {
        // Guards a one-time inflate: a second inflate on the same stub would fail, and
        // non-thumbnail mode never needs the extra layout.
        if (inflatedStandbyImage != null || !isThumbnailScaleType) {
            return
        }
        inflatedStandbyImage = binding.standbyImage.stubStandbyImage.inflate()
        inflatedStandbyImage?.let { inflatedView ->
            inflatedView.prepareView()
            // Binding the inflated root gives access to its own shadow and keyboard space, kept in
            // fields for later alpha and height updates.
            with(ShoppingLiveViewerStandbyImageBinding.bind(inflatedView)) {
                shadowStandByImage = shadowStandbyImage
                spaceForKeyboardStandByImage = spaceForKeyboard
            }
        }
    }

    private fun observePlayerViewModel() {
        with(playerViewModel) {
            // A wide display shows the top-and-bottom shadow container; otherwise it is hidden.
            observeLiveData(liveData = wideDisplay, lifecycleOwner = viewLifecycleOwner) { isWideDisplay ->
                setStandbyImageShadowVisible(isWideDisplay)
            }
            // Drives visibility of the inflated layout only; before inflation the value is dropped
            // and not replayed later.
            observeLiveData(liveData = dolbyActive, lifecycleOwner = viewLifecycleOwner) { hasOptionalContents ->
                setInflatedStandByImageVisible(hasOptionalContents)
            }
        }
    }

    private fun observeLiveViewModel() {
        with(liveViewModel) {
            observeLiveData(liveData = broadcastStartImageUrl, lifecycleOwner = viewLifecycleOwner) { imageUrl ->
                loadStandbyImage(imageUrl)
            }
            observeLiveData(liveData = showStandbyImage, lifecycleOwner = viewLifecycleOwner) { visible ->
                setStandbyImageVisible(visible)
            }
            observeLiveData(liveData = topAndBottomImageShadowVisible, lifecycleOwner = viewLifecycleOwner) { portrait ->
                updateStandbyImageShadowColor(portrait)
            }
            observeLiveData(liveData = isThumbnailScaleType, lifecycleOwner = viewLifecycleOwner) { isThumbnail ->
                setImageScaleTypeForView(isThumbnail)
            }
        }
        // Chat input usage decides whether both keyboard spaces take the keyboard height or
        // collapse to zero.
        observeLiveData(liveData = liveChatViewModel.isUsedLiveChatInput, lifecycleOwner = viewLifecycleOwner) { isUse ->
            updateTopSpaceForStandbyImage(isUse)
        }
    }

    private fun observeReplayViewModel() {
        with(replayViewModel) {
            observeLiveData(liveData = standbyImageUrl, lifecycleOwner = viewLifecycleOwner) { imageUrl ->
                loadStandbyImage(imageUrl)
            }
            observeLiveData(liveData = isStandbyImageVisible, lifecycleOwner = viewLifecycleOwner) { visible ->
                setStandbyImageVisible(visible)
            }
        }
    }

    private fun observeShortClipViewModel() {
        with(shortClipViewModel) {
            observeLiveData(liveData = thumbnailUrl, lifecycleOwner = viewLifecycleOwner) { imageUrl ->
                loadStandbyImage(imageUrl)
            }
            observeLiveData(liveData = showStandbyImage, lifecycleOwner = viewLifecycleOwner) { visible ->
                setStandbyImageVisible(visible)
            }
            observeLiveData(liveData = topAndBottomImageShadowVisible, lifecycleOwner = viewLifecycleOwner) { portrait ->
                updateStandbyImageShadowColor(portrait)
            }
        }
    }

    /**
     *  ViewModel 옵저빙
     */
    private fun observeViewModels() {
        observePlayerViewModel()
        // The first true flag wins, with live checked before replay and replay before short clip;
        // if none is true, only the player view model is observed.
        when {
            viewerRequestInfo.isLive -> observeLiveViewModel()
            viewerRequestInfo.isReplay -> observeReplayViewModel()
            viewerRequestInfo.isShortClip -> observeShortClipViewModel()
        }
    }

    /**
     * 이벤트 리스너 설정
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun setupTouchListener() {
        // Returning true consumes every event, so the view keeps receiving the rest of each
        // gesture sequence and the detector sees the full down-to-up stream.
        layoutStandbyImage.setOnTouchListener { view, event ->
            gestureDetector.onTouchEvent(event)
            true
        }
        shadowStandbyImageTopMostPortrait.prepareTouchView()
    }

    /**
     * 제스처 핸들러
     */
    private val gestureDetector by lazy {
        GestureDetectHelper(
            context = layoutStandbyImage.context,
            listener = object : GestureDetectHelper.GestureListener {
                // Each mode reacts through its own view model; the branch order matches
                // observeViewModels, so the same mode handles both data and gestures.
                override fun onSingleTap() {
                    when {
                        viewerRequestInfo.isLive -> {
                            // In live mode a tap does not toggle the GNB while the chat input is
                            // visible.
                            if (!liveChatViewModel.isLiveChatInputVisible()) {
                                liveViewModel.toggleGnb()
                            }
                        }
                        viewerRequestInfo.isReplay -> replayViewModel.toggleClearMode()
                        viewerRequestInfo.isShortClip -> shortClipViewModel.toggleGnb()
                    }
                }

                // Only the direction matters here; the start and finish events are not read.
                override fun onSwipeLeft(eventStart: MotionEvent, eventFinish: MotionEvent) {
                    when {
                        // clear to close
                        viewerRequestInfo.isLive -> liveViewModel.clearToClose()
                        viewerRequestInfo.isReplay -> replayViewModel.postClear()
                        viewerRequestInfo.isShortClip -> shortClipViewModel.postClear()
                    }
                }
            }
        )
    }

    /**
     * The URL, including null, is handed unchanged to the loader with the THUMBNAIL type; all
     * three modes share this target view.
     */
    private fun loadStandbyImage(imageUrl: String?) {
        ivStandbyImage.loadAsBitmap(
            url = imageUrl,
            thumbnailType = ThumbnailType.THUMBNAIL
        )
    }

    private fun setInflatedStandByImageVisible(visible: Boolean) {
        inflatedStandbyImage
            ?.setVisible(visible)
    }

    private fun setStandbyImageVisible(visible: Boolean) {
        layoutStandbyImage.setVisible(visible)
    }

    private fun setImageScaleTypeForView(thumbnail: Boolean) {
        // Inflation is attempted before the scale type changes, so the extra layout exists as soon
        // as thumbnail mode first turns on.
        inflateStandByImage(isThumbnailScaleType = thumbnail)
        // FIT_CENTER shows the whole thumbnail and leaves bars, while CENTER_CROP fills the view
        // and trims the overflowing edges.
        ivStandbyImage.scaleType = if (thumbnail) ImageView.ScaleType.FIT_CENTER else ImageView.ScaleType.CENTER_CROP
    }

    private fun updateStandbyImageShadowColor(portrait: Boolean) {
        // Example: portrait true gives 0.25 here and 0.1 on the inflated shadow; false gives 0.45
        // and 0.3.
        shadowStandbyImagePortrait.alpha = if (portrait) 0.25f else 0.45f
        shadowStandByImage?.alpha = if (portrait) 0.1f else 0.3f
    }

    private fun updateTopSpaceForStandbyImage(isUseLiveChat: Boolean) {
        // Example: with a keyboard height of 800, both spaces become 800 while chat input is used
        // and 0 otherwise.
        val space = if (isUseLiveChat) KeyboardHelper.keyboardHeight else 0
        spaceForKeyboardStandbyImagePortrait.setSpaceHeight(space)
        spaceForKeyboardStandByImage?.setSpaceHeight(space)
    }

    /**
     * Called from the wideDisplay observer, so this container is visible exactly while that flag
     * is true.
     */
    private fun setStandbyImageShadowVisible(visible: Boolean) {
        shadowStandByImageTopAndBottomPortrait.setVisible(visible)
    }
}
