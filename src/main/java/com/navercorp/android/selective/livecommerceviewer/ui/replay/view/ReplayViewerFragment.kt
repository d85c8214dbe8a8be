package com.navercorp.android.selective.livecommerceviewer.ui.replay.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import com.naver.prismplayer.ui.PrismPlayerView
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerRequestInfo
import com.navercorp.android.selective.livecommerceviewer.tools.ViewerConstants
import com.navercorp.android.selective.livecommerceviewer.ui.common.base.CalreDexViewerBaseFragment
import databinding.ShoppingLiveViewerReplayBinding

/**
 * 다시보기 한 편을 보여주는 뷰어 페이지입니다. 뷰어 페이저가 요청 정보("liveViewerRequestInfo")와 함께 만듭니다.
 * The replay's controllers (header, overlay, user actions, tooltips, heads-up, promotion) work
 * over its binding.
 */
class ReplayViewerFragment : CalreDexViewerBaseFragment() {

    private var binding: ShoppingLiveViewerReplayBinding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return ShoppingLiveViewerReplayBinding.inflate(inflater, container, false).also { binding = it }.root.apply {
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
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }

    companion object {
        fun newInstance(requestInfo: CalreDexViewerRequestInfo) = ReplayViewerFragment().apply {
            arguments = bundleOf(ViewerConstants.LIVE_VIEWER_REQUEST_INFO to requestInfo)
        }
    }
}
