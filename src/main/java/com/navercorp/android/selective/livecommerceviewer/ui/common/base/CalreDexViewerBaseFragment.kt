package com.navercorp.android.selective.livecommerceviewer.ui.common.base

import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import com.naver.prismplayer.player.PlayerListener
import com.naver.prismplayer.ui.PrismPlayerView
import com.naver.prismplayer.ui.component.viewgroup.AsyncLayout
import com.navercorp.android.selective.livecommerceviewer.R
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerRequestInfo
import com.navercorp.android.selective.livecommerceviewer.prismplayer.CalreDexPrismPlayerManager
import com.navercorp.android.selective.livecommerceviewer.prismplayer.CalreDexPrismStandbyPlayerManager
import com.navercorp.android.selective.livecommerceviewer.prismplayer.pip.manager.BasePipManager
import com.navercorp.android.selective.livecommerceviewer.tools.extension.isTrue
import com.navercorp.android.selective.livecommerceviewer.ui.common.CalreDexViewerRootActivity
import com.navercorp.android.selective.livecommerceviewer.ui.common.player.CalreDexPlayerViewModel
import com.navercorp.android.selective.livecommerceviewer.ui.common.player.CalreDexViewerPrismVideoViewController
import com.navercorp.android.selective.livecommerceviewer.ui.common.player.overlay.ReplayPlayerOverlay
import com.navercorp.android.selective.livecommerceviewer.ui.common.recommendpopup.RecommendPopupViewModel
import databinding.ViewerPrismVideoBinding
import logging.Logger

/**
 * 쇼핑라이브 뷰어 Base fragment
 */
open class CalreDexViewerBaseFragment : Fragment() {

    /**
     * 뷰어 요청 정보
     */
    open var viewerRequestInfo: CalreDexViewerRequestInfo? = null

    /** The page's player view model, over the page's store; it hears the page's player and PiP manager. */
    protected val playerViewModel: CalreDexPlayerViewModel by viewModels()

    private var playerManager: CalreDexPrismPlayerManager? = null
    private var pipManager: BasePipManager? = null

    /** The page's player manager, which plays its broadcast; null while the page has no player view. */
    fun getPrismPlayerManager(): CalreDexPrismPlayerManager? = playerManager

    /** The page's PiP manager, made over its player view; null while the page has no player view. */
    fun getPipManager(): BasePipManager? = pipManager

    /**
     * Makes the page's player manager over [playerView], with the player view model on the player
     * and on the view's events, and its PiP manager, whose OS PiP layout is laid over the player.
     */
    protected fun bindPlayerView(playerView: PrismPlayerView) {
        val requestInfo = viewerRequestInfo ?: return
        val parent = playerView.parent as ViewGroup
        val layoutOsPip = layoutInflater.inflate(R.layout.layout_os_pip, parent, false)
        parent.addView(layoutOsPip, parent.indexOfChild(playerView) + 1)
        playerView.addEventListener(playerViewModel)
        playerViewModel.bindView()
        playerManager = CalreDexPrismPlayerManager(playerView, requestInfo, listOf(playerViewModel, playerViewModel.playerListener) + pagePlayerListeners())
        pipManager = BasePipManager.create(requireActivity(), requestInfo, playerView, layoutOsPip).also {
            it.addListener(playerViewModel)
            playerManager?.playerManagerListener = it
        }
    }

    /** The replay's player overlay, made over the page's overlay layout once it is inflated. */
    var replayPlayerOverlay: ReplayPlayerOverlay? = null
        private set

    fun setReplayPlayerOverlay(overlay: ReplayPlayerOverlay) {
        replayPlayerOverlay = overlay
    }

    /**
     * Lays the page's player overlay (controls, seek bar, subtitles, loading) over the video in
     * [playerView], inflated from [layoutId], and makes its controller through [binder].
     */
    protected fun inflatePlayerOverlay(playerView: PrismPlayerView, layoutId: Int, binder: (AsyncLayout) -> () -> Unit) {
        AsyncLayout(playerView.context).also(playerView::addView).run { inflate(layoutId, binder(this)) }
    }

    /**
     * Makes the page's video controller over [videoBinding] (once [bindPlayerView] made its
     * managers): it plays the page's broadcast, and a live's standby video on [standbyPlayerManager].
     */
    protected fun bindVideoController(videoBinding: ViewerPrismVideoBinding, standbyPlayerManager: CalreDexPrismStandbyPlayerManager? = null) {
        val playerManager = playerManager ?: return
        val pipManager = pipManager ?: return
        CalreDexViewerPrismVideoViewController(videoBinding, this, viewLifecycleOwner, playerManager, pipManager, standbyPlayerManager)
    }

    /**
     * The swipe guide laid over the page (`layout_swipe_guide`), as the short clip shows its own:
     * a tap or 3 s hide it, [onHidden] records it shown, and the page's [store] tells its
     * listeners (onSoundOnChanged(false)), so the heads-up notices and tooltips held until the
     * guide has shown go on.
     */
    protected fun showSwipeGuide(store: BaseLiveViewerActions, onHidden: () -> Unit) {
        val page = view as? ViewGroup ?: return
        if (page.findViewById<View>(R.id.swipe_guide) != null) return
        val guide = layoutInflater.inflate(R.layout.layout_swipe_guide, page, false)
        page.addView(guide)
        val hide = Runnable {
            if (guide.parent == null) return@Runnable
            page.removeView(guide)
            onHidden()
            store.setControlsVisible(false)
        }
        guide.setOnClickListener { hide.run() }
        guide.postDelayed(hide, SWIPE_GUIDE_MILLIS)
    }

    /** The page's own listeners of its player, beside its player view model. */
    protected open fun pagePlayerListeners(): List<PlayerListener> = emptyList()

    override fun onDestroyView() {
        playerManager?.release()
        playerManager = null
        pipManager = null
        super.onDestroyView()
    }

    /** The page's shared viewer state, which its player view model writes; each kind of page has its own. */
    protected open fun createDataStore(requestInfo: CalreDexViewerRequestInfo): BaseLiveViewerController =
        app.live.viewer.ViewerViewModel(requestInfo)

    /** The page's view models: its player and recommend popup view models over the page's store, the others as usual. */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory get() {
        val defaults = super.defaultViewModelProviderFactory
        return object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                if (modelClass != CalreDexPlayerViewModel::class.java && modelClass != RecommendPopupViewModel::class.java) {
                    return defaults.create(modelClass, extras)
                }
                @Suppress("DEPRECATION")
                val requestInfo = viewerRequestInfo ?: arguments?.get("liveViewerRequestInfo") as CalreDexViewerRequestInfo
                if (modelClass == RecommendPopupViewModel::class.java) return modelClass.cast(RecommendPopupViewModel(createDataStore(requestInfo)))!!
                return modelClass.cast(CalreDexPlayerViewModel(createDataStore(requestInfo)))!!
            }
        }
    }

    /**
     * 요청 정보가 유효하지 않으면 로그를 남기고 true를 반환한다.
     */
    fun finishIfInvalidArguments(): Boolean {
        // Overwrites viewerRequestInfo on every call; a missing or differently typed argument
        // leaves it null.
        @Suppress("DEPRECATION")
        viewerRequestInfo = arguments?.get("liveViewerRequestInfo") as? CalreDexViewerRequestInfo
        if (viewerRequestInfo?.isInvalid().isTrue()) {
            Logger.log(TAG, "CalreDexViewerBaseFragment > finishIfInvalidArguments > ${viewerRequestInfo?.toLogString()}")
            // Nothing is finished here; the caller must act on true.
            return true
        }
        return false
    }

    /**
     * @return 백버튼을 처리했으면 true
     */
    open fun onBackPressed(): Boolean {
        return false
    }

    /**
     * CalreDexViewerRootActivity에서만 finish를 호출한다.
     */
    fun finishRootActivity() {
        (activity as? CalreDexViewerRootActivity)?.finish()
    }

    /**
     * TAG is fixed to the base class name, so subclasses log under it too.
     */
    companion object {
        private val TAG: String = CalreDexViewerBaseFragment::class.java.simpleName
        private const val SWIPE_GUIDE_MILLIS = 3000L
    }
}
