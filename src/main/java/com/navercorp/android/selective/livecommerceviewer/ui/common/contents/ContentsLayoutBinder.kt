/*
 * Drives a content list from a view model. Eight item adapters are each fed by their own LiveData
 * stream and stacked in one ConcatAdapter, which is shown by a RecyclerView laid out with Flexbox.
 * Construction first sets up the views, then registers every observer for the given lifecycle
 * owner. A refresh event empties all adapters, resets the return-button label, and re-adds the
 * adapters in an order chosen by whether the view model reports the content as playable; the
 * RecyclerView receives its adapter only at that point. Other streams toggle the loading,
 * empty-group and contents views or scroll back to the top.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common.contents

import android.view.View
import android.widget.ImageView
import android.widget.Space
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.navercorp.android.selective.livecommerceviewer.tools.extension.dp
import com.navercorp.android.selective.livecommerceviewer.tools.extension.observeLiveData
import com.navercorp.android.selective.livecommerceviewer.tools.extension.hide
import com.navercorp.android.selective.livecommerceviewer.tools.extension.setDebouncedClickListener
import com.navercorp.android.selective.livecommerceviewer.tools.extension.setVisible
import com.navercorp.android.selective.livecommerceviewer.tools.extension.setWidth
import com.navercorp.android.selective.livecommerceviewer.tools.utils.ScreenMetrics
import com.navercorp.android.selective.livecommerceviewer.ui.common.recyclerview.RecyclerItemAdapter
import databinding.ContentsBinding
import resources.ChatStrings

/**
 * 콘텐츠 레이아웃 바인딩.
 *
 * 구분별 RecyclerView Adapter를 ConcatAdapter로 합쳐 렌더링하고,
 * 라이브 복귀 버튼, 빈 상태, 로딩 상태를 관리한다.
 */
internal class ContentsLayoutBinder(
    val binding: ContentsBinding,
    val viewLifecycleOwner: LifecycleOwner,
    val contentsViewModel: CalreDexViewerContentsViewModel,
) {

    companion object {
        /**
         * Serves both as the cut-off for narrow screens and as the fixed list width on wider ones;
         * both constants are compared against ScreenMetrics.widthPx.
         */
        private val contentsWidthThreshold = 341.dp
        private val contentsWidthCompact = 280.dp
    }

    /**
     * Each view is looked up from the binding on first access and then reused for the binder's
     * lifetime.
     */
    private val viewBg: View by lazy { binding.viewBg }
    private val spaceForStatusBar: Space by lazy { binding.spaceForStatusBar }
    private val ivReturnToLive: ImageView by lazy { binding.ivReturnToLive }
    private val tvReturnToLive: TextView by lazy { binding.tvReturnToLive }
    private val viewContents: ConstraintLayout by lazy { binding.viewContents }
    private val rvContents: RecyclerView by lazy { binding.rvContents }
    private val viewLoading: LottieAnimationView by lazy { binding.viewLoading }
    private val groupEmpty: Group by lazy { binding.groupEmpty }

    /**
     * One ConcatAdapter lives for the whole binder; a refresh only changes which child adapters it
     * holds and in what order.
     */
    private val concatAdapter by lazy { ConcatAdapter() }
    /**
     * Each section has its own adapter so each stream can replace its list without touching the
     * others; their position inside concatAdapter decides where the section appears.
     */
    private val productAdapter by lazy { RecyclerItemAdapter(HeaderItem.factory()) }
    private val couponAdapter by lazy { RecyclerItemAdapter(LiveItem.factory()) }
    private val bannerAdapter by lazy { RecyclerItemAdapter(HeaderItem.factory()) }
    private val noticeAdapter by lazy { RecyclerItemAdapter(ProductItem.factory()) }
    private val headerAdapter by lazy { RecyclerItemAdapter(HeaderItem.factory()) }
    private val footerAdapter by lazy { RecyclerItemAdapter(ShortClipItem.factory()) }
    private val emptyAdapter by lazy { RecyclerItemAdapter(HeaderItem.factory()) }
    private val loadingAdapter by lazy { RecyclerItemAdapter(ExhibitionItem.factory()) }

    /**
     * initViews runs before bindObservers so the layout manager, width and click listeners exist
     * before any observer can fill, scroll or resize the list.
     */
    init {
        initViews()
        bindObservers()
    }

    private fun bindObservers() {
        // Each stream replaces the whole list of exactly one adapter; values arriving before the
        // first refresh event land in adapters not yet attached to rvContents.
        observeLiveData(contentsViewModel.contentsSourceLive, viewLifecycleOwner) { productAdapter.submitList(it) }
        observeLiveData(contentsViewModel.broadcastItemsLive, viewLifecycleOwner) { couponAdapter.submitList(it) }
        observeLiveData(contentsViewModel.productSourceLive, viewLifecycleOwner) { bannerAdapter.submitList(it) }
        observeLiveData(contentsViewModel.productItemsLive, viewLifecycleOwner) { noticeAdapter.submitList(it) }
        observeLiveData(contentsViewModel.shortClipSourceLive, viewLifecycleOwner) { headerAdapter.submitList(it) }
        observeLiveData(contentsViewModel.shortClipItemsLive, viewLifecycleOwner) { footerAdapter.submitList(it) }
        observeLiveData(contentsViewModel.exhibitionSourceLive, viewLifecycleOwner) { emptyAdapter.submitList(it) }
        observeLiveData(contentsViewModel.exhibitionItemsLive, viewLifecycleOwner) { loadingAdapter.submitList(it) }

        // A tap on either return view reaches this observer through the view model and brings the
        // list back to its first item.
        observeLiveData(contentsViewModel.backEventLive, viewLifecycleOwner) { rvContents.scrollToPosition(0) }
        observeLiveData(contentsViewModel.loadingStateLive, viewLifecycleOwner) { viewLoading.setVisible(it) }
        observeLiveData(contentsViewModel.errorStateLive, viewLifecycleOwner) { setEmptyVisible(it) }
        observeLiveData(contentsViewModel.emptyStateLive, viewLifecycleOwner) { setContentsVisible(it) }
        observeLiveData(contentsViewModel.refreshEventLive, viewLifecycleOwner) { refreshContents() }
    }

    /**
     * Detaching first means every refresh rebuilds the sequence from an empty ConcatAdapter, so
     * the order below is the complete section order.
     */
    private fun setupAdapter() {
        detachAdapters()
        // The branches differ only in section order: playable content puts header and footer first
        // with product and coupon fifth and sixth, otherwise product and coupon lead and header
        // and footer follow notice; empty and loading are last in both.
        if (contentsViewModel.isPlayable()) {
            concatAdapter.addAdapter(headerAdapter)
            concatAdapter.addAdapter(footerAdapter)
            concatAdapter.addAdapter(bannerAdapter)
            concatAdapter.addAdapter(noticeAdapter)
            concatAdapter.addAdapter(productAdapter)
            concatAdapter.addAdapter(couponAdapter)
            concatAdapter.addAdapter(emptyAdapter)
            concatAdapter.addAdapter(loadingAdapter)
            rvContents.adapter = concatAdapter
        } else {
            concatAdapter.addAdapter(productAdapter)
            concatAdapter.addAdapter(couponAdapter)
            concatAdapter.addAdapter(bannerAdapter)
            concatAdapter.addAdapter(noticeAdapter)
            concatAdapter.addAdapter(headerAdapter)
            concatAdapter.addAdapter(footerAdapter)
            concatAdapter.addAdapter(emptyAdapter)
            concatAdapter.addAdapter(loadingAdapter)
            rvContents.adapter = concatAdapter
        }
    }

    /**
     * Uses the same isPlayable check as setupAdapter and runs just before it, so label and section
     * order match after a refresh.
     */
    private fun updateReturnButtonText() {
        if (contentsViewModel.isPlayable()) {
            tvReturnToLive.setText(ChatStrings.StringResIds.playableReturnLabel)
        } else {
            tvReturnToLive.setText(ChatStrings.StringResIds.defaultReturnLabel)
        }
    }

    private fun initViews() {
        spaceForStatusBar.hide()
        // Items flow in rows and wrap onto new lines; FLEX_START set here is immediately
        // overridden by applyFlexJustify.
        rvContents.layoutManager = FlexboxLayoutManager(rvContents.context)
            .apply {
                flexDirection = FlexDirection.ROW
                justifyContent = JustifyContent.FLEX_START
            }
        applyFlexJustify(rvContents)
        // Icon and label trigger the same view model call, debounced to ignore rapid repeat taps.
        ivReturnToLive.setDebouncedClickListener { contentsViewModel.onBackClick() }
        tvReturnToLive.setDebouncedClickListener { contentsViewModel.onBackClick() }
    }

    /**
     * 화면 너비에 맞춰 RecyclerView 너비와 정렬을 정한다.
     */
    private fun applyFlexJustify(view: RecyclerView) {
        // The cast yields null when a different layout manager is set, in which case only the
        // width changes; from initViews it is always a FlexboxLayoutManager.
        val flex = view.layoutManager as? FlexboxLayoutManager
        val w = ScreenMetrics.widthPx(view.context)
        /*
        화면 너비가 341dp 이상이면 341dp로 고정하고 시작 정렬.
        341dp 미만이면 280dp로 고정하고 가운데 정렬.
         */
        if (w < contentsWidthThreshold) {
            // Example: on a screen 320dp wide the list becomes 280dp and is centered; on a 360dp
            // screen it takes 341dp and items start at the start edge.
            view.setWidth(contentsWidthCompact)
            flex?.justifyContent = JustifyContent.CENTER
        } else {
            view.setWidth(contentsWidthThreshold)
            flex?.justifyContent = JustifyContent.FLEX_START
        }
    }

    /**
     * Old items are dropped before the sections are reordered, so no section carries stale content
     * into the new order.
     */
    private fun clearAdapterItems() {
        productAdapter.submitList(emptyList())
        couponAdapter.submitList(emptyList())
        bannerAdapter.submitList(emptyList())
        noticeAdapter.submitList(emptyList())
        headerAdapter.submitList(emptyList())
        footerAdapter.submitList(emptyList())
        emptyAdapter.submitList(emptyList())
        loadingAdapter.submitList(emptyList())
    }

    /**
     * ConcatAdapter.removeAdapter does nothing for an adapter it does not hold, so this also works
     * on the first refresh when none have been added.
     */
    private fun detachAdapters() {
        concatAdapter.removeAdapter(productAdapter)
        concatAdapter.removeAdapter(couponAdapter)
        concatAdapter.removeAdapter(bannerAdapter)
        concatAdapter.removeAdapter(noticeAdapter)
        concatAdapter.removeAdapter(headerAdapter)
        concatAdapter.removeAdapter(footerAdapter)
        concatAdapter.removeAdapter(emptyAdapter)
        concatAdapter.removeAdapter(loadingAdapter)
    }

    /**
     * Passes the value straight to the fade helper; the binder keeps no alpha state of its own.
     */
    fun setBackgroundAlpha(alpha: Float) {
        ContentsFadeAnimator.fadeContentsBackground(viewBg, alpha)
    }

    /**
     * Items are cleared, the label is updated, and then the adapters are reordered and attached;
     * this is the only path that sets rvContents.adapter.
     */
    private fun refreshContents() {
        clearAdapterItems()
        updateReturnButtonText()
        setupAdapter()
    }

    private fun setEmptyVisible(visible: Boolean) {
        groupEmpty.setVisible(visible)
    }

    private fun setContentsVisible(visible: Boolean) {
        viewContents.setVisible(visible)
    }

    /**
     * Width and alignment are otherwise computed only once during init, so callers invoke this
     * when the screen width may have changed.
     */
    fun reapplyFlexJustify() {
        applyFlexJustify(rvContents)
    }
}
