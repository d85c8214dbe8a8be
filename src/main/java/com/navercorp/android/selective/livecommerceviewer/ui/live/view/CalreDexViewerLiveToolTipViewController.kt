/*
 * Shows and hides the live viewer's tooltip cards from a tooltip view model. On construction it
 * registers three LiveData observers on the view lifecycle: tooltip info is routed by category to
 * a per-type bind method, the clear signal hides the alarm, rebate, landscape and related-live
 * tooltips, and the alert signal hides the recommend tooltip. Each bind method sets text, click
 * handling and pointer position, then calls a visibility setter. The landscape and related-live
 * cards are inflated from ViewStubs on first use and cached in nullable fields. Shows and hides
 * report to the view model through startTooltipUpdate.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.live.view

import android.view.View
import android.view.ViewStub
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.lifecycleScope
import com.navercorp.android.selective.livecommerceviewer.R
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkUiConfigsManager
import com.navercorp.android.selective.livecommerceviewer.data.common.model.AlarmCategory
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerToolTipInfo
import com.navercorp.android.selective.livecommerceviewer.tools.ToolTipPreferences
import com.navercorp.android.selective.livecommerceviewer.tools.extension.SlideDirection
import com.navercorp.android.selective.livecommerceviewer.tools.extension.animateTooltip
import com.navercorp.android.selective.livecommerceviewer.tools.extension.dpToPx
import com.navercorp.android.selective.livecommerceviewer.tools.extension.hide
import com.navercorp.android.selective.livecommerceviewer.tools.extension.observeLiveData
import com.navercorp.android.selective.livecommerceviewer.tools.extension.show
import com.navercorp.android.selective.livecommerceviewer.ui.common.tooltip.CalreDexViewerToolTipView
import com.navercorp.android.selective.livecommerceviewer.ui.common.tooltip.TooltipPointOffset
import com.navercorp.android.selective.livecommerceviewer.ui.common.tooltip.TooltipPosition
import com.navercorp.android.selective.livecommerceviewer.ui.live.viewmodel.CalreDexViewerLiveToolTipViewModel
import logging.Logger
import kotlinx.coroutines.launch
import databinding.HeaderLandscapeBinding
import databinding.ViewerLayoutBinding

/**
 * The view model comes from viewModelStoreOwner, while observers and coroutines are tied to
 * viewLifecycleOwner, so coroutines launched here are cancelled when that lifecycle is destroyed.
 */
internal class CalreDexViewerLiveToolTipViewController(
    private val binding: ViewerLayoutBinding,
    private val viewModelStoreOwner: ViewModelStoreOwner,
    private val viewLifecycleOwner: LifecycleOwner,
) {

    companion object {
        private val TAG = CalreDexViewerLiveToolTipViewController::class.java.simpleName
    }

    /**
     * First read by observeViewModel in init, so the view model is resolved during construction.
     */
    private val viewModel: CalreDexViewerLiveToolTipViewModel by lazy {
        ViewModelProvider(viewModelStoreOwner)[CalreDexViewerLiveToolTipViewModel::class.java]
    }

    private val recommendTip: CalreDexViewerToolTipView by lazy { binding.tooltipRecommend }
    private val rebateTip: CalreDexViewerToolTipView by lazy { binding.tooltipRebate }
    private val alarmTip: CalreDexViewerToolTipView by lazy { binding.tooltipAlarm }
    /**
     * Null until the first related-live bind inflates its stub. It stays null if inflation fails,
     * and then related-live calls return without effect.
     */
    private var relatedLiveTip: CalreDexViewerToolTipView? = null
    /**
     * Non-null after the first landscape bind, which stops the stub from being inflated a second
     * time.
     */
    private var landscapeView: View? = null
    private var landscapeTip: CalreDexViewerToolTipView? = null
    /**
     * A getter, so each launch uses the owner's current lifecycleScope.
     */
    private val viewLifecycleScope
        get() = viewLifecycleOwner.lifecycleScope

    init {
        observeViewModel()
    }

    /**
     * Every tooltip that is visible when this runs is hidden through hideView with isAnimatable
     * true, so each one also calls startTooltipUpdate(false).
     */
    private fun hideAllTooltips() {
        setAlarmTooltipVisibility(false, false)
        setRebateTooltipVisibility(false)
        setLandscapeTooltipVisibility(false)
        setRelatedLiveTooltipVisibility(false, false)
    }

    private fun observeViewModel() {
        // 툴팁 정보 바인딩
        observeLiveData(viewModel.tooltipLiveData, viewLifecycleOwner, ::bindTooltipInfo)
        observeLiveData(viewModel.clearLiveData, viewLifecycleOwner) { hideAllTooltips() }
        observeLiveData(viewModel.alertLiveData, viewLifecycleOwner) { setRecommendTooltipVisibility(false) }
    }

    /**
     * The click listener is replaced on every bind, even when the info hides the tooltip, so
     * isClickHide and autoHide always come from the latest info.
     */
    private fun bindAlarmTooltip(info: CalreDexViewerToolTipInfo) {
        val visible = info.visible
        val isClickHide = info.isClickHide
        val autoHide = info.autoHide
        alarmTip.setOnClickListener {
            if (isClickHide) {
                setAlarmTooltipVisibility(false, autoHide)
            }
        }

        if (!visible) {
            setAlarmTooltipVisibility(false, autoHide)
            return
        }

        val message = info.message
        if (message.isNullOrEmpty()) {
            setAlarmTooltipVisibility(false, autoHide)
            return
        }

        alarmTip.setToolTipText(message)
        setAlarmTooltipVisibility(true, autoHide)
        // After the first successful show, later shows take the animateTooltip path, which has
        // duration 0 when autoHide is false.
        ToolTipPreferences.setVisibleAlarmToolTipAppLaunchOnce(true)
    }

    /**
     * A blank message returns without hiding, so a landscape tooltip that is already shown stays
     * on screen.
     */
    private fun bindLandscapeTooltip(info: CalreDexViewerToolTipInfo) {
        if (this.landscapeView == null) {
            // Inflation runs once. If the tooltip id is not found, landscapeTip stays null and
            // every later landscape call returns early.
            val landscapeViewStub = binding.layoutHeader.layoutHeaderPortrait.viewStubLandscapeTooltip
            this.landscapeView = landscapeViewStub.inflate() ?: return

            // 랜드스케이프 툴팁 뷰
            this.landscapeTip = this.landscapeView?.findViewById<CalreDexViewerToolTipView>(R.id.tooltip_landscape) ?: return
        }

        val card = this.landscapeTip ?: return
        val messageText = info.message
        if (messageText.isNullOrBlank()) return

        card.setOnClickListener { setLandscapeTooltipVisibility(false) }
        card.setToolTipText(info.message)

        // With PiP disabled, the pointer is centred and both horizontal edges are constrained to
        // the anchor, which centres the card under it. The cast requires the inflated view's
        // layout params to be ConstraintLayout params.
        if (ShoppingLiveViewerSdkUiConfigsManager.isPipEnable().not()) {
            card.setPointPositionInfo(TooltipPosition.TopTooltipPosition(TooltipPointOffset.CENTER))

            this.landscapeView?.let {
                val params = it.layoutParams as ConstraintLayout.LayoutParams
                params.endToEnd = R.id.landscape_tooltip_anchor
                params.startToStart = R.id.landscape_tooltip_anchor
                it.layoutParams = params
            }
        }

        setLandscapeTooltipVisibility(true)
    }

    private fun bindRebateTooltip(info: CalreDexViewerToolTipInfo) {
        val visible = info.visible
        val isClickHide = info.isClickHide

        // Places the pointer at the end with an 89dp offset. It is reset on every bind and shared
        // by both rebate categories.
        rebateTip.setPointPositionInfo(TooltipPosition.TopTooltipPosition(TooltipPointOffset.END, 89.dpToPx()))

        rebateTip.setOnClickListener {
            if (isClickHide) {
                setRebateTooltipVisibility(false)
            }
        }

        if (visible.not()) {
            setRebateTooltipVisibility(false)
            return
        }

        val message = info.message
        if (message.isNullOrEmpty()) {
            setRebateTooltipVisibility(false)
            return
        }

        rebateTip.setToolTipText(message)
        setRebateTooltipVisibility(true)
    }

    /**
     * The visible flag is ignored, so this always shows. A null message keeps the previous text.
     */
    private fun bindRecommendTooltip(info: CalreDexViewerToolTipInfo) {
        val recommendTooltip = recommendTip
        recommendTooltip.setOnClickListener { setRecommendTooltipVisibility(false) }
        val text = info.message
        if (text != null) {
            recommendTooltip.setToolTipText(text)
        }

        val anchor = binding.layoutHeader.layoutHeaderPortrait.ivRecommend
        recommendTooltip.attachTo(anchor, marginTop = 4.dpToPx())
        // If the tooltip is visible, hiding it first clears its running animation. Because
        // isAnimatable is false, that hide does not call startTooltipUpdate(false) before the new
        // show.
        setRecommendTooltipVisibility(false)
        setRecommendTooltipVisibility(true)
    }

    private fun bindRelatedLiveTooltip(info: CalreDexViewerToolTipInfo) {
        val visible = info.visible
        val isClickHide = info.isClickHide
        val autoHide = info.autoHide
        val isLandscape = info.isLandscape

        // The header is chosen from isLandscape only on the first bind, and later binds reuse the
        // inflated view. A failure is logged and leaves the field null. A result that is not a
        // CalreDexViewerToolTipView also becomes null.
        if (this.relatedLiveTip == null) {
            this.relatedLiveTip = runCatching {
                if (isLandscape) {
                    (HeaderLandscapeBinding.bind(binding.root).root.findViewById<View>(R.id.view_stub_related_live_tooltip) as ViewStub).inflate()
                } else {
                    binding.layoutHeader.layoutHeaderPortrait.viewStubRelatedLiveTooltip.inflate()
                }
            }.onFailure {
                Logger.e(TAG, "$TAG > bindRelatedLiveTooltip > info=$info, errorMessage=${it.message}", it)
            }.getOrNull() as? CalreDexViewerToolTipView
        }

        val message = info.message
        if (message.isNullOrEmpty()) {
            setRelatedLiveTooltipVisibility(false, autoHide)
            return
        }

        val tooltipViewRelatedLive = this.relatedLiveTip ?: return

        // Text and listener are set before the visible check, so a hidden tooltip already carries
        // the latest message.
        tooltipViewRelatedLive.setToolTipText(message)
        tooltipViewRelatedLive.setOnClickListener {
            if (isClickHide) {
                setRelatedLiveTooltipVisibility(false, autoHide)
            }
        }

        if (visible.not()) {
            setRelatedLiveTooltipVisibility(false, autoHide)
            return
        }

        setRelatedLiveTooltipVisibility(true, autoHide)
    }

    /**
     * Categories not listed here are ignored.
     */
    private fun bindTooltipInfo(info: CalreDexViewerToolTipInfo) {
        when (info.tooltipType) {
            AlarmCategory.ALARM -> bindAlarmTooltip(info)
            AlarmCategory.REBATE_ONLY_LIVE, AlarmCategory.REBATE_KING -> bindRebateTooltip(info)
            AlarmCategory.LANDSCAPE -> bindLandscapeTooltip(info)
            AlarmCategory.RELATED_LIVE -> bindRelatedLiveTooltip(info)
            AlarmCategory.RECOMMEND -> bindRecommendTooltip(info)
            else -> Unit
        }
    }

    private fun clearTooltipState() {
        viewModel.startTooltipUpdate(false)
    }

    /**
     * Does nothing unless the view is VISIBLE, so repeated hides call startTooltipUpdate(false) at
     * most once per show.
     */
    private fun hideView(view: View, isAnimatable: Boolean) {
        if (view.visibility != View.VISIBLE) {
            return
        }
        view.animation?.let {
            view.clearAnimation()
        }
        view.hide()
        if (isAnimatable) {
            clearTooltipState()
        }
    }

    private fun setAlarmTooltipVisibility(visible: Boolean, animate: Boolean) {
        if (visible) {
            // Three cases. With animate, it slides in over 300ms and hides itself at the end.
            // Without animate but after the first launch, it runs a 0ms animation. Otherwise it
            // shows directly without notifying the view model.
            if (animate || ToolTipPreferences.isVisibleAlarmToolTipAppLaunchOnce()) {
                viewLifecycleScope.launch {
                    viewModel.startTooltipUpdate(true)
                    alarmTip.animateTooltip(
                        direction = SlideDirection.BOTTOM,
                        durationMs = if (animate) 300 else 0,
                        onStart = { alarmTip.show() },
                        onEnd = { if (animate && alarmTip.isVisible) setAlarmTooltipVisibility(false, false) },
                    )
                }
            } else {
                alarmTip.show()
            }
        } else {
            // Always hides with isAnimatable true, whatever animate is.
            hideView(alarmTip, true)
        }
    }

    private fun setLandscapeTooltipVisibility(visible: Boolean) {
        val tip = landscapeTip ?: return
        if (visible) {
            showTooltipIfNeeded(tip)
        } else {
            hideView(tip, true)
        }
    }

    private fun setRebateTooltipVisibility(visible: Boolean) {
        if (visible) {
            showTooltipIfNeeded(rebateTip)
        } else {
            hideView(rebateTip, true)
        }
    }

    private fun setRecommendTooltipVisibility(visible: Boolean) {
        if (visible) {
            showTooltipIfNeeded(recommendTip)
        } else {
            hideView(recommendTip, false)
        }
    }

    private fun setRelatedLiveTooltipVisibility(visible: Boolean, animate: Boolean) {
        val tooltipViewRelatedLive = this.relatedLiveTip ?: return
        if (visible.not()) {
            hideView(tooltipViewRelatedLive, true)
            return
        }
        // Uses the view model's shown flag where the alarm tooltip uses the preference. With
        // animate, it hides itself after a 300ms slide from the left.
        if (animate || viewModel.isRelatedLiveTooltipShownValue()) {
            tooltipViewRelatedLive.animateTooltip(
                direction = SlideDirection.LEFT,
                durationMs = if (animate) 300 else 0,
                onStart = { tooltipViewRelatedLive.show() },
                onEnd = { if (animate && tooltipViewRelatedLive.isVisible) hideView(tooltipViewRelatedLive, true) },
            )
        } else {
            tooltipViewRelatedLive.show()
        }
    }

    /**
     * Always launches, with no condition. onEnd hides the tooltip and calls
     * startTooltipUpdate(false), so rebate, landscape and recommend tooltips end hidden once the
     * animation finishes.
     */
    private fun showTooltipIfNeeded(tooltip: View) {
        viewLifecycleScope.launch {
            tooltip.animateTooltip(
                direction = SlideDirection.TOP,
                onStart = { tooltip.show() },
                onEnd = { hideView(tooltip, true) }
            )
        }
    }
}
