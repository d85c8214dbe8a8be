/*
 * Builds the replay screen's header and keeps it in step with the replay view models: LiveData
 * emissions update header views, and taps on the views call back into those view models. The
 * header has a portrait layout bound up front and a landscape layout inflated only the first time
 * it is shown. Six of the view fields are swapped between the two layouts on each orientation
 * change, so observers and helpers always write to whichever header is active. After each swap,
 * `syncHeaderState` copies the current LiveData values onto the newly active views.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.replay.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import analytics.AnalyticsEvent
import com.airbnb.lottie.LottieAnimationView
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkUiConfigsManager
import com.navercorp.android.selective.livecommerceviewer.tools.ClickLogger
import com.navercorp.android.selective.livecommerceviewer.tools.extension.getStringFromView
import com.navercorp.android.selective.livecommerceviewer.tools.extension.observeLiveData
import com.navercorp.android.selective.livecommerceviewer.tools.extension.setDebouncedClickListener as setOnDebouncedClickListener
import com.navercorp.android.selective.livecommerceviewer.tools.glide.loadUrl
import com.navercorp.android.selective.livecommerceviewer.tools.extension.setVisible
import com.navercorp.android.selective.livecommerceviewer.tools.utils.AccessibilityRole
import com.navercorp.android.selective.livecommerceviewer.tools.utils.setAccessibility as setRole
import com.navercorp.android.selective.livecommerceviewer.ui.common.ChatView
import com.navercorp.android.selective.livecommerceviewer.ui.common.recommendpopup.RecommendPopupViewModel
import com.navercorp.android.selective.livecommerceviewer.ui.replay.viewmodel.ReplayToolTipViewModel
import com.navercorp.android.selective.livecommerceviewer.ui.replay.viewmodel.CalreDexViewerReplayMoreViewModel
import com.navercorp.android.selective.livecommerceviewer.ui.replay.viewmodel.CalreDexViewerReplayViewModel
import resources.R
import databinding.HeaderLandscapeBinding
import databinding.ShoppingLiveViewerReplayBinding

internal class ReplayHeaderController(
    private val binding: ShoppingLiveViewerReplayBinding,
    private val viewModelStoreOwner: ViewModelStoreOwner,
    private val viewLifecycleOwner: LifecycleOwner
) {

    /**
     * `ViewModelProvider.get` returns the instance already held by the owner, so these view models
     * are shared with anything else using the same owner; `lazy` defers the lookup until first
     * use.
     */
    private val replayViewModel by lazy {
        ViewModelProvider(viewModelStoreOwner).get(CalreDexViewerReplayViewModel::class.java)
    }

    private val playerViewModel by lazy {
        ViewModelProvider(viewModelStoreOwner).get(CalreDexViewerReplayMoreViewModel::class.java)
    }

    private val recommendViewModel by lazy {
        ViewModelProvider(viewModelStoreOwner).get(RecommendPopupViewModel::class.java)
    }

    private val shortClipViewModel by lazy {
        ViewModelProvider(viewModelStoreOwner).get(ReplayToolTipViewModel::class.java)
    }

    private val layoutHeaderPortrait by lazy {
        binding.layoutHeader.layoutHeaderPortrait.root
    }

    /**
     * Stays null until the landscape header is first requested visible; from then on it holds the
     * inflated landscape root.
     */
    private var landscapeHeaderView: View? = null

    /**
     * These fields start out pointing at portrait views. Only the six from `backShortClip` to
     * `rotationButton` are swapped to landscape views; the service logos and the recommend icon
     * always stay on the portrait ones.
     */
    private lateinit var seasonalServiceLogo: LottieAnimationView
    private lateinit var serviceLogo: ImageView
    private lateinit var recommendIcon: ImageView
    private lateinit var backShortClip: ImageView
    private lateinit var pipButton: ImageView
    private lateinit var closeButton: ImageView
    private lateinit var titleView: TextView
    private lateinit var moreButton: ImageView
    private lateinit var rotationButton: ImageView

    /**
     * Created on the first `applyOverlayText` call, so it captures the portrait logo and recommend
     * views assigned in `init`.
     */
    private val replayController by lazy {
        ChatView(
            tag = TAG,
            viewerId = replayViewModel.liveId,
            lottieSeasonalServiceLogo = seasonalServiceLogo,
            ivServiceLogo = serviceLogo,
            ivRecommend = recommendIcon
        )
    }

    /**
     * The lateinit fields must be assigned before listeners, descriptions or observers touch them,
     * or access throws `UninitializedPropertyAccessException`. Observers are attached last, so any
     * value delivered at once finds its views ready.
     */
    init {
        seasonalServiceLogo = binding.layoutHeader.layoutHeaderPortrait.lottieSeasonalServiceLogo
        serviceLogo = binding.layoutHeader.layoutHeaderPortrait.ivServiceLogo
        recommendIcon = binding.layoutHeader.layoutHeaderPortrait.ivRecommend
        backShortClip = binding.layoutHeader.layoutHeaderPortrait.ivBackShortClip
        pipButton = binding.layoutHeader.layoutHeaderPortrait.ivPip
        closeButton = binding.layoutHeader.layoutHeaderPortrait.ivClose
        titleView = binding.layoutHeader.layoutHeaderPortrait.tvTitle
        moreButton = binding.layoutHeader.layoutHeaderPortrait.ivMore
        rotationButton = binding.layoutHeader.layoutHeaderPortrait.ivRotation

        bindClickListeners()
        updateContentDescriptions(false)
        bindViewModelObservers()
    }

    private fun bindViewModelObservers() {
        replayViewModel.run {
            observeLiveData(serviceLogo, viewLifecycleOwner) {
                // Inside `run`, `serviceLogo` names the view model's property, so the qualified
                // receiver is needed to reach the ImageView field.
                it?.let(this@ReplayHeaderController.serviceLogo::loadUrl)
            }

            observeLiveData(isServiceLogoVisible, viewLifecycleOwner) {
                setServiceLogoVisible(it)
            }

            // Uses plain `observe`, so a null URL reaches `applyOverlayText`, which accepts null.
            seasonalLogoUrl.observe(viewLifecycleOwner) {
                applyOverlayText(it)
            }

            observeLiveData(title, viewLifecycleOwner) {
                it?.let(::setTitleText)
            }

            observeLiveData(isStartTitleMarquee, viewLifecycleOwner) {
                setTitleSelected(it)
            }

            observeLiveData(isRotateViewVisible, viewLifecycleOwner) {
                setRotationVisible(it)
            }

            // Each `hiddenLive` emission swaps the header between its portrait and landscape
            // layouts.
            observeLiveData(hiddenLive, viewLifecycleOwner) {
                onOrientationChanged(it)
            }

            observeLiveData(isBackShortClipVisible, viewLifecycleOwner) {
                setBackShortClipVisible(it)
            }

            observeLiveData(isRecommendVisible, viewLifecycleOwner) {
                recommendIcon.setVisible(it)
            }
        }

        playerViewModel.run {
            observeLiveData(getCaptionEnabled(), viewLifecycleOwner) {
                setMoreVisible(it)
            }
        }
    }

    /**
     * Binds to whatever views the fields reference when it is called. It runs once from `init` for
     * the portrait header and again after the landscape header is first inflated.
     */
    private fun bindClickListeners() {
        pipButton.run {
            // PiP visibility is read from the config only when listeners are bound; later config
            // changes are not picked up.
            setVisible(ShoppingLiveViewerSdkUiConfigsManager.isPipEnable())
            setOnDebouncedClickListener {
                replayViewModel.onClickPip()
            }
        }

        serviceLogo.setOnDebouncedClickListener {
            replayViewModel.onClickServiceLogo()
        }

        seasonalServiceLogo.setOnDebouncedClickListener {
            replayViewModel.onClickServiceLogo()
        }

        backShortClip.setOnDebouncedClickListener {
            replayViewModel.onClickBackToShortClip()
        }

        closeButton.setOnDebouncedClickListener {
            onCloseClicked()
        }

        titleView.setOnDebouncedClickListener {
            replayViewModel.onClickInfo()
        }

        rotationButton.setOnDebouncedClickListener {
            replayViewModel.onClickRotate()
        }

        moreButton.setOnDebouncedClickListener {
            playerViewModel.showOptions()
        }

        recommendIcon.setOnDebouncedClickListener {
            shortClipViewModel.showRecommendTooltip()
        }
    }

    /**
     * The click is logged before the popup check, so every close tap is logged even when the popup
     * consumes it.
     */
    private fun onCloseClicked() {
        ClickLogger.logClick(AnalyticsEvent.LIVE_LIVE_REPLAY_CLOSE)
        // Close only when the recommend popup did not take over the close request
        val handled = recommendViewModel.requestRecommendPopup()
        if (!handled) {
            replayViewModel.onClickBack()
        }
    }

    /**
     * The reference swap must happen before the sync; otherwise the current values would be
     * written to the header that was just hidden.
     */
    private fun onOrientationChanged(visible: Boolean) {
        setLandscapeHeaderVisible(visible)
        syncHeaderState()
    }

    /**
     * Traces: if the first call passes false, nothing is inflated and it returns at the elvis,
     * leaving portrait as is. The first true inflates, hides portrait, rebinds fields to
     * landscape, and binds listeners and descriptions. Later calls only toggle visibility and swap
     * references.
     */
    private fun setLandscapeHeaderVisible(visible: Boolean) {
        // 최초에 한번만 인플레이트
        val inflate = landscapeHeaderView == null && visible
        // Inflation happens once, on the first visible request (translation of the Korean comment
        // above).
        if (inflate) landscapeHeaderView = binding.layoutHeader.layoutHeaderLandscape.inflate()

        val view = landscapeHeaderView ?: return

        layoutHeaderPortrait.setVisible(!visible)
        view.setVisible(visible)

        // A new binding is created over the inflated view on each switch to landscape; in the
        // other direction the fields return to the existing portrait binding's views.
        if (visible) {
            HeaderLandscapeBinding.bind(view).run {
                backShortClip = ivBackShortClip
                pipButton = ivPip
                titleView = tvTitle
                closeButton = ivClose
                moreButton = ivMore
                rotationButton = ivRotation
            }
        } else {
            binding.layoutHeader.layoutHeaderPortrait.run {
                backShortClip = ivBackShortClip
                pipButton = ivPip
                titleView = tvTitle
                closeButton = ivClose
                moreButton = ivMore
                rotationButton = ivRotation
            }
        }

        // 클릭리스너 설정은 처음 생성된 경우에만
        if (inflate) {
            bindClickListeners()
            updateContentDescriptions(true)
        }
    }

    /**
     * Observers fire only on new emissions, so the views that just became active would otherwise
     * show stale state until the next change. Null values are skipped and leave those views
     * untouched.
     */
    private fun syncHeaderState() {
        replayViewModel.run {
            title.value?.let(::setTitleText)
            isRotateViewVisible.value?.let(::setRotationVisible)
            isBackShortClipVisible.value?.let(::setBackShortClipVisible)
        }
        playerViewModel.getCaptionEnabled().value?.let { setMoreVisible(it) }
    }

    /**
     * Both null and blank input, such as "  ", pass null to `bindServiceLogo`; any other text is
     * passed through unchanged.
     */
    private fun applyOverlayText(text: String?) {
        if (text.isNullOrBlank()) {
            replayController.bindServiceLogo(null)
            return
        }
        replayController.bindServiceLogo(text)
    }

    /**
     * Rotation descriptions depend on the orientation flag: `init` passes false for the portrait
     * views, and the first landscape inflation passes true. Each view set keeps the text it
     * received. Calls on the logo and on views that were not swapped simply set the same text
     * again.
     */
    private fun updateContentDescriptions(isLandscape: Boolean) {
        titleView.setRole(AccessibilityRole.BUTTON, R.string.title_role_description)

        pipButton.contentDescription = pipButton.getStringFromView(R.string.pip_description)
        pipButton.setRole(AccessibilityRole.BUTTON, R.string.pip_role_description)

        closeButton.contentDescription = closeButton.getStringFromView(R.string.close_description)
        closeButton.setRole(AccessibilityRole.BUTTON, R.string.close_role_description)

        serviceLogo.contentDescription = serviceLogo.getStringFromView(R.string.service_logo_description)
        serviceLogo.setRole(AccessibilityRole.BUTTON, R.string.service_logo_role_description)

        moreButton.contentDescription = moreButton.getStringFromView(R.string.more_description)
        moreButton.setRole(AccessibilityRole.BUTTON, R.string.more_role_description)

        if (isLandscape) {
            rotationButton.contentDescription = rotationButton.getStringFromView(R.string.rotation_landscape_description)
            rotationButton.setRole(AccessibilityRole.BUTTON, R.string.rotation_landscape_role_description)
        } else {
            rotationButton.contentDescription = rotationButton.getStringFromView(R.string.rotation_portrait_description)
            rotationButton.setRole(AccessibilityRole.BUTTON, R.string.rotation_portrait_role_description)
        }
    }

    private fun setBackShortClipVisible(visible: Boolean) {
        backShortClip.setVisible(visible)
    }

    private fun setMoreVisible(visible: Boolean) {
        moreButton.setVisible(visible)
    }

    private fun setRotationVisible(visible: Boolean) {
        rotationButton.setVisible(visible)
    }

    private fun setServiceLogoVisible(visible: Boolean) {
        serviceLogo.setVisible(visible)
    }

    private fun setTitleText(text: String) {
        titleView.text = text
    }

    /**
     * Setting `isSelected` is what lets a marquee-ellipsized TextView start scrolling, which the
     * `isStartTitleMarquee` observer relies on.
     */
    private fun setTitleSelected(selected: Boolean) {
        titleView.isSelected = selected
    }

    companion object {
        /**
         * Passed to `ChatView` as its tag.
         */
        private val TAG = ReplayHeaderController::class.java.simpleName
    }
}
