/*
 * Hosts one live page of the viewer's pager. It builds a frame holding the video layout, arranges
 * the standby image, the standby video and the landscape background around it, binds the
 * controller overlay and the video controller, then adds a child LiveViewerFragment for the live
 * screens. One ViewerViewModel, kept in a holder view model, is shared with the page's other view
 * models through a factory that passes it to any constructor that takes it. onResume and onPause
 * switch the store's activated and ready flags, so only the page in front is live. Web pages open
 * either at once or through ShowWebViewCoroutine, and webViewShown brings the view back on the
 * next resume.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewmodel.CreationExtras
import fenviria.viewer.ViewerViewModel
import com.navercorp.android.selective.livecommerceviewer.R
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerRequestInfo
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerWebViewRequestInfo
import com.navercorp.android.selective.livecommerceviewer.data.common.model.ChannelOpenRequest
import com.navercorp.android.selective.livecommerceviewer.prismplayer.CalreDexPrismStandbyPlayerManager
import com.navercorp.android.selective.livecommerceviewer.prismplayer.pip.overlaypip.OverlayPipBackInfo
import com.navercorp.android.selective.livecommerceviewer.prismplayer.pip.overlaypip.OverlayPipBackInfoHolder
import com.navercorp.android.selective.livecommerceviewer.tools.ViewerConstants
import com.navercorp.android.selective.livecommerceviewer.tools.extension.hideView
import com.navercorp.android.selective.livecommerceviewer.tools.preference.CalreDexViewerPreference
import com.navercorp.android.selective.livecommerceviewer.ui.common.base.BaseLiveViewerController
import com.navercorp.android.selective.livecommerceviewer.ui.common.base.CalreDexViewerBaseFragment
import com.navercorp.android.selective.livecommerceviewer.ui.common.webviewprovider.CommonWebViewProvider
import com.navercorp.android.selective.livecommerceviewer.ui.live.view.LiveViewerFragment
import com.navercorp.android.selective.livecommerceviewer.ui.live.viewmodel.CalreDexViewerLiveViewModel
import databinding.ViewerPrismVideoBinding
import databinding.ShoppingLiveViewerBinding
import kotlinx.coroutines.launch

/**
 * The page of a live broadcast in the viewer's pager, parent of the broadcast's screens. It hands
 * web pages off: the viewer steps aside while a page is shown over it, and comes back when the
 * user returns to it.
 */
open class CalreDexViewerFragment : CalreDexViewerBaseFragment() {

    /** Set while a web page handed off from this page is in front. */
    private var webViewShown = false

    /** The page's one store (the live's info, its state and the page's screen state), kept with its view models. */
    private val dataStore: ViewerViewModel by lazy {
        // This factory only ever builds StoreHolder. It wraps a new ViewerViewModel over the
        // request, taken from viewerRequestInfo or, when that is null, from the arguments bundle.
        // The unchecked cast holds because StoreHolder is the only class requested from it.
        val factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST", "DEPRECATION")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = StoreHolder(
                ViewerViewModel(viewerRequestInfo ?: arguments?.get(ViewerConstants.LIVE_VIEWER_REQUEST_INFO) as CalreDexViewerRequestInfo)
            ) as T
        }
        // The holder lives in this fragment's viewModelStore, so the store outlives configuration
        // changes and every view model built below gets the same object. Being lazy, the store is
        // created on first read, which needs the arguments to be set by then.
        ViewModelProvider(viewModelStore, factory)[StoreHolder::class.java].store
    }

    /** The live's state: its info and stream, which the page's player plays. */
    private val liveViewModel: CalreDexViewerLiveViewModel by viewModels()

    /**
     * The base fragment's controller is this same lazy store, whatever request it is passed.
     */
    override fun createDataStore(requestInfo: CalreDexViewerRequestInfo): BaseLiveViewerController = dataStore

    /** The page's view models are made over its store: each live view model takes it as its one argument. */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory get() {
        // Kept for view models that have no constructor taking the store.
        val defaults = super.defaultViewModelProviderFactory
        return object : ViewModelProvider.Factory {
            /**
             * Takes the first constructor with exactly one parameter whose type accepts the store
             * (its class or a supertype) and calls it with the store. A view model declared as
             * X(controller: BaseLiveViewerController) therefore gets the page's ViewerViewModel.
             * Any other class goes to the default factory with the creation extras. Reading
             * dataStore here creates the store if it does not exist yet.
             */
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T = modelClass.constructors
                .firstOrNull { it.parameterTypes.size == 1 && it.parameterTypes[0].isInstance(dataStore) }
                ?.let { modelClass.cast(it.newInstance(dataStore))!! }
                ?: defaults.create(modelClass, extras)
        }
    }

    /** The page's video: its player view, standby player and the layers over them (the video controller's). */
    private var videoBinding: ViewerPrismVideoBinding? = null

    /**
     * The root is a FrameLayout with the container id, and the video layout is its only child at
     * first. bindStandby later inserts views around it by index.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context).apply { id = R.id.live_viewer_container; addView(ViewerPrismVideoBinding.inflate(inflater, this, false).also { videoBinding = it }.root) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // An invalid request finishes the whole activity and skips all the binding below, so such
        // a page has no players and no observers.
        if (finishIfInvalidArguments()) {
            finishRootActivity()
            return
        }
        // onCreateView always sets this before this point.
        val videoBinding = requireNotNull(videoBinding)
        val playerView = videoBinding.viewPlayer
        bindPlayerView(playerView)
        // bindStandby returns early when there is no request; standbyPlayerManager then stays null
        // and the video controller is bound without a standby player.
        bindStandby(view as ViewGroup, videoBinding)
        // The overlay layout is inflated over the player view and handed, together with this
        // fragment, to a ControllerOverlayBinder.
        inflatePlayerOverlay(playerView, R.layout.shopping_live_player_overlay) { ControllerOverlayBinder(it, this) }
        // The video controller plays the live's stream (and its standby video) on the page's players.
        bindVideoController(videoBinding, standbyPlayerManager)
        // The live view model hears the errors of the player that plays the stream, and again once a retry plays it.
        liveViewModel.playbackInfo.observe(viewLifecycleOwner) { liveViewModel.setPlayer(getPrismPlayerManager()?.prismPlayer) }
        // A reload may bring a different player instance, so the current one is handed over again
        // to keep the live view model listening to it.
        playerViewModel.reloadState.observe(viewLifecycleOwner) { liveViewModel.setPlayer(getPrismPlayerManager()?.prismPlayer) }
        // The live page's own screens: its child LiveViewerFragment, over the page's request.
        if (savedInstanceState == null) {
            // The child is added to this root and so lies on top of the video and standby views.
            // It gets this page's own arguments and so reads the same request.
            view.id = R.id.live_viewer_container
            childFragmentManager.beginTransaction()
                .add(view.id, LiveViewerFragment().apply { arguments = this@CalreDexViewerFragment.arguments })
                .commit()
        }
    }

    /**
     * A live not on air yet, over the page's player: its standby image (StandbyImageController) and,
     * over that, its looping standby video (the standby player manager), until it is on air; under the
     * player, a landscape live's background image (CalreDexViewerBindingController).
     */
    var standbyPlayerManager: CalreDexPrismStandbyPlayerManager? = null
        /**
         * Set only in bindStandby; null before the view is created and when there is no request.
         */
        private set

    /**
     * Builds the standby layers and moves them into the root. The stack ends up, bottom to top, as
     * the landscape background stub, the video layout, the standby image and the standby video,
     * with the child fragment added on top later.
     */
    private fun bindStandby(view: ViewGroup, videoBinding: ViewerPrismVideoBinding) {
        val requestInfo = viewerRequestInfo ?: return
        val image = ShoppingLiveViewerBinding.inflate(layoutInflater, view, false)
        // Index 1 puts the image just above the video layout, which is at index 0 at this point.
        view.addView(image.root, 1)
        StandbyImageController(image, this, viewLifecycleOwner, requestInfo)
        // The standby video lies over the standby image.
        val standbyView = videoBinding.layoutStandbyPlayer.root
        standbyView.hideView()
        // A view can have only one parent, so it must leave the video layout before addView can
        // put it in the root; otherwise addView throws IllegalStateException.
        videoBinding.root.removeView(standbyView)
        view.addView(standbyView, 2, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        // A landscape live's background image lies behind the video: its stub goes under the player view.
        image.root.removeView(image.landscapeBgStub)
        view.addView(image.landscapeBgStub, 0)
        CalreDexViewerBindingController(image, this, viewLifecycleOwner, requestInfo)
        // The manager is stored in the property at once; the local of the same name shadows the
        // property for the rest of the method.
        val standbyPlayerManager = CalreDexPrismStandbyPlayerManager(standbyView, requestInfo).also { standbyPlayerManager = it }
        // It gets the view lifecycle's events, which end when the view is destroyed even if the
        // fragment lives on.
        viewLifecycleOwner.lifecycle.addObserver(standbyPlayerManager)
        // The page's PiP manager hears of the standby player too, and takes it into the PiP window.
        getPipManager()?.let {
            it.addListener(standbyPlayerManager)
            standbyPlayerManager.playerManagerListener = it
        }
    }

    /** What the overlay PiP needs to come back to this viewer: the held back info. */
    fun getPipContainer(): OverlayPipBackInfo? = OverlayPipBackInfoHolder.getInfo()

    /**
     * The pager resumes the page it shows: the page is selected (the store's ready state) until it
     * pauses; the first page a viewer sees shows the swipe guide.
     */
    override fun onResume() {
        super.onResume()
        // isInvalid() == false is false both for an invalid request and for a missing one, so
        // neither case touches the store.
        if (viewerRequestInfo?.isInvalid() == false) {
            // Activated is set before ready, and onPause clears them in reverse order, so ready is
            // never on while activated is off.
            dataStore.setActivated(true)
            dataStore.setReady(true)
            // The flag is saved only when showSwipeGuide calls back, so until then every valid
            // page that resumes tries to show the guide.
            if (!CalreDexViewerPreference.isSwipeGuideShown()) showSwipeGuide(dataStore) { CalreDexViewerPreference.setSwipeGuideShown(true) }
        }
        // The first resume after prepareShowWebView shows the view again and clears the flag, so
        // later resumes leave visibility alone.
        if (webViewShown) {
            webViewShown = false
            setViewerVisible(true)
        }
    }

    override fun onPause() {
        // The flags are cleared before super.onPause, mirroring onResume, where they are set after
        // super.onResume.
        if (viewerRequestInfo?.isInvalid() == false) {
            dataStore.setReady(false)
            dataStore.setActivated(false)
        }
        super.onPause()
    }

    fun setViewerVisible(visible: Boolean) {
        // view is null before onCreateView and after the view is destroyed; the call then does
        // nothing.
        view?.isVisible = visible
    }

    /** Marks the hand-off, so that the viewer shows again when the user comes back. */
    fun prepareShowWebView() {
        webViewShown = true
    }

    fun showWebView(info: CalreDexViewerWebViewRequestInfo) {
        // Opens the url at once, with no delay, without hiding the viewer and without setting
        // webViewShown.
        CommonWebViewProvider().open(requireContext(), ChannelOpenRequest(info.url))
    }

    /** Shows the page of [info] after its delay, the viewer hidden behind it (see [ShowWebViewCoroutine]). */
    fun showWebViewWithPip(info: CalreDexViewerWebViewRequestInfo) {
        // Runs in the view's lifecycle scope, so the coroutine is cancelled if the view is
        // destroyed before it finishes.
        viewLifecycleOwner.lifecycleScope.launch { ShowWebViewCoroutine(info, this@CalreDexViewerFragment).run() }
    }

    /**
     * Lets the plain ViewerViewModel be held in a ViewModelStore.
     */
    private class StoreHolder(val store: ViewerViewModel) : ViewModel()

    companion object {
        val TAG: String = CalreDexViewerFragment::class.java.simpleName

        /**
         * The request goes into the arguments bundle, which the fragment manager keeps across
         * re-creation and which dataStore reads when viewerRequestInfo is null.
         */
        fun newInstance(requestInfo: CalreDexViewerRequestInfo) = CalreDexViewerFragment().apply {
            arguments = Bundle().apply { putParcelable(ViewerConstants.LIVE_VIEWER_REQUEST_INFO, requestInfo) }
        }
    }
}
