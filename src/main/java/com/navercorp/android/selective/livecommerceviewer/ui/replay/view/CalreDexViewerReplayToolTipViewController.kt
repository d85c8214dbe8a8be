/*
 * Shows and hides the replay screen's tooltips by observing two LiveData streams from a shared
 * ViewModel. Each tooltip info is routed by its category to one of four bind methods, and views
 * appear and disappear through slide animations. The landscape and related-live tip views start
 * out null and are inflated from stubs on first use, then kept for later binds. The hide stream
 * resets the alarm, landscape and related-live tips but leaves the recommend tip alone. Hiding
 * through hideView also reports to the ViewModel that no tooltip is showing, except on the
 * recommend hide path.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.replay.view

import android.view.View
import android.view.ViewStub
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.lifecycleScope
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkUiConfigsManager
import com.navercorp.android.selective.livecommerceviewer.data.common.model.AlarmCategory
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerToolTipInfo
import com.navercorp.android.selective.livecommerceviewer.tools.ToolTipPreferences
import com.navercorp.android.selective.livecommerceviewer.tools.extension.SlideDirection
import com.navercorp.android.selective.livecommerceviewer.tools.extension.dp
import com.navercorp.android.selective.livecommerceviewer.tools.extension.hide
import com.navercorp.android.selective.livecommerceviewer.tools.extension.observeLiveData
import com.navercorp.android.selective.livecommerceviewer.tools.extension.slideIn
import com.navercorp.android.selective.livecommerceviewer.tools.extension.slideOut
import com.navercorp.android.selective.livecommerceviewer.ui.common.tooltip.CalreDexViewerToolTipView
import com.navercorp.android.selective.livecommerceviewer.ui.common.tooltip.TooltipPointOffset
import com.navercorp.android.selective.livecommerceviewer.ui.common.tooltip.TooltipPosition
import com.navercorp.android.selective.livecommerceviewer.ui.replay.viewmodel.ReplayToolTipViewModel
import logging.Logger
import kotlinx.coroutines.launch
import resources.R
import databinding.HeaderLandscapeBinding
import databinding.ShoppingLiveViewerReplayBinding

internal class CalreDexViewerReplayToolTipViewController(
    private val binding: ShoppingLiveViewerReplayBinding,
    private val viewModelStoreOwner: ViewModelStoreOwner,
    private val viewLifecycleOwner: LifecycleOwner,
) {
    companion object {
        private val TAG = CalreDexViewerReplayToolTipViewController::class.java.simpleName
    }

    /**
     * ViewModelProvider returns the same instance for the same store owner, so this controller
     * shares its state with other users of that owner. It is first resolved inside init, through
     * observeViewModel.
     */
    private val viewModel: ReplayToolTipViewModel by lazy { ViewModelProvider(viewModelStoreOwner).get(ReplayToolTipViewModel::class.java) }

    /**
     * Stays null until the first LANDSCAPE info inflates the header stub; once it is set, the
     * inflation block in bindLandscapeTooltip is skipped for good.
     */
    private var landscapeLayout: View? = null
    private var landscapeTip: CalreDexViewerToolTipView? = null
    private val viewRecommendTip: CalreDexViewerToolTipView by lazy { binding.viewRecommendTip }
    private val viewAlarmTip: CalreDexViewerToolTipView by lazy { binding.viewAlarmTip }
    /**
     * Stays null until a RELATED_LIVE bind inflates a view that is a tooltip view. While it is
     * null, every bind runs the inflation step again.
     */
    private var relatedLiveTip: CalreDexViewerToolTipView? = null

    init {
        observeViewModel()
    }

    /**
     * Both observers are tied to viewLifecycleOwner, so updates arrive only while that lifecycle
     * is active.
     */
    private fun observeViewModel() {
        observeLiveData(viewModel.calreDexViewerToolTipInfoLiveData, lifecycleOwner = viewLifecycleOwner) { info ->
            bindTooltipInfo(info)
        }

        observeLiveData(viewModel.hideToolTipLiveData, lifecycleOwner = viewLifecycleOwner) {
            resetTooltips()
        }
    }

    /**
     * When hiding, autoHideAfterDisplay is ignored and the else branch only calls hideView.
     */
    private fun setAlarmToolTipVisibility(isVisible: Boolean, autoHideAfterDisplay: Boolean) {
        if (isVisible) {
            // Worked example: with autoHide=false and the launch flag already true, the tip is
            // only hidden. With autoHide=true it is shown whatever the flag says.
            if (!autoHideAfterDisplay && ToolTipPreferences.isVisibleAlarmToolTipAppLaunchOnce()) {
                viewAlarmTip.hide()
                return
            }
            viewLifecycleOwner.lifecycleScope.launch {
                // The flag is set before the animation starts, so any later non-auto-hide request
                // in the same launch is suppressed.
                ToolTipPreferences.setVisibleAlarmToolTipAppLaunchOnce(true)
                // A zero duration makes the non-auto-hide path appear at once; with auto-hide the
                // tip slides in over 300 ms and hides again once it has shown a while.
                viewAlarmTip.slideIn(
                    direction = SlideDirection.BOTTOM,
                    duration = if (autoHideAfterDisplay) 300 else 0,
                    onStart = { viewAlarmTip.hide() },
                    onEnd = {
                        if (autoHideAfterDisplay && viewAlarmTip.isVisible) {
                            // The recursive call with isVisible=false takes the else branch, which
                            // slides the tip out and clears the ViewModel's showing flag.
                            setAlarmToolTipVisibility(isVisible = false, autoHideAfterDisplay = false)
                        }
                    }
                )
            }
        } else {
            viewAlarmTip.hideView()
        }
    }

    /**
     * Does nothing until bindLandscapeTooltip has found the tip view.
     */
    private fun setLandscapeToolTipVisibility(isVisible: Boolean) {
        landscapeTip?.run {
            if (isVisible) {
                showTooltipIfNeeded()
            } else {
                hideView()
            }
        }
    }

    private fun setRecommendToolTipVisibility(isVisible: Boolean) {
        if (isVisible) {
            viewRecommendTip.showTooltipIfNeeded()
        } else {
            // Passing false hides the tip without telling the ViewModel that tooltips stopped
            // showing.
            viewRecommendTip.hideView(false)
        }
    }

    /**
     * Works like the alarm path, but reads its once-shown gate from the ViewModel instead of
     * preferences, slides in from the left, runs without a coroutine and never sets that gate
     * itself.
     */
    private fun setRelatedLiveToolTipVisibility(isVisible: Boolean, autoHideAfterDisplay: Boolean) {
        val toolTipView = relatedLiveTip ?: return

        if (!isVisible) {
            toolTipView.hideView()
            return
        }

        if (!autoHideAfterDisplay && viewModel.isRelatedLiveTipShownOnce) {
            toolTipView.hide()
            return
        }

        toolTipView.slideIn(
            direction = SlideDirection.LEFT,
            duration = if (autoHideAfterDisplay) 300 else 0,
            onStart = { toolTipView.hide() },
            onEnd = {
                if (autoHideAfterDisplay && toolTipView.isVisible) {
                    toolTipView.hideView()
                }
            }
        )
    }

    private fun bindAlarmTooltip(info: CalreDexViewerToolTipInfo) {
        val enableHide = info.isClickHide
        val autoHide = info.autoHide
        val message = info.message
        // The listener is replaced on every bind, before the visibility checks, so a click always
        // uses the latest isClickHide and autoHide values.
        viewAlarmTip.setOnClickListener { if (enableHide) setAlarmToolTipVisibility(false, autoHide) }
        if (!info.visible) {
            setAlarmToolTipVisibility(isVisible = false, autoHideAfterDisplay = autoHide)
            return
        }
        if (message.isNullOrEmpty()) {
            setAlarmToolTipVisibility(isVisible = false, autoHideAfterDisplay = autoHide)
            return
        }
        viewAlarmTip.setToolTipText(text = message)
        setAlarmToolTipVisibility(isVisible = true, autoHideAfterDisplay = autoHide)
        // Recorded only after a non-empty, visible message has been requested to show.
        ToolTipPreferences.setShown(true)
    }

    private fun bindLandscapeTooltip(info: CalreDexViewerToolTipInfo) {
        if (landscapeLayout == null) {
            // If the id lookup on the next line finds nothing, landscapeTip stays null. Every
            // later landscape bind then returns at the null check below.
            landscapeLayout = binding.layoutHeader.layoutHeaderPortrait.stubLandscapeTip.inflate() ?: return
            landscapeTip = landscapeLayout?.findViewById(R.id.viewLandscapeTip) ?: return
        }
        val toolTipView = landscapeTip ?: return
        val message = info.message
        // A blank message leaves the current landscape tip untouched, whereas the alarm path hides
        // on an empty message.
        if (message.isNullOrBlank()) {
            return
        }
        toolTipView.setOnClickListener { setLandscapeToolTipVisibility(false) }
        toolTipView.setToolTipText(text = message)
        // The pointer and anchor constraints are applied only when PiP is disabled; otherwise the
        // layout keeps its existing constraints.
        if (!ShoppingLiveViewerSdkUiConfigsManager.isPipEnable()) {
            toolTipView.setPointPositionInfo(TooltipPosition.TopTooltipPosition(TooltipPointOffset.CENTER))
            landscapeLayout.apply {
                if (this != null) {
                    // Constrain both horizontal sides of the tooltip layout to the anchor view
                    val lp = layoutParams as ConstraintLayout.LayoutParams
                    lp.startToStart = R.id.landscapeTooltipAnchor
                    lp.endToEnd = R.id.landscapeTooltipAnchor
                    layoutParams = lp
                }
            }
        }
        setLandscapeToolTipVisibility(isVisible = true)
    }

    private fun bindRecommendTooltip(info: CalreDexViewerToolTipInfo) {
        info.run {
            viewRecommendTip.setOnClickListener { setRecommendToolTipVisibility(false) }
            // A null message keeps whatever text the tip already had.
            message?.let { viewRecommendTip.setToolTipText(text = it) }
            // The tip is anchored to the portrait recommend icon with a 4 dp offset.
            viewRecommendTip.attachTo(binding.layoutHeader.layoutHeaderPortrait.ivRecommend, 4.dp)
            // Hiding first and then showing restarts the slide-in from a hidden state. hideView
            // returns early if the tip is already invisible. The info's visible field is never
            // read, so every RECOMMEND info shows the tip.
            setRecommendToolTipVisibility(isVisible = false)

            setRecommendToolTipVisibility(isVisible = true)
        }
    }

    private fun bindRelatedLiveTooltip(info: CalreDexViewerToolTipInfo) {
        val isVisible = info.visible
        val isLandscape = info.isLandscape
        val enableHide = info.isClickHide
        val autoHide = info.autoHide
        val message = info.message
        if (relatedLiveTip == null) {
            runCatching {
                if (isLandscape) {
                    // In landscape the stub is looked up by id on the binding's root. If it is
                    // absent, the safe call yields null and relatedLiveTip stays null.
                    HeaderLandscapeBinding.bind(binding.root).run {
                        root.findViewById<ViewStub>(R.id.stubRelatedLiveTip)?.inflate()
                    }
                } else {
                    binding.layoutHeader.layoutHeaderPortrait.stubRelatedLiveTip.inflate()
                }
            }.onFailure {
                // Any inflation exception is only logged, and the method goes on to the message
                // check.
                Logger.error(TAG, "$TAG > bindRelatedLiveTooltip > info=$info, errorMessage=${it.message}", it)
            }.onSuccess {
                // A result that is not a tooltip view is cast to null, so the null check below
                // stops the bind.
                relatedLiveTip = (it as? CalreDexViewerToolTipView)
            }
        }

        if (message.isNullOrEmpty()) {
            // Hiding runs before the view check, and it is a no-op while relatedLiveTip is null.
            setRelatedLiveToolTipVisibility(isVisible = false, autoHideAfterDisplay = autoHide)
            return
        }

        val toolTipView = relatedLiveTip ?: return
        toolTipView.setToolTipText(text = message)
        toolTipView.setOnClickListener {
            if (enableHide) {
                setRelatedLiveToolTipVisibility(isVisible = false, autoHideAfterDisplay = autoHide)
            }
        }
        // The info's visible flag takes effect only after the message has passed the empty check.
        setRelatedLiveToolTipVisibility(isVisible = isVisible, autoHideAfterDisplay = autoHide)
    }

    private fun bindTooltipInfo(info: CalreDexViewerToolTipInfo) {
        when (info.tooltipType) {
            AlarmCategory.ALARM -> bindAlarmTooltip(info)
            AlarmCategory.LANDSCAPE -> bindLandscapeTooltip(info)
            AlarmCategory.RELATED_LIVE -> bindRelatedLiveTooltip(info)
            AlarmCategory.RECOMMEND -> bindRecommendTooltip(info)
            else -> return
        }
    }

    /**
     * The recommend tip is not reset here, so it keeps its current state.
     */
    private fun resetTooltips() {
        setAlarmToolTipVisibility(isVisible = false, autoHideAfterDisplay = false)
        setLandscapeToolTipVisibility(isVisible = false)
        setRelatedLiveToolTipVisibility(isVisible = false, autoHideAfterDisplay = false)
    }

    private fun View.hideView(clearVisibilityInViewModel: Boolean = true) {
        if (!isVisible) {
            return
        }
        // Clearing a running animation lets slideOut start from the view's current state.
        if (this.animation != null) {
            this.clearAnimation()
        }
        this.slideOut()
        if (clearVisibilityInViewModel) {
            clearViewModelVisibility()
        }
    }

    private fun clearViewModelVisibility() {
        viewModel.updateTooltipShowing(isShowing = false)
    }

    /**
     * Uses the default slideIn duration from the top. onEnd passes the view to hideView with its
     * default argument, so even the recommend tip clears the ViewModel's showing flag on this
     * path.
     */
    private fun View.showTooltipIfNeeded() {
        viewLifecycleOwner.lifecycleScope.launch {
            this@showTooltipIfNeeded.slideIn(
                direction = SlideDirection.TOP,
                onStart = { this@showTooltipIfNeeded.hide() },
                onEnd = { this@showTooltipIfNeeded.hideView() }
            )
        }
    }
}
