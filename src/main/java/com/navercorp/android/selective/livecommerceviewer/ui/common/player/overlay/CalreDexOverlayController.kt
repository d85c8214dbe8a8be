/*
 * Keeps the player overlay in step with two view models taken from the same store owner, so both
 * are shared with any other holder of that owner. It gives the overlay layout a listener backed by
 * the short-clip view model. It observes the player view model to show or hide the overlay, size
 * the seek thumbnail, reset seek progress and fade the overlay on mute. All of this starts in the
 * constructor, so the binding must already be inflated and the view lifecycle owner alive when an
 * instance is built. Play-button clicks go to the player view model, and the button's
 * accessibility text is then refreshed from its selected state.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common.player.overlay

import android.view.View
import android.widget.ImageView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerRequestInfo
import com.navercorp.android.selective.livecommerceviewer.tools.extension.getString
import com.navercorp.android.selective.livecommerceviewer.tools.extension.observeLiveData
import com.navercorp.android.selective.livecommerceviewer.tools.extension.setLayoutHeight
import com.navercorp.android.selective.livecommerceviewer.tools.extension.setLayoutWidth
import com.navercorp.android.selective.livecommerceviewer.tools.utils.AccessibilityRole
import com.navercorp.android.selective.livecommerceviewer.tools.utils.AccessibilityUtils
import com.navercorp.android.selective.livecommerceviewer.tools.utils.ResourceUtils
import com.navercorp.android.selective.livecommerceviewer.ui.common.player.CalreDexPlayerViewModel
import com.navercorp.android.selective.livecommerceviewer.ui.common.prismuicustom.CalreDexCustomOverlayLayout
import com.navercorp.android.selective.livecommerceviewer.ui.common.prismuicustom.CalreDexCustomPlayControlButton
import com.navercorp.android.selective.livecommerceviewer.ui.common.prismuicustom.CalreDexCustomSeekBar
import com.navercorp.android.selective.livecommerceviewer.ui.shortclip.viewmodel.CalreDexViewerShortClipViewModel
import resources.ChatStrings
import databinding.ShoppingLiveOverlayBinding

/**
 * 오버레이 SeekBar, PlayButton 상태 제어를 전담하는 Controller 클래스
 */
class CalreDexOverlayController(
    private val binding: ShoppingLiveOverlayBinding,
    private val viewModelStoreOwner: ViewModelStoreOwner,
    private val viewLifecycleOwner: LifecycleOwner,
) {

    private val overlayLayout: CalreDexCustomOverlayLayout by lazy {
        binding.viewCustomOverlayLayout
    }

    private val seekBar: CalreDexCustomSeekBar by lazy {
        binding.seekBar
    }

    private val ivSeekThumbnail: ImageView by lazy {
        binding.seekThumbnail.ivSeekThumbnail
    }

    private val playButton: CalreDexCustomPlayControlButton by lazy {
        binding.ibCustomPlayControl
    }

    private val shortClipViewModel by lazy {
        ViewModelProvider(viewModelStoreOwner)[CalreDexViewerShortClipViewModel::class.java]
    }

    private val playerViewModel by lazy {
        ViewModelProvider(viewModelStoreOwner)[CalreDexPlayerViewModel::class.java]
    }

    /**
     * Answers the overlay layout's queries: the seek bar is enabled only while the short-clip
     * readyLive holds exactly true (null counts as false), and full-screen is never offered.
     * Short-clip requests and their request info are passed to the short-clip view model.
     */
    private val listener by lazy {
        object : CalreDexCustomOverlayLayout.OverlayLayoutListener {
            override fun isSeekBarEnabled(): Boolean {
                return shortClipViewModel.readyLive.value == true
            }

            override fun isFullscreenEnabled(): Boolean {
                return false
            }

            override fun onShortClipRequested() {
                shortClipViewModel.requestShortClip()
            }

            override fun getRequestInfo(): CalreDexViewerRequestInfo {
                return shortClipViewModel.requestInfo
            }
        }
    }

    /**
     * Kotlin runs property initialisers and init blocks in textual order, so this block must stay
     * below the lazy declarations; if it were moved above them, setupViews would reach delegates
     * that do not exist yet.
     */
    init {
        setupViews()
        observeViewModel()
    }

    /**
     * The view model is called first, so the description written next reflects whatever selection
     * the button has after that call.
     */
    private fun onPlayButtonClick(v: View) {
        playerViewModel.onPauseClick()
        updatePlayButtonState()
    }

    /**
     * Each selection state has its own string, applied both as contentDescription and through the
     * accessibility helper with the button role.
     */
    private fun updatePlayButtonState() {
        with(playButton) {
            if (isSelected) {
                contentDescription = getString(ChatStrings.StringResIds.playControlSelected)
                AccessibilityUtils.setAccessibilityInfo(this, AccessibilityRole.BUTTON, ChatStrings.StringResIds.playControlSelected)
            } else {
                contentDescription = getString(ChatStrings.StringResIds.playControlUnselected)
                AccessibilityUtils.setAccessibilityInfo(this, AccessibilityRole.BUTTON, ChatStrings.StringResIds.playControlUnselected)
            }
        }
    }

    private fun observeViewModel() {
        with(playerViewModel) {
            // This readyLive belongs to the player view model, not to the short-clip one that the
            // listener checks for the seek bar.
            observeLiveData(readyLive, viewLifecycleOwner) { isReady ->
                updateOverlayVisibility(isReady)
            }

            // Each emission is destructured into width and height and applied as the thumbnail's
            // layout size; for example, (160, 90) gives a 160 by 90 thumbnail.
            observeLiveData(frameSize, viewLifecycleOwner) { (width, height) ->
                updateSeekThumbnail(Pair(width, height))
            }

            observeLiveData(startEvent, viewLifecycleOwner) {
                // The qualifier picks the controller's seek bar rather than any member of the same
                // name on the with receiver.
                this@CalreDexOverlayController.seekBar.resetProgress()
            }

            observeLiveData(muteState, viewLifecycleOwner) { muteState ->
                this@CalreDexOverlayController.setOverlayAlpha(!muteState)
            }
        }
    }

    private fun applySeekBarPadding() {
        // Only the left and right padding come from the dimension resource; top and bottom keep
        // the seek bar's current values.
        val px = ResourceUtils.getDimensionPixelSize(ChatStrings.DimenResIds.seekBarHorizontalPadding)
        with(seekBar) {
            setPadding(px, paddingTop, px, paddingBottom)
        }
    }

    /**
     * The listener is attached first so the layout can query it, and the button description is set
     * once from the initial selection before any click.
     */
    private fun setupViews() {
        overlayLayout.setListener(listener)
        applySeekBarPadding()
        updatePlayButtonState()
        bindPlayButtonClick()
    }

    private fun updateSeekThumbnail(event: Pair<Int, Int>) {
        with(ivSeekThumbnail) {
            setLayoutWidth(event.first)
            setLayoutHeight(event.second)
        }
    }

    private fun updateOverlayVisibility(ready: Boolean) {
        if (ready) {
            overlayLayout.showOverlay(false)
        } else {
            overlayLayout.hideOverlay(false)
        }
    }

    private fun bindPlayButtonClick() {
        playButton.setOnClickListener(::onPlayButtonClick)
    }

    private fun setOverlayAlpha(enabled: Boolean) {
        overlayLayout.alpha = if (enabled) 1f else 0f
    }
}
