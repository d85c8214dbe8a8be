/*
 * Shows one replay as a viewer page. A shared store is built first, then the view models over that
 * store, then the controllers over the layout. onViewCreated wires these in order: the player
 * view, the video controller, the controllers, and the view models' requests. It then registers
 * the dialog watcher and the back callback against the view's lifecycle. The view models hear the
 * player and the view lifecycle, and they ask the page through LiveData for web pages, toasts,
 * orientation, PiP and closing. The page writes its screen state into the store, and onResume and
 * onPause select or release the page and attach or detach the pager's drawer listener.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.replay.view

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.core.os.bundleOf
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.live.viewer.ViewerViewModel
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.naver.prismplayer.player.PlayerError
import com.naver.prismplayer.player.PlayerListener
import com.naver.prismplayer.player.PrismPlayerApi
import com.navercorp.android.selective.livecommerceviewer.ui.common.OverlayBindingInitializer
import com.naver.prismplayer.ui.listener.PlayerEventListener
import com.navercorp.android.selective.livecommerceviewer.R
import com.navercorp.android.selective.livecommerceviewer.data.common.model.ChannelOpenRequest
import com.navercorp.android.selective.livecommerceviewer.data.common.model.FlickingDirection
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerRequestInfo
import com.navercorp.android.selective.livecommerceviewer.tools.ViewerConstants
import com.navercorp.android.selective.livecommerceviewer.ui.common.CalreDexViewerRoot
import com.navercorp.android.selective.livecommerceviewer.ui.common.GestureDetectHelper
import com.navercorp.android.selective.livecommerceviewer.ui.common.pager.CalreDexViewerPagerFragment
import com.navercorp.android.selective.livecommerceviewer.ui.common.base.CalreDexBaseViewModel
import com.navercorp.android.selective.livecommerceviewer.ui.common.base.CalreDexViewerBaseFragment
import com.navercorp.android.selective.livecommerceviewer.ui.common.lounge.LoungeBannerController
import com.navercorp.android.selective.livecommerceviewer.ui.common.modalpager.CalreDexViewerModalPagerFragment
import com.navercorp.android.selective.livecommerceviewer.ui.common.modalpager.CalreDexViewerModalPagerTab
import com.navercorp.android.selective.livecommerceviewer.ui.common.modalwebview.showModalContent
import com.navercorp.android.selective.livecommerceviewer.ui.common.recommendpopup.RecommendPopupDialog
import com.navercorp.android.selective.livecommerceviewer.ui.common.webviewprovider.CommonWebViewProvider
import com.navercorp.android.selective.livecommerceviewer.ui.replay.viewmodel.CalreDexViewerReplayAlarmViewModel
import com.navercorp.android.selective.livecommerceviewer.ui.replay.viewmodel.CalreDexViewerReplayChatViewModel
import com.navercorp.android.selective.livecommerceviewer.ui.replay.viewmodel.CalreDexViewerReplayHeadsUpViewModel
import com.navercorp.android.selective.livecommerceviewer.ui.replay.viewmodel.CalreDexViewerReplayLikeViewModel
import com.navercorp.android.selective.livecommerceviewer.ui.replay.viewmodel.CalreDexViewerReplayLoungeViewModel
import com.navercorp.android.selective.livecommerceviewer.ui.replay.viewmodel.CalreDexViewerReplayMoreViewModel
import com.navercorp.android.selective.livecommerceviewer.ui.replay.viewmodel.CalreDexViewerReplayProductViewModel
import com.navercorp.android.selective.livecommerceviewer.ui.replay.viewmodel.CalreDexViewerReplayViewModel
import com.navercorp.android.selective.livecommerceviewer.ui.replay.viewmodel.ReplayPromotionViewModel
import com.navercorp.android.selective.livecommerceviewer.ui.replay.viewmodel.ReplayToolTipViewModel
import com.navercorp.android.selective.livecommerceviewer.ui.replay.viewmodel.ReplayViewModel
import databinding.ShoppingLiveViewerReplayBinding
import databinding.ViewerPrismVideoBinding

/**
 * 다시보기 한 편을 보여주는 뷰어 페이지입니다. 뷰어 페이저가 요청 정보("liveViewerRequestInfo")와 함께 만듭니다.
 * The page makes its view models over its store and its controllers over its binding (header,
 * overlay, user actions, tooltips, heads-up, promotion, dialogs, lounge banner); the view models
 * hear the page's player and its lifecycle, and the page carries out what they ask (web pages,
 * toasts, orientation, PiP, closing) and tells the store its screen state.
 */
class ReplayViewerFragment : CalreDexViewerBaseFragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView, so it is null outside that span; the
     * controllers get it through requireNotNull.
     */
    private var binding: ShoppingLiveViewerReplayBinding? = null

    /** The page's video: its player view and the layers over it (the video controller's). */
    private var videoBinding: ViewerPrismVideoBinding? = null

    /** The page's store (its screen state and broadcast), kept with its view models. */
    private val dataStore: ViewerViewModel by lazy {
        // The factory wraps the store in a ViewModel so it lives in this fragment's ViewModelStore
        // and outlasts configuration changes. requireNotNull fails at once if the request info is
        // absent when the store is first read.
        val factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                StoreHolder(ViewerViewModel(requireNotNull(viewerRequestInfo))) as T
        }
        // The lookup is keyed by the StoreHolder class, so every read after the first returns the
        // same holder and the same store, including after the fragment is recreated over the kept
        // ViewModelStore.
        ViewModelProvider(viewModelStore, factory)[StoreHolder::class.java].store
    }

    /**
     * This is a getter, not a cached field. Each read asks the provider, which returns the one
     * instance kept in the fragment's ViewModelStore.
     */
    internal val replayViewModel: CalreDexViewerReplayViewModel
        get() = viewModel()

    /**
     * Goes through the page's own ViewModelProvider, so every view model is made by
     * defaultViewModelProviderFactory below, at most once per class in this fragment's store.
     */
    private inline fun <reified T : ViewModel> viewModel(): T = ViewModelProvider(this)[T::class.java]

    /** The page's view models are made over its store: each takes the store as its one argument. */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory = object : ViewModelProvider.Factory {
        // Picks, by reflection, the first constructor with exactly one parameter whose type
        // accepts the store. A view model class without such a constructor makes first() throw
        // NoSuchElementException when it is requested. Reading dataStore here also creates the
        // store if it does not exist yet.
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = modelClass.constructors
            .first { it.parameterTypes.size == 1 && it.parameterTypes[0].isInstance(dataStore) }
            .newInstance(dataStore) as T
    }

    /** The view models that hear the page's player. */
    override fun pagePlayerListeners(): List<PlayerListener> = listOf(
        replayViewModel, viewModel<ReplayViewModel>(), viewModel<CalreDexViewerReplayHeadsUpViewModel>(),
        viewModel<CalreDexViewerReplayProductViewModel>(), viewModel<CalreDexViewerReplayLikeViewModel>(), screenState,
    )

    /** The player's and the page's state, as the store's screen state. */
    private val screenState = object : PlayerListener, PlayerEventListener {
        // PLAYING clears an earlier player error. Every state change rewrites the playback flag,
        // which is true only while PLAYING, so pausing, buffering and ending all mark playback
        // off.
        override fun onStateChanged(state: PrismPlayerApi.PlayerState) {
            if (state == PrismPlayerApi.PlayerState.PLAYING) dataStore.setPlayerError(false)
            dataStore.setPlaybackFlag(state == PrismPlayerApi.PlayerState.PLAYING)
        }

        // An error stays set in the store until the next PLAYING state clears it.
        override fun onError(e: PlayerError) {
            dataStore.setPlayerError(true)
        }

        // The player view's controls showing or hiding is mirrored into the store as player
        // visibility.
        override fun onControlsVisibilityChanged(visible: Boolean) {
            dataStore.setPlayerVisible(visible)
        }
    }

    /** A dialog or sheet on the page: the store's popup and bottom-sheet state. */
    private val dialogState = object : FragmentManager.FragmentLifecycleCallbacks() {
        // Registered non-recursively on childFragmentManager, so only this page's direct child
        // fragments are reported. A created view marks the dialog shown and a destroyed view marks
        // it hidden.
        override fun onFragmentViewCreated(fm: FragmentManager, f: Fragment, v: View, savedInstanceState: Bundle?) = update(f, true)
        override fun onFragmentViewDestroyed(fm: FragmentManager, f: Fragment) = update(f, false)

        // BottomSheetDialogFragment is itself a DialogFragment, so it must be matched first;
        // swapping the branches would report sheets as popups. Any other fragment is ignored.
        private fun update(fragment: Fragment, shown: Boolean) {
            when (fragment) {
                is BottomSheetDialogFragment -> dataStore.setBottomSheetShowing(shown)
                is DialogFragment -> dataStore.setPopupShowing(shown)
            }
        }
    }

    /** The pager's contents layer; the view model hears it slide, open and close while the page is shown. */
    private fun contents() = (parentFragment as? CalreDexViewerPagerFragment)?.contentsDrawer

    private val contentsListener = object : DrawerLayout.SimpleDrawerListener() {
        // A slide offset above zero means the drawer is at least partly open. The view model hears
        // every slide step, not only the change between closed and open.
        override fun onDrawerSlide(drawerView: View, slideOffset: Float) = replayViewModel.onDrawerSlided(slideOffset > 0f)
        override fun onDrawerOpened(drawerView: View) = replayViewModel.onRightDrawerOpened()
        override fun onDrawerClosed(drawerView: View) = replayViewModel.onRightDrawerClosed()
    }

    /** Set while a web page opened from this page is in front. */
    private var webViewShown = false

    /** The back key while a replay opened from a short clip is shown: it goes back to the clip. */
    private val backCallback = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            // The view model handles the key first. When it cannot go back, the callback disables
            // itself and re-dispatches, so the next handler or the activity's default takes the
            // key instead of it coming back here.
            if (onBackPressed()) return
            isEnabled = false
            requireActivity().onBackPressedDispatcher.onBackPressed()
        }
    }

    /**
     * True when the view model went back to the short clip, which consumes the back key.
     */
    override fun onBackPressed(): Boolean = replayViewModel.goBackToShortClipIfPossible()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return ShoppingLiveViewerReplayBinding.inflate(inflater, container, false).also { binding = it }.root.apply {
            // The video layout is inserted at index 0 with match_parent on both axes, so it fills
            // the page beneath every view of the replay layout.
            addView(ViewerPrismVideoBinding.inflate(inflater, this, false).also { videoBinding = it }.root, 0, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A page without valid request info has nothing to show, so the viewer closes.
        if (finishIfInvalidArguments()) {
            finishRootActivity()
            return
        }
        // Set in onCreateView, which always runs before this.
        val videoBinding = requireNotNull(videoBinding)
        val playerView = videoBinding.viewPlayer
        bindPlayerView(playerView)
        // The overlay drawn over the player uses the replay overlay layout and is bound to this
        // page.
        inflatePlayerOverlay(playerView, R.layout.replay_overlay) { OverlayBindingInitializer(it, this) }
        // The video controller plays the replay's video and applies the seeks, speed and subtitles asked for.
        bindVideoController(videoBinding)
        // The player and the layers laid over it take ids, as the layout's constraints need of every child.
        for (i in 0 until (view as ViewGroup).childCount) view.getChildAt(i).takeIf { it.id == View.NO_ID }?.id = View.generateViewId()
        // Only these three hear the player view's own events, such as controls visibility. The
        // page's player listener list above is wider.
        listOf(replayViewModel, viewModel<ReplayViewModel>(), screenState).forEach(playerView::addEventListener)
        // The controllers and lifecycle observers are bound before the page's requests, and the
        // dialog watcher is registered after both.
        bindControllers(requireNotNull(binding), view)
        bindRequests()
        // Unregistered in onDestroyView, so dialogs are tracked only while this view exists.
        childFragmentManager.registerFragmentLifecycleCallbacks(dialogState, false)
        // Tied to viewLifecycleOwner, so the callback is removed with the view. It starts
        // disabled, and onResume decides whether to enable it.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, backCallback)
    }

    /** The controllers over the page's layout, each with the page's view models. */
    private fun bindControllers(binding: ShoppingLiveViewerReplayBinding, view: View) {
        // Without a player manager the method returns here, so every controller and every
        // lifecycle observer below is skipped together.
        val manager = getPrismPlayerManager() ?: return
        // The controllers are created for their side effects; this method keeps no reference to
        // any of them.
        CalreDexReplayViewController(this, manager)
        ReplayViewController(binding, this, viewLifecycleOwner)
        ReplayHeaderController(binding, this, viewLifecycleOwner)
        RecommendPopupDialog.bind(this)
        CalreDexReplayUserActionBinder(binding, this, viewLifecycleOwner)
        CalreDexViewerReplayToolTipViewController(binding, this, viewLifecycleOwner)
        ReplayHeadsUpLayerController(binding, this, viewLifecycleOwner)
        ReplayPromotionController(binding, this, viewLifecycleOwner)
        // The stub must exist in the replay layout, or the !! throws.
        LoungeBannerController(this, view.findViewById<ViewStub>(R.id.lounge_banner_stub)!!, viewModel<CalreDexViewerReplayLoungeViewModel>().loungeObserver)
        val alarmViewModel = viewModel<CalreDexViewerReplayAlarmViewModel>()
        // These view models and the alarm helper observe each new view's lifecycle, so they hear
        // its start, resume, pause and stop.
        listOf(replayViewModel, viewModel<CalreDexViewerReplayHeadsUpViewModel>(), viewModel<CalreDexViewerReplayLikeViewModel>(),
            alarmViewModel, alarmViewModel.alarmHelperLifecycleObserver).forEach(viewLifecycleOwner.lifecycle::addObserver)
    }

    /** What the view models ask of the page: pages, toasts, orientation, PiP, closing, the player's options. */
    private fun bindRequests() {
        // Every view model in this list gets the same page requests. One left out of the list
        // would have its web page, toast, error, close and live-change requests go unheard.
        listOf(
            replayViewModel, viewModel<ReplayViewModel>(), viewModel<CalreDexViewerReplayAlarmViewModel>(),
            viewModel<CalreDexViewerReplayHeadsUpViewModel>(), viewModel<CalreDexViewerReplayLoungeViewModel>(),
            viewModel<CalreDexViewerReplayMoreViewModel>(), viewModel<CalreDexViewerReplayProductViewModel>(),
            viewModel<ReplayToolTipViewModel>(), viewModel<ReplayPromotionViewModel>(), viewModel<CalreDexViewerReplayLikeViewModel>(),
            viewModel<CalreDexViewerReplayChatViewModel>(),
        ).forEach { it.bindPageRequests() }
        // True locks the activity to landscape and false to portrait. The lock holds until the
        // next request.
        replayViewModel.orientationRequest.observe(viewLifecycleOwner) { landscape ->
            activity?.requestedOrientation =
                if (landscape) ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE else ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        // The nudge and a flick open the contents layer (the pager's drawer).
        replayViewModel.openRightDrawer.observe(viewLifecycleOwner) { contents()?.open() }
        // Where it may not be open (landscape, an error, a sheet or web page over the page), it closes.
        replayViewModel.isDrawerEnabled.observe(viewLifecycleOwner) { enabled -> if (!enabled) contents()?.close() }
        // The store's swipe guide (after the replay's info, on the first page a viewer sees) shows over the page.
        replayViewModel.isSwipeGuideShowingData.observe(viewLifecycleOwner) { if (it) showSwipeGuide(dataStore) { replayViewModel.updateSwipeGuide(false) } }
        // The PiP button takes the player into the OS PiP window, as leaving the app does.
        replayViewModel.pipRequest.observe(viewLifecycleOwner) { getPipManager()?.onUserLeaveHint() }
        // The products button opens the modal pager at its product tab: the products at the playback position.
        view?.findViewById<View>(R.id.tv_replay_products)?.setOnClickListener {
            // With no request info loaded, a tap opens nothing.
            val requestInfo = viewerRequestInfo ?: return@setOnClickListener
            childFragmentManager.showModalContent(CalreDexViewerModalPagerFragment.newInstance(requestInfo, CalreDexViewerModalPagerTab.PRODUCT, false))
        }
    }


    /**
     * Every observer follows viewLifecycleOwner, so a recreated view does not pile observers.
     * Three separate states all end in openWebPage with their url.
     */
    private fun CalreDexBaseViewModel.bindPageRequests() {
        modalWebViewState.observe(viewLifecycleOwner) { openWebPage(it.url) }
        statusState.observe(viewLifecycleOwner) { openWebPage(it.url) }
        mainStateLiveData.observe(viewLifecycleOwner) { openWebPage(it.url) }
        // Only a toast with text is shown; a null text shows nothing.
        dialogState.observe(viewLifecycleOwner) { toast -> toast.text?.let { Toast.makeText(context, it, Toast.LENGTH_SHORT).show() } }
        // An error sets the store's error view visible, and nothing in this page sets it back.
        errorState.observe(viewLifecycleOwner) { dataStore.setErrorVisible(true) }
        // Closing finishes the root activity, not just this page.
        clearState.observe(viewLifecycleOwner) { finishRootActivity() }
        // Only an activity that is a CalreDexViewerRoot switches to the requested broadcast;
        // otherwise the request is dropped.
        externalRequestState.observe(viewLifecycleOwner) { (activity as? CalreDexViewerRoot)?.changeLive(it) }
    }

    /** Opens [url] over the viewer; the store knows a web page is in front until the page shows again. */
    private fun openWebPage(url: String) {
        // The flag is raised before the web page opens. The onResume that runs when the user
        // returns clears both the flag and the store's web page state.
        webViewShown = true
        dataStore.setModalWebViewShowing(true)
        CommonWebViewProvider().open(requireContext(), ChannelOpenRequest(url))
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Orientation is re-read on every configuration change, not only on rotation. onResume
        // runs the same step.
        onOrientationChanged(newConfig.orientation)
    }

    /** The page's orientation: the store's landscape state; portrait keeps space below the video. */
    private fun onOrientationChanged(orientation: Int) {
        // Anything but landscape counts as portrait, so an undefined orientation also keeps the
        // space below the video.
        val landscape = orientation == Configuration.ORIENTATION_LANDSCAPE
        playerViewModel.handleConfigurationChange(landscape)
        dataStore.setSpaceBottomNeeded(!landscape)
    }

    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode)
        // The store's minimized flag follows PiP mode in both directions.
        dataStore.setMinimized(isInPictureInPictureMode)
    }

    /** The pager resumes the page it shows: the page is selected and the replay loads then. */
    override fun onResume() {
        super.onResume()
        // Returning from a web page opened by openWebPage clears the store's web page state once;
        // later resumes leave it alone.
        if (webViewShown) {
            webViewShown = false
            dataStore.setModalWebViewShowing(false)
        }
        // Enabled only for a replay opened from a short clip. For other replays the back key goes
        // straight to the next handler.
        backCallback.isEnabled = viewerRequestInfo?.isFromShortClip == true
        // isInvalid() == false also skips missing request info, because null == false is false.
        if (viewerRequestInfo?.isInvalid() == false) {
            dataStore.setReady(true)
            // The store's orientation state is refreshed from the current configuration on every
            // resume, before the page is selected.
            onOrientationChanged(resources.configuration.orientation)
            replayViewModel.onPageSelected(FlickingDirection.IDLE)
            // The drawer listener is added on each resume and removed on pause, so only the page
            // in front hears the drawer. A left swipe on the drawer reaches the view model as
            // onFlickingRight.
            contents()?.drawer?.run {
                addDrawerListener(contentsListener)
                setGestureListener(object : GestureDetectHelper.GestureListener {
                    override fun onSwipeLeft(eventStart: MotionEvent, eventFinish: MotionEvent) = replayViewModel.onFlickingRight()
                })
            }
        }
    }

    override fun onPause() {
        // Disabled first, so a page no longer in front never takes the back key.
        backCallback.isEnabled = false
        // Mirrors onResume for valid request info: the page is released, the drawer listener is
        // removed, and the store is marked not ready.
        if (viewerRequestInfo?.isInvalid() == false) {
            replayViewModel.onPageReleased()
            contents()?.drawer?.removeDrawerListener(contentsListener)
            dataStore.setReady(false)
        }
        super.onPause()
    }

    override fun onDestroyView() {
        childFragmentManager.unregisterFragmentLifecycleCallbacks(dialogState)
        binding = null
        super.onDestroyView()
    }

    /**
     * A ViewModel wrapper that lets the store be kept, and found again, in the fragment's
     * ViewModelStore.
     */
    private class StoreHolder(val store: ViewerViewModel) : ViewModel()

    companion object {
        /**
         * Fragment arguments are restored when the fragment is recreated, so the request info
         * comes back with the page.
         */
        fun newInstance(requestInfo: CalreDexViewerRequestInfo) = ReplayViewerFragment().apply {
            arguments = bundleOf(ViewerConstants.LIVE_VIEWER_REQUEST_INFO to requestInfo)
        }
    }
}
