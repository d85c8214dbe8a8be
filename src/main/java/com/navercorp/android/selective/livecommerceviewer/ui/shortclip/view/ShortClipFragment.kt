/*
 * Shows one short clip as a viewer page over the clip's store. The player view model owns that
 * store, and the page's other view models share it through the factory below. onViewCreated binds
 * the player, the video controller and the views, then the clip's texts, likes, alarm, related
 * live and product sheet. onResume and onPause mark the store ready and visible and select or
 * release the page. The back key first closes the product sheet, then tries to hand the playing
 * player to the overlay PiP window, and only otherwise falls through; a page that left for PiP
 * keeps its store state on pause.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.shortclip.view

import android.graphics.Rect
import android.os.Bundle
import androidx.activity.OnBackPressedCallback
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkConfigsManager
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkUiConfigsManager
import com.navercorp.android.selective.livecommerceviewer.prismplayer.CalreDexPrismPlayerManager
import com.navercorp.android.selective.livecommerceviewer.prismplayer.PlayerType
import com.navercorp.android.selective.livecommerceviewer.prismplayer.pip.overlaypip.OverlayPipBackInfo
import com.navercorp.android.selective.livecommerceviewer.prismplayer.pip.overlaypip.ShortClipOverlayPip
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.map
import androidx.lifecycle.viewmodel.CreationExtras
import app.replay.view.ReplayProductViewModel
import com.navercorp.android.selective.livecommerceviewer.ui.common.PipOverlayBinder
import com.navercorp.android.selective.livecommerceviewer.R
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerRequestInfo
import com.navercorp.android.selective.livecommerceviewer.tools.ViewerConstants
import com.navercorp.android.selective.livecommerceviewer.tools.extension.observeLiveData
import com.navercorp.android.selective.livecommerceviewer.tools.extension.setVisible
import com.navercorp.android.selective.livecommerceviewer.tools.preference.CalreDexViewerPreference
import com.navercorp.android.selective.livecommerceviewer.ui.common.CalreDexViewerRoot
import com.navercorp.android.selective.livecommerceviewer.ui.common.base.BaseLiveViewerController
import com.navercorp.android.selective.livecommerceviewer.ui.common.base.CalreDexViewerBaseFragment
import com.navercorp.android.selective.livecommerceviewer.ui.common.lounge.LoungeBannerController
import com.navercorp.android.selective.livecommerceviewer.ui.shortclip.view.product.ShortClipProductFragment
import com.navercorp.android.selective.livecommerceviewer.ui.shortclip.view.rewards.ShortClipRewardsView
import com.navercorp.android.selective.livecommerceviewer.ui.shortclip.viewmodel.CalreDexViewerShortClipAlarmViewModel
import com.navercorp.android.selective.livecommerceviewer.ui.shortclip.viewmodel.CalreDexViewerShortClipViewModel
import com.navercorp.android.selective.livecommerceviewer.ui.shortclip.viewmodel.FixedChatMapper
import com.navercorp.android.selective.livecommerceviewer.ui.shortclip.viewmodel.ShortClipLoungeViewModel
import com.navercorp.android.selective.livecommerceviewer.ui.shortclip.viewmodel.ShortClipViewModel
import databinding.ShortClipBinding
import databinding.ViewerPrismVideoBinding
import model.ShortClipLayer
import shortclip.ShortClipResult

/**
 * 숏클립 한 편을 보여주는 뷰어 페이지입니다. 뷰어 페이저가 요청 정보("liveViewerRequestInfo")와 함께 만듭니다.
 * Over its layout the page shows the clip (title, description, channel, likes, fixed chat), its
 * channel's live on air, the alarm bell, the product sheet, the heads-up notices, the watching
 * rewards and the lounge; its view models are made over the clip's store.
 */
class ShortClipFragment : CalreDexViewerBaseFragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView; the view setters below do nothing while it
     * is null.
     */
    private var binding: ShortClipBinding? = null
    private var videoBinding: ViewerPrismVideoBinding? = null

    /** The page's state; its request comes from this page's arguments. */
    private val shortClipViewModel: CalreDexViewerShortClipViewModel by viewModels()
    /**
     * These three go through the factory below over the clip's store. shortClipViewModel must fall
     * through to the default factory instead: dataStore is read from it, so a constructor of its
     * own taking the store would loop.
     */
    private val productViewModel: ShortClipViewModel by viewModels()
    private val alarmViewModel: CalreDexViewerShortClipAlarmViewModel by viewModels()
    private val loungeViewModel: ShortClipLoungeViewModel by viewModels()

    /** The clip's store, which the page's view models share. */
    private val dataStore: ReplayProductViewModel get() = shortClipViewModel.dataSource

    /**
     * Starts folded; each tap on the description flips it.
     */
    private var isDescriptionUnfolded = false

    /** The page's clip went on in the overlay PiP window: the page's player and store stay with it. */
    private var hasLeftForPip = false

    /** The back key while the page is shown: the product sheet closes, or the viewer is left for the PiP window. */
    private val backCallback = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            // The sheet is closed first, and PiP is tried only when no sheet was open. Only when
            // both refuse does the callback disable itself and re-dispatch, so the next handler
            // gets the key rather than this one again.
            if (onBackPressed() || leaveForPip()) return
            isEnabled = false
            requireActivity().onBackPressedDispatcher.onBackPressed()
        }
    }

    /** The player view model writes the clip's store, the one its other view models read. */
    override fun createDataStore(requestInfo: CalreDexViewerRequestInfo): BaseLiveViewerController =
        shortClipViewModel.dataSource

    /** The page's view models over the clip's store: each that takes the store gets it as its one argument. */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory get() {
        // This is a getter, so every read builds a new factory over super's. Classes without a
        // store constructor, such as those with no arguments or a SavedStateHandle, are left to
        // super's.
        val defaults = super.defaultViewModelProviderFactory
        return object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                // Only an exact ReplayProductViewModel parameter counts; a constructor taking any
                // other type falls through to the default factory.
                val overStore = modelClass.constructors.firstOrNull {
                    it.parameterTypes.size == 1 && it.parameterTypes[0] == ReplayProductViewModel::class.java
                } ?: return defaults.create(modelClass, extras)
                // modelClass.cast checks the type at run time instead of casting unchecked.
                return modelClass.cast(overStore.newInstance(dataStore))!!
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return ShortClipBinding.inflate(inflater, container, false).also { binding = it }.root.apply {
            // The video layout is inserted at index 0 with match_parent on both axes, so it fills
            // the page beneath the clip's views; leaveForPip reads it back as child 0.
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
        // The overlay drawn over the player is bound with a PipOverlayBinder for this page.
        inflatePlayerOverlay(playerView, R.layout.shopping_live_overlay) { PipOverlayBinder(it, this) }
        // The video controller plays the clip's video as soon as its URL is loaded, from its start again each time it ends.
        bindVideoController(videoBinding)
        val binding = binding ?: return
        // Created for their side effects; the page keeps no reference to these views and
        // controllers.
        ShortClipView(this)
        ShortClipViewController(this, binding)
        ShortClipRewardsView(this, binding)
        LoungeBannerController(this, binding.loungeBannerStub, loungeViewModel.loungeObserver)
        bindClip(binding)
        // Tied to viewLifecycleOwner, so the callback is removed with the view. It starts disabled
        // until onResume.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, backCallback)
    }

    /** The clip's own views: its texts, likes, channel and alarm, related live and products. */
    private fun bindClip(binding: ShortClipBinding) = with(binding) {
        // Every observer here follows viewLifecycleOwner, so a recreated view gets fresh
        // observers.
        observeLiveData(dataStore.title, viewLifecycleOwner) { tvTitle.text = it }
        observeLiveData(dataStore.description, viewLifecycleOwner) { tvDescription.text = it }
        // A null visibility value is ignored; any other value goes to FoldDescriptionReference for
        // this page.
        dataStore.isDescriptionVisible.observe(viewLifecycleOwner) { it?.let(FoldDescriptionReference(this@ShortClipFragment)) }
        tvDescription.setOnClickListener { foldAndUnfoldDescription(!isDescriptionUnfolded) }
        observeLiveData(dataStore.shortClipResult, viewLifecycleOwner) { tvChannel.text = it?.channelName }
        // The fixed chat is derived again from each clip result. A null message hides the row and
        // any other message shows it.
        dataStore.shortClipResult.map { FixedChatMapper<ShortClipResult?, ShortClipLayer?>().apply(it) }.observe(viewLifecycleOwner) { chat ->
            tvFixedChat.text = chat?.message
            tvFixedChat.setVisible(chat?.message != null)
        }
        // The count is formatted through the like count string.
        observeLiveData(shortClipViewModel.likeCount, viewLifecycleOwner) { tvLikeCount.text = getString(R.string.short_clip_like_count, it) }
        tvLikeCount.setOnClickListener {
            // A tap sends one like with the clip's status name. When the clip result or its status
            // is not loaded, an empty string is sent.
            shortClipViewModel.requestLike(1, shortClipViewModel.getShortClipResult()?.clipStatus?.name.orEmpty())
        }
        observeLiveData(dataStore.isAlarmOn, viewLifecycleOwner) {
            tvAlarm.setText(if (it) R.string.short_clip_alarm_on else R.string.short_clip_alarm_off)
        }
        tvAlarm.setOnClickListener { alarmViewModel.onAlarmIconClick() }
        tvChannel.setOnClickListener { alarmViewModel.onProfileClick() }
        shortClipViewModel.relatedLiveVisible.observe(viewLifecycleOwner) { it.let(RelatedLiveVisibilityReference(this@ShortClipFragment)) }
        tvRelatedLive.setOnClickListener {
            // Nothing happens when there is no related live request info, or when the activity is
            // not a CalreDexViewerRoot.
            shortClipViewModel.getRelatedLiveRequestInfo()?.let { (activity as? CalreDexViewerRoot)?.changeLive(it) }
        }
        // The products button follows the product view model's banner toggle.
        observeLiveData(productViewModel.bannerToggle, viewLifecycleOwner) { tvProducts.setVisible(it) }
        tvProducts.setOnClickListener { toggleProductSheet() }
    }

    /** Shows the whole description, or folds it to its first line. */
    fun foldAndUnfoldDescription(isUnfolded: Boolean) {
        // The flag is stored even while the view is gone, so the next tap flips from the last
        // requested state.
        isDescriptionUnfolded = isUnfolded
        binding?.tvDescription?.maxLines = if (isUnfolded) Int.MAX_VALUE else 1
    }

    /** Shows the channel's live on air, or hides it. */
    fun setRelatedLiveVisibility(isVisible: Boolean) {
        binding?.tvRelatedLive?.setVisible(isVisible)
    }

    /** Opens the product sheet (the clip's product list), or closes it. */
    private fun toggleProductSheet() {
        val sheet = binding?.productSheet ?: return
        val requestInfo = viewerRequestInfo ?: return
        // The product fragment is added once, on the first tap, and commitNow puts it in place
        // before the sheet shows. Later taps only flip the sheet's visibility.
        if (childFragmentManager.findFragmentById(R.id.product_sheet) == null) {
            childFragmentManager.beginTransaction()
                .add(R.id.product_sheet, ShortClipProductFragment.newInstance(requestInfo, null))
                .commitNow()
        }
        // A visible sheet hides; an invisible or gone sheet shows.
        sheet.setVisible(sheet.visibility != View.VISIBLE)
    }

    /**
     * Leaves the viewer for the overlay PiP window: the playing clip goes on in it, and the viewer
     * closes. Not when PiP is off or the clip isn't playing (or paused).
     */
    private fun leaveForPip(): Boolean {
        if (!ShoppingLiveViewerSdkUiConfigsManager.isPipEnable()) return false
        val manager = getPrismPlayerManager() ?: return false
        val requestInfo = viewerRequestInfo ?: return false
        // Without loaded playback info there is nothing to resume in the window.
        val playbackInfo = shortClipViewModel.playbackInfo.value ?: return false
        // The player's state must be one of the manager's active states.
        if (manager.prismPlayer?.state !in CalreDexPrismPlayerManager.activeStates) return false
        // Child 0 is the video layout added in onCreateView, and its window position and size
        // become the PiP window's starting rect. For example, a view at (0, 120) sized 1080 by 608
        // gives Rect(0, 120, 1080, 728).
        val playerView = (requireView() as ViewGroup).getChildAt(0)
        val location = IntArray(2).also(playerView::getLocationInWindow)
        val entrance = Rect(location[0], location[1], location[0] + playerView.width, location[1] + playerView.height)
        // If the manager gives no player, the page stays and the key falls through. Once it does
        // give one, the page is committed to leaving.
        val player = manager.giveUpPlayer() ?: return false
        // Set before the activity finishes, so the onPause that follows keeps the store ready and
        // visible.
        hasLeftForPip = true
        val backInfo = OverlayPipBackInfo(
            playbackInfo, requireContext().applicationContext, requestInfo, requireActivity().application,
            ShoppingLiveViewerSdkConfigsManager.configs, ShoppingLiveViewerSdkUiConfigsManager.uiConfigs,
            shortClipViewModel.getShortClipResult()?.statUniqueId, false, false, null, false, PlayerType.DEFAULT_PLAYER,
            false, false, false, CalreDexPrismPlayerManager.isMuted(),
        )
        // The window starts with the player, the back info and the entrance rect; finishing the
        // activity then closes the whole viewer.
        ShortClipOverlayPip.start(requireContext(), player, backInfo, entrance)
        requireActivity().finish()
        return true
    }

    override fun onBackPressed(): Boolean {
        val sheet = binding?.productSheet
        // The key is consumed only when a visible sheet is closed.
        if (sheet?.visibility == View.VISIBLE) {
            sheet.setVisible(false)
            return true
        }
        return false
    }

    /** The pager resumes the page it shows: the page is selected and started, and the clip loads then. */
    override fun onResume() {
        super.onResume()
        // isInvalid() == false also skips missing request info, because null == false is false.
        if (viewerRequestInfo?.isInvalid() == false) {
            dataStore.setReady(true)
            dataStore.setVisible(true)
            shortClipViewModel.onPageSelected()
            showSwipeGuideIfNeeded()
        }
        // Enabled on every resume, because the sheet and PiP checks decide for themselves whether
        // to take the key.
        backCallback.isEnabled = true
    }

    override fun onPause() {
        // Disabled first, so a page no longer in front never takes the back key.
        backCallback.isEnabled = false
        if (viewerRequestInfo?.isInvalid() == false) {
            // The page is always released for valid request info; only the store's readiness and
            // visibility depend on PiP.
            shortClipViewModel.onPageReleased()
            // A clip that went on in the PiP window keeps its back info (the page's release would drop it).
            if (!hasLeftForPip) {
                dataStore.setVisible(false)
                dataStore.setReady(false)
            }
        }
        super.onPause()
    }

    /**
     * The swipe guide, shown once on the first clip a viewer sees; the clip's heads-up notices
     * wait until it has been shown, and go on when it hides (the store's guide visibility).
     */
    private fun showSwipeGuideIfNeeded() {
        val guide = binding?.tvSwipeGuide ?: return
        // The preference makes the guide one-time; once it is set, no guide shows again.
        if (CalreDexViewerPreference.isSwipeGuideShown()) return
        guide.setVisible(true)
        // A tap and the timer both run this same hide. The visibility check makes the second run
        // do nothing, so the preference and the controls state are written once.
        val hide = Runnable {
            if (guide.visibility != View.VISIBLE) return@Runnable
            guide.setVisible(false)
            CalreDexViewerPreference.setSwipeGuideShown(true)
            // Hiding the guide also sets the store's controls visibility to false.
            dataStore.setControlsVisible(false)
        }
        guide.setOnClickListener { hide.run() }
        // Without a tap, the guide hides after SWIPE_GUIDE_MILLIS.
        guide.postDelayed(hide, SWIPE_GUIDE_MILLIS)
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }

    companion object {
        /**
         * Three seconds before the swipe guide hides itself.
         */
        private const val SWIPE_GUIDE_MILLIS = 3000L

        /**
         * Fragment arguments are restored when the fragment is recreated, so the request info
         * comes back with the page.
         */
        fun newInstance(requestInfo: CalreDexViewerRequestInfo) = ShortClipFragment().apply {
            arguments = bundleOf(ViewerConstants.LIVE_VIEWER_REQUEST_INFO to requestInfo)
        }
    }
}
