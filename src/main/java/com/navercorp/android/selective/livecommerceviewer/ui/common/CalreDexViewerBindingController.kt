/*
 * Shows the landscape background image of the viewer, fed by the live view model or the replay
 * view model depending on the request. Observation starts in the constructor, so the view model
 * store owner and view lifecycle owner must be ready when the controller is created. Each URL the
 * observers receive is loaded into the image view, and each visibility flag shows or hides it.
 * Both paths use the same lazily inflated stub view, so the stub is inflated only when the first
 * value arrives.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common

import android.widget.ImageView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerRequestInfo
import com.navercorp.android.selective.livecommerceviewer.tools.extension.observeLiveData
import com.navercorp.android.selective.livecommerceviewer.tools.extension.setVisible
import com.navercorp.android.selective.livecommerceviewer.tools.glide.ThumbnailType
import com.navercorp.android.selective.livecommerceviewer.tools.glide.loadAsBitmap
import com.navercorp.android.selective.livecommerceviewer.ui.live.viewmodel.CalreDexViewerLiveViewModel
import com.navercorp.android.selective.livecommerceviewer.ui.replay.viewmodel.CalreDexViewerReplayViewModel
import databinding.LayoutLandscapeBgBinding
import databinding.ShoppingLiveViewerBinding

class CalreDexViewerBindingController(
    val binding: ShoppingLiveViewerBinding,
    val viewModelStoreOwner: ViewModelStoreOwner,
    val viewLifecycleOwner: LifecycleOwner,
    val viewerRequestInfo: CalreDexViewerRequestInfo
) {

    /**
     * Inflating a ViewStub removes it from the hierarchy, so the lazy holder makes sure inflate()
     * runs only once; a second inflate on the detached stub would throw.
     */
    private val ivLandscapeBg: ImageView by lazy {
        LayoutLandscapeBgBinding.bind(binding.landscapeBgStub.inflate()).ivLandscapeBg
    }

    /**
     * The view model is resolved from the shared store owner and is only created on first access,
     * which happens only when isLive is true.
     */
    private val liveViewModel: CalreDexViewerLiveViewModel by lazy {
        ViewModelProvider(viewModelStoreOwner)[CalreDexViewerLiveViewModel::class.java]
    }

    private val replayViewModel: CalreDexViewerReplayViewModel by lazy {
        ViewModelProvider(viewModelStoreOwner)[CalreDexViewerReplayViewModel::class.java]
    }

    init {
        observeViewModels()
    }

    private fun observeViewModels() {
        observeLiveViewModel()
        observeReplayViewModel()
    }

    // 라이브 관련 뷰 바인딩
    private fun observeLiveViewModel() {
        // A request that is neither live nor replay binds nothing; one flagged as both observes
        // both view models, and they write to the same image view.
        if (!viewerRequestInfo.isLive) return

        liveViewModel.let { viewModel ->
            observeLiveData(viewModel.landscapeThumbnailUrl, viewLifecycleOwner) { loadLandscapeBackground(it) }
            observeLiveData(viewModel.isLandscapeBgVisible, viewLifecycleOwner) { setLandscapeVisibility(it) }
        }
    }

    // 리플레이 관련 뷰 바인딩
    private fun observeReplayViewModel() {
        if (!viewerRequestInfo.isReplay) return

        replayViewModel.let { viewModel ->
            observeLiveData(viewModel.landscapeBgUrl, viewLifecycleOwner) { loadLandscapeBackground(it) }
            observeLiveData(viewModel.isLandscapeBgVisible, viewLifecycleOwner) { setLandscapeVisibility(it) }
        }
    }

    // 가로형 썸네일 이미지 로딩
    private fun loadLandscapeBackground(url: String?) {
        // Both observers call this, so whichever view model emitted last decides the image shown.
        ivLandscapeBg.loadAsBitmap(url = url, doNotCache = true, thumbnailType = ThumbnailType.THUMBNAIL)
    }

    // 가로형 썸네일 이미지의 visibility 설정
    private fun setLandscapeVisibility(isVisible: Boolean) {
        ivLandscapeBg.setVisible(isVisible)
    }
}
