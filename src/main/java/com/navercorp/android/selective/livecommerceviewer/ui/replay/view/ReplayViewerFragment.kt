package com.navercorp.android.selective.livecommerceviewer.ui.replay.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.live.viewer.ViewerViewModel
import com.naver.prismplayer.ui.PrismPlayerView
import com.navercorp.android.selective.livecommerceviewer.data.common.model.FlickingDirection
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerRequestInfo
import com.navercorp.android.selective.livecommerceviewer.tools.ViewerConstants
import com.navercorp.android.selective.livecommerceviewer.ui.common.base.CalreDexViewerBaseFragment
import com.navercorp.android.selective.livecommerceviewer.ui.replay.viewmodel.CalreDexViewerReplayViewModel
import databinding.ShoppingLiveViewerReplayBinding

/**
 * 다시보기 한 편을 보여주는 뷰어 페이지입니다. 뷰어 페이저가 요청 정보("liveViewerRequestInfo")와 함께 만듭니다.
 * The replay's controllers (header, overlay, user actions, tooltips, heads-up, promotion) work
 * over its binding.
 */
class ReplayViewerFragment : CalreDexViewerBaseFragment() {

    private var binding: ShoppingLiveViewerReplayBinding? = null

    /** The page's store (its screen state and broadcast), kept with its view models. */
    private val dataStore: ViewerViewModel by lazy {
        val factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                StoreHolder(ViewerViewModel(requireNotNull(viewerRequestInfo))) as T
        }
        ViewModelProvider(viewModelStore, factory)[StoreHolder::class.java].store
    }

    internal val replayViewModel: CalreDexViewerReplayViewModel
        get() = ViewModelProvider(this)[CalreDexViewerReplayViewModel::class.java]

    /** The page's view models are made over its store: each takes the store as its one argument. */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory = object : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = modelClass.constructors
            .first { it.parameterTypes.size == 1 && it.parameterTypes[0].isInstance(dataStore) }
            .newInstance(dataStore) as T
    }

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
        // The replay's video plays on the page's player as soon as its address is loaded.
        replayViewModel.playbackInfo.observe(viewLifecycleOwner) { info -> info?.let { getPrismPlayerManager()?.setPlaybackInfo(it) } }
    }

    /** The pager resumes the page it shows: the page is selected and the replay loads then. */
    override fun onResume() {
        super.onResume()
        if (viewerRequestInfo?.isInvalid() == false) {
            dataStore.setReady(true)
            replayViewModel.onPageSelected(FlickingDirection.IDLE)
        }
    }

    override fun onPause() {
        if (viewerRequestInfo?.isInvalid() == false) {
            replayViewModel.onPageReleased()
            dataStore.setReady(false)
        }
        super.onPause()
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }

    private class StoreHolder(val store: ViewerViewModel) : ViewModel()

    companion object {
        fun newInstance(requestInfo: CalreDexViewerRequestInfo) = ReplayViewerFragment().apply {
            arguments = bundleOf(ViewerConstants.LIVE_VIEWER_REQUEST_INFO to requestInfo)
        }
    }
}
