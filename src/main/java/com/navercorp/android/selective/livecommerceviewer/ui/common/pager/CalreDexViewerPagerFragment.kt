/*
 * Runs a vertical ViewPager2 over a window of at most three pages, previous, current and next,
 * that starts with only the request in the arguments. After each checkSwipe, the view model
 * supplies the neighbours through pagerPairLiveData, and showAround rebuilds the window around the
 * current page without moving the view. Swiping to a neighbour makes it current, rewrites the
 * arguments and the global viewer request, and asks for new neighbours. Pages are keyed by
 * playerId, so a fragment is reused for as long as its page stays in the window.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common.pager

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkConfigsManager
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerRequestInfo
import com.navercorp.android.selective.livecommerceviewer.data.common.model.FlickingDirection
import com.navercorp.android.selective.livecommerceviewer.tools.LiveViewerType
import com.navercorp.android.selective.livecommerceviewer.tools.ViewerConstants
import com.navercorp.android.selective.livecommerceviewer.ui.common.CalreDexViewerFragment
import com.navercorp.android.selective.livecommerceviewer.ui.common.contents.ContentsDrawer
import com.navercorp.android.selective.livecommerceviewer.ui.replay.view.ReplayViewerFragment
import com.navercorp.android.selective.livecommerceviewer.ui.shortclip.view.ShortClipFragment

/**
 * Holds the viewer's pages, one a broadcast or clip, swiped vertically. The first page is the
 * request the viewer was opened with; [CalreDexViewerPagerViewModel] gives the pages before and
 * after the one shown, from the pager API. The contents layer ([ContentsDrawer]) lies at their end,
 * over the page shown.
 */
class CalreDexViewerPagerFragment : Fragment() {

    /**
     * Read by the adapter and refilled by showAround; the order of this list is the pager's order.
     */
    private val pages = mutableListOf<CalreDexPagerPage>()
    private var currentPage: CalreDexPagerPage? = null
    private var pager: ViewPager2? = null
    private lateinit var viewModel: CalreDexViewerPagerViewModel

    /** The contents layer of the page shown; a page opens it with [ContentsDrawer.open]. */
    internal var contentsDrawer: ContentsDrawer? = null
        private set

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        @Suppress("DEPRECATION")
        val requestInfo = requireArguments().getParcelable<CalreDexViewerRequestInfo>(ViewerConstants.LIVE_VIEWER_REQUEST_INFO)!!
        // The current time in milliseconds becomes the player id, which the adapter uses as this
        // page's item id.
        val first = CalreDexPagerPage(requestInfo.viewerId, null, System.currentTimeMillis(), requestInfo)
        // A recreated view starts again from the arguments' request, which onPageSelected keeps
        // set to the latest page shown.
        pages.clear()
        pages.add(first)
        currentPage = first
        // A factory is needed because the view model takes the opening request in its constructor.
        viewModel = ViewModelProvider(this, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = CalreDexViewerPagerViewModel(requestInfo) as T
        })[CalreDexViewerPagerViewModel::class.java]
        val pages = ViewPager2(inflater.context).apply {
            orientation = ViewPager2.ORIENTATION_VERTICAL
            adapter = PageAdapter()
            registerOnPageChangeCallback(PageChangeCallback())
            pager = this
        }
        return ContentsDrawer(this, pages).also { contentsDrawer = it }.drawer
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        viewModel.pagerPairLiveData.observe(viewLifecycleOwner) { (previous, next) -> showAround(previous, next) }
        contentsDrawer?.bind()
        currentPage?.let { contentsDrawer?.setViewerRequestInfo(it.requestInfo) }
        // An IDLE check over the one-page list asks for the first neighbours.
        currentPage?.let { viewModel.checkSwipe(pages.toList(), it.requestInfo, FlickingDirection.IDLE) }
    }

    override fun onDestroyView() {
        pager = null
        contentsDrawer = null
        super.onDestroyView()
    }

    /** Puts [previous] and [next] around the page shown, which stays in view. */
    private fun showAround(previous: CalreDexPagerPage?, next: CalreDexPagerPage?) {
        val current = currentPage ?: return
        pages.clear()
        // With no previous page, the list is current then next, so the current page lands at index
        // 0.
        pages.addAll(listOfNotNull(previous, current, next))
        pager?.apply {
            adapter?.notifyDataSetChanged()
            // false jumps without animation, so the page on screen stays put while its index
            // changes.
            setCurrentItem(pages.indexOf(current), false)
        }
    }

    /**
     * Tells the pages, through [PagerHelper], whether a swipe is under way, and
     * asks the view model for the pages around the one swiped to.
     */
    private inner class PageChangeCallback : ViewPager2.OnPageChangeCallback() {
        override fun onPageScrollStateChanged(state: Int) {
            // Dragging and settling both count as swiping; only idle ends it.
            PagerHelper.setSwipping(state != ViewPager2.SCROLL_STATE_IDLE)
        }

        override fun onPageSelected(position: Int) {
            val selected = pages.getOrNull(position) ?: return
            val currentIndex = pages.indexOf(currentPage)
            // Skips a re-selection of the same page, and also the case where the current page is
            // no longer in the list.
            if (selected == currentPage || currentIndex < 0) return
            // A smaller position means a swipe back: from index 1, moving to 0 is UP and moving to
            // 2 is DOWN.
            val direction = if (position < currentIndex) FlickingDirection.UP else FlickingDirection.DOWN
            val previousId = currentPage?.requestInfo?.liveId ?: 0L
            currentPage = selected
            requireArguments().putParcelable(ViewerConstants.LIVE_VIEWER_REQUEST_INFO, selected.requestInfo)
            contentsDrawer?.setViewerRequestInfo(selected.requestInfo)
            // The viewer's request is now the page swiped to's; the host hears of the change.
            ShoppingLiveViewerSdkConfigsManager.viewerRequestInfo = selected.requestInfo
            ShoppingLiveViewerSdkConfigsManager.configs.getCalreDexStatusListener()?.onBroadcastChanged(previousId, selected.requestInfo.liveId)
            // A copy of the list is passed, because showAround clears and refills pages when the
            // answer arrives.
            viewModel.checkSwipe(pages.toList(), selected.requestInfo, direction)
        }
    }

    private inner class PageAdapter : FragmentStateAdapter(this) {
        override fun getItemCount(): Int = pages.size

        /**
         * Item ids come from playerId, so after showAround a page still in the list keeps its
         * fragment and a new page gets a new one.
         */
        override fun getItemId(position: Int): Long = pages[position].playerId

        /**
         * Must agree with getItemId so the adapter can tell which saved fragments still belong to
         * a page.
         */
        override fun containsItem(itemId: Long): Boolean = pages.any { it.playerId == itemId }

        override fun createFragment(position: Int): Fragment = createPage(pages[position].requestInfo)
    }

    companion object {
        fun newInstance(requestInfo: CalreDexViewerRequestInfo) = CalreDexViewerPagerFragment().apply {
            arguments = Bundle().apply { putParcelable(ViewerConstants.LIVE_VIEWER_REQUEST_INFO, requestInfo) }
        }

        /** The page that shows [requestInfo]: a live, a replay or a short clip. */
        fun createPage(requestInfo: CalreDexViewerRequestInfo): Fragment = when (requestInfo.viewerType) {
            // SHORT_CLIP and REPLAY each have their own fragment; every other viewer type falls
            // through to the live viewer fragment.
            LiveViewerType.SHORT_CLIP -> ShortClipFragment.newInstance(requestInfo)
            LiveViewerType.REPLAY -> ReplayViewerFragment.newInstance(requestInfo)
            else -> CalreDexViewerFragment.newInstance(requestInfo)
        }
    }
}
