package com.navercorp.android.selective.livecommerceviewer.ui.shortclip.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import com.naver.prismplayer.ui.PrismPlayerView
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerRequestInfo
import com.navercorp.android.selective.livecommerceviewer.tools.ViewerConstants
import com.navercorp.android.selective.livecommerceviewer.ui.common.base.BaseLiveViewerController
import com.navercorp.android.selective.livecommerceviewer.ui.common.base.CalreDexViewerBaseFragment
import com.navercorp.android.selective.livecommerceviewer.ui.shortclip.viewmodel.CalreDexViewerShortClipViewModel
import databinding.ShortClipBinding

/**
 * 숏클립 한 편을 보여주는 뷰어 페이지입니다. 뷰어 페이저가 요청 정보("liveViewerRequestInfo")와 함께 만듭니다.
 */
class ShortClipFragment : CalreDexViewerBaseFragment() {

    private var binding: ShortClipBinding? = null

    /** The page's state; its request comes from this page's arguments. */
    private val shortClipViewModel: CalreDexViewerShortClipViewModel by viewModels()

    /** The player view model writes the clip's store, the one its other view models read. */
    override fun createDataStore(requestInfo: CalreDexViewerRequestInfo): BaseLiveViewerController =
        shortClipViewModel.dataSource

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return ShortClipBinding.inflate(inflater, container, false).also { binding = it }.root.apply {
            addView(PrismPlayerView(inflater.context), 0, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A page without valid request info has nothing to show, so the viewer closes.
        if (finishIfInvalidArguments()) {
            finishRootActivity()
            return
        }
        bindPlayerView((view as ViewGroup).getChildAt(0) as PrismPlayerView)
        // The clip's video plays on the page's player as soon as its URL is loaded.
        shortClipViewModel.playbackInfo.observe(viewLifecycleOwner) { getPrismPlayerManager()?.setPlaybackInfo(it) }
    }

    /** The pager resumes the page it shows: the clip loads then. */
    override fun onResume() {
        super.onResume()
        if (viewerRequestInfo?.isInvalid() == false) {
            shortClipViewModel.onPageSelected()
        }
    }

    override fun onPause() {
        shortClipViewModel.onPageReleased()
        super.onPause()
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }

    companion object {
        fun newInstance(requestInfo: CalreDexViewerRequestInfo) = ShortClipFragment().apply {
            arguments = bundleOf(ViewerConstants.LIVE_VIEWER_REQUEST_INFO to requestInfo)
        }
    }
}
