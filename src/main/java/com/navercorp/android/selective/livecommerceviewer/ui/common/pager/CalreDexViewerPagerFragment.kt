package com.navercorp.android.selective.livecommerceviewer.ui.common.pager

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerRequestInfo
import com.navercorp.android.selective.livecommerceviewer.tools.LiveViewerType
import com.navercorp.android.selective.livecommerceviewer.tools.ViewerConstants
import com.navercorp.android.selective.livecommerceviewer.ui.common.base.CalreDexViewerBaseFragment
import com.navercorp.android.selective.livecommerceviewer.ui.shortclip.view.ShortClipFragment

/**
 * Holds the viewer's pages, one a broadcast or clip, swiped vertically. The first page is the
 * request the viewer was opened with.
 */
class CalreDexViewerPagerFragment : Fragment() {

    private val pages = mutableListOf<CalreDexViewerRequestInfo>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        @Suppress("DEPRECATION")
        val requestInfo = requireArguments().getParcelable<CalreDexViewerRequestInfo>(ViewerConstants.LIVE_VIEWER_REQUEST_INFO)
        pages.clear()
        requestInfo?.let { pages.add(it) }
        return ViewPager2(inflater.context).apply {
            orientation = ViewPager2.ORIENTATION_VERTICAL
            adapter = PageAdapter()
            registerOnPageChangeCallback(PageChangeCallback())
        }
    }

    /** Tells the pages, through [PagerHelper], whether a swipe is under way and a page is shown. */
    private inner class PageChangeCallback : ViewPager2.OnPageChangeCallback() {
        override fun onPageScrollStateChanged(state: Int) {
            PagerHelper.setSwipping(state != ViewPager2.SCROLL_STATE_IDLE)
        }

        override fun onPageSelected(position: Int) {
            PagerHelper.setContentsPageSelected(position in pages.indices)
        }
    }

    private inner class PageAdapter : FragmentStateAdapter(this) {
        override fun getItemCount(): Int = pages.size

        override fun createFragment(position: Int): Fragment = createPage(pages[position])
    }

    companion object {
        fun newInstance(requestInfo: CalreDexViewerRequestInfo) = CalreDexViewerPagerFragment().apply {
            arguments = Bundle().apply { putParcelable(ViewerConstants.LIVE_VIEWER_REQUEST_INFO, requestInfo) }
        }

        /** The page that shows [requestInfo]: a live, a replay or a short clip. */
        fun createPage(requestInfo: CalreDexViewerRequestInfo): Fragment {
            if (requestInfo.viewerType == LiveViewerType.SHORT_CLIP) {
                return ShortClipFragment.newInstance(requestInfo)
            }
            val page: Fragment = when (requestInfo.viewerType) {
                LiveViewerType.REPLAY -> CalreDexViewerBaseFragment()
                else -> CalreDexViewerBaseFragment()
            }
            return page.apply { arguments = Bundle().apply { putParcelable(ViewerConstants.LIVE_VIEWER_REQUEST_INFO, requestInfo) } }
        }
    }
}
