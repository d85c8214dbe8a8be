/*
 * Binds the player overlay views to shared view models and turns view model state into what the
 * overlay shows. Player view model LiveData drives the overlay's show or hide, its alpha, the seek
 * thumbnail size, the real-time dot drawable and whether the latency-dependent controls are
 * visible. Clicks on the real-time button, retry and play control are sent back to the player view
 * model. An inner listener answers the overlay layout's questions by reading the chat, player and
 * live view models. All setup happens in the constructor, which wires the views first and then
 * starts observing.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common.player.overlay

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

import com.naver.prismplayer.player.LiveLatencyMode
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerRequestInfo
import com.navercorp.android.selective.livecommerceviewer.tools.extension.getViewString
import com.navercorp.android.selective.livecommerceviewer.tools.extension.observeLiveData
import com.navercorp.android.selective.livecommerceviewer.tools.extension.setHeight
import com.navercorp.android.selective.livecommerceviewer.tools.extension.setVisible
import com.navercorp.android.selective.livecommerceviewer.tools.extension.setWidth
import com.navercorp.android.selective.livecommerceviewer.tools.utils.AccessibilityRole
import com.navercorp.android.selective.livecommerceviewer.tools.utils.ResourceUtils
import com.navercorp.android.selective.livecommerceviewer.tools.utils.applyRole
import com.navercorp.android.selective.livecommerceviewer.ui.common.player.CalreDexPlayerViewModel
import com.navercorp.android.selective.livecommerceviewer.ui.common.prismuicustom.CalreDexCustomOverlayLayout
import com.navercorp.android.selective.livecommerceviewer.ui.common.prismuicustom.CalreDexCustomPlayControlButton
import com.navercorp.android.selective.livecommerceviewer.ui.common.prismuicustom.CalreDexCustomSeekBar
import com.navercorp.android.selective.livecommerceviewer.ui.live.viewmodel.CalreDexViewerLiveChatViewModel
import com.navercorp.android.selective.livecommerceviewer.ui.live.viewmodel.CalreDexViewerLiveViewModel

import res.R

import databinding.ShoppingLivePlayerOverlayBinding

/**
 * Construction does all the work through init, so the binding must already be inflated and both
 * owners usable when this class is created. Observers are scoped to viewLifecycleOwner, not to the
 * store owner.
 */
class CalreDexPlayerOverlayController(
    private val binding: ShoppingLivePlayerOverlayBinding,
    private val viewModelStoreOwner: ViewModelStoreOwner,
    private val viewLifecycleOwner: LifecycleOwner,
) {

    /**
     * Each view is read from the binding on first access and then reused.
     */
    private val overlayLayout: CalreDexCustomOverlayLayout by lazy { binding.viewCustomOverlayLayout }
    private val seekThumbnail: ImageView by lazy { binding.layoutSeekThumbnail.ivSeekThumbnail }
    private val playControlButton: CalreDexCustomPlayControlButton by lazy { binding.ibCustomPlayControl }
    private val seekBar: CalreDexCustomSeekBar by lazy { binding.seekBarLive }
    private val realTimeLayout: View by lazy { binding.layoutBottomRealTime.root }
    private val realTimeDot: View by lazy { binding.layoutBottomRealTime.viewDotBottomRealTime }

    /**
     * ViewModelProvider returns the instance held in viewModelStoreOwner's store, so every user of
     * that same owner shares one state. All three view models are resolved this way.
     */
    private val playerViewModel: CalreDexPlayerViewModel by lazy {
        ViewModelProvider(viewModelStoreOwner)[CalreDexPlayerViewModel::class.java]
    }
    private val liveViewModel: CalreDexViewerLiveViewModel by lazy {
        ViewModelProvider(viewModelStoreOwner)[CalreDexViewerLiveViewModel::class.java]
    }
    private val chatViewModel: CalreDexViewerLiveChatViewModel by lazy {
        ViewModelProvider(viewModelStoreOwner)[CalreDexViewerLiveChatViewModel::class.java]
    }

    /**
     * It is an inner class so its overrides can reach this controller's view models; it is created
     * when setupOverlay first reads it.
     */
    private val overlayListener by lazy { PlayerOverlayListener() }

    /**
     * setupOverlay runs before observeViewModel, so the listener, padding and click handlers are
     * in place before any observer callback reaches the overlay.
     */
    init {
        setupOverlay()
        observeViewModel()
    }

    private fun observeViewModel() = with(playerViewModel) {
        observeLiveData(readyLive, this@CalreDexPlayerOverlayController.viewLifecycleOwner) { onReadyChanged(it) }
        // The boolean is inverted: a muted state of true sets alpha to 0 and false sets it to 1.
        observeLiveData(muteState, this@CalreDexPlayerOverlayController.viewLifecycleOwner) { setOverlayAlpha(it.not()) }
        observeLiveData(frameSize, this@CalreDexPlayerOverlayController.viewLifecycleOwner) { onFrameSizeChanged(it) }
        observeLiveData(liveEnabled, this@CalreDexPlayerOverlayController.viewLifecycleOwner) { updateDotBackground(it) }
        observeLiveData(realTimeState, this@CalreDexPlayerOverlayController.viewLifecycleOwner) { onLatencyModeChanged(it) }
    }

    private fun setupOverlay() {
        overlayLayout.setListener(overlayListener)
        applyHorizontalPadding()
        setupClickListeners()
        setupLiveAccessibility()
    }

    private fun applyHorizontalPadding() {
        seekBar.apply {
            // The same pixel size is applied to the left and right edges, and the existing top and
            // bottom padding are kept.
            val edge = ResourceUtils.getDimensionPixelSize(R.dimen.seek_bar_horizontal_padding)
            setPadding(edge, paddingTop, edge, paddingBottom)
        }
    }

    // Seek bar, play control and real-time button are shown only in reduced-latency mode.
    private fun onLatencyModeChanged(mode: LiveLatencyMode) {
        // Every mode other than REDUCED_LATENCY counts as not live and hides all three controls.
        val isLive = mode == LiveLatencyMode.REDUCED_LATENCY
        setSeekBarVisible(isLive)
        setPlayControlVisible(isLive)
        setRealTimeVisible(isLive)
    }

    /**
     * The pair is read as width then height, so (160, 90) gives a thumbnail 160 wide and 90 high.
     */
    private fun onFrameSizeChanged(size: Pair<Int, Int>) = seekThumbnail.run {
        setWidth(this, size.first)
        setHeight(this, size.second)
    }

    private fun onReadyChanged(ready: Boolean) {
        if (ready) overlayLayout.showOverlay(false)
        else overlayLayout.hideOverlay(false)
    }

    private fun updateDotBackground(isLive: Boolean) {
        realTimeDot.setBackgroundResource(
            if (isLive) R.drawable.bg_real_time_dot_on else R.drawable.bg_real_time_dot_off
        )
    }

    private fun setupLiveAccessibility() {
        realTimeLayout.apply {
            // If the label view is missing or has no text, the description falls back to an empty
            // string.
            contentDescription = findViewById<TextView>(R.id.tv_bottom_real_time)?.text?.toString().orEmpty()
            applyRole(AccessibilityRole.BUTTON, R.string.accessibility_real_time)
        }
        // Sets the play control's first description from the selection state it has at setup.
        updatePlayControlDescription()
    }

    private fun setupClickListeners() {
        realTimeLayout.setOnClickListener { playerViewModel.onSwitchClick() }
        // The stream's error view: its retry plays the live's stream again (the video controller hears the reload).
        binding.root.findViewById<View>(R.id.tv_player_retry)?.setOnClickListener { playerViewModel.postReload() }
        // The description is refreshed right after the click, using whatever isSelected holds at
        // that moment.
        playControlButton.setOnClickListener {
            playerViewModel.onPauseClick()
            updatePlayControlDescription()
        }
    }

    private fun updatePlayControlDescription() {
        playControlButton.apply {
            // Both branches differ only in the string id, which is used for both the content
            // description and the role.
            if (isSelected) {
                val id = R.string.accessibility_play_control_selected
                contentDescription = getViewString(this, id)
                applyRole(AccessibilityRole.BUTTON, id)
            } else {
                val id = R.string.accessibility_play_control_unselected
                contentDescription = getViewString(this, id)
                applyRole(AccessibilityRole.BUTTON, id)
            }
        }
    }

    private fun setPlayControlVisible(visible: Boolean) = setVisible(playControlButton, visible)
    private fun setRealTimeVisible(visible: Boolean) = setVisible(realTimeLayout, visible)
    /**
     * Only fully opaque or fully transparent is used, with no partial alpha.
     */
    private fun setOverlayAlpha(visible: Boolean) {
        overlayLayout.alpha = if (visible) 1f else 0f
    }

    private fun setSeekBarVisible(visible: Boolean) = setVisible(seekBar, visible)

    inner class PlayerOverlayListener : CalreDexCustomOverlayLayout.OverlayLayoutListener {
        // A LiveData value that is null or not yet set counts as false, in this check and in the
        // live-state check below.
        override fun isChatActive(): Boolean = chatViewModel.isChatVisible.value == true
        override fun isLiveStateOn(): Boolean = playerViewModel.liveEnabled.value == true
        // Each overlay action hands control toggling to the live view model, and this listener
        // keeps no state of its own.
        override fun onOverlayAction() = liveViewModel.toggleControls()
        override fun getViewerRequestInfo(): CalreDexViewerRequestInfo = liveViewModel.getViewerRequestInfo()
    }
}
