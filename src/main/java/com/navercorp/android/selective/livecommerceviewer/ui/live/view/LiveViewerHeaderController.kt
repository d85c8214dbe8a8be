/*
 * Runs the live viewer's top header. It sends taps on the logo, title, pip, close, rotation, more,
 * back-short-clip and recommend views to view-model calls, and it keeps accessibility labels on
 * those views. It also copies view-model LiveData into each view's visibility, text and
 * clickability. Most view fields start on the portrait header and are pointed at the landscape
 * header's views when landscape mode arrives, so each setter writes to whichever header is
 * current. On every orientation change the views are swapped first and the current LiveData values
 * are then written to them again.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.live.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.airbnb.lottie.LottieAnimationView
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkUiConfigsManager
import com.navercorp.android.selective.livecommerceviewer.tools.ClickLogger
import com.navercorp.android.selective.livecommerceviewer.tools.extension.loadServiceLogo
import com.navercorp.android.selective.livecommerceviewer.tools.extension.observeLiveData
import com.navercorp.android.selective.livecommerceviewer.tools.extension.resolveString
import com.navercorp.android.selective.livecommerceviewer.tools.extension.setDebouncedClickListener
import com.navercorp.android.selective.livecommerceviewer.tools.extension.setEnabledState
import com.navercorp.android.selective.livecommerceviewer.tools.extension.setVisible
import com.navercorp.android.selective.livecommerceviewer.tools.extension.setVisibleAnimated
import com.navercorp.android.selective.livecommerceviewer.tools.utils.AccessibilityRole
import com.navercorp.android.selective.livecommerceviewer.tools.utils.AccessibilityUtils
import com.navercorp.android.selective.livecommerceviewer.ui.common.ChatView
import com.navercorp.android.selective.livecommerceviewer.ui.common.recommendpopup.RecommendPopupViewModel
import com.navercorp.android.selective.livecommerceviewer.ui.live.viewmodel.CalreDexViewerLiveMoreViewModel
import com.navercorp.android.selective.livecommerceviewer.ui.live.viewmodel.CalreDexViewerLiveToolTipViewModel
import com.navercorp.android.selective.livecommerceviewer.ui.live.viewmodel.CalreDexViewerLiveViewModel
import analytics.ClickArea
import resources.R
import databinding.HeaderLandscapeBinding
import databinding.ViewerLayoutBinding

internal class LiveViewerHeaderController(
    private val binding: ViewerLayoutBinding,
    private val viewModelStoreOwner: ViewModelStoreOwner,
    private val viewLifecycleOwner: LifecycleOwner,
) {
    /**
     * Null until the landscape stub is first inflated. After that it is kept and reused, so
     * inflation happens at most once.
     */
    private var landscapeHeaderView: View? = null

    private val layoutHeaderPortrait: View by lazy { binding.layoutHeader.layoutHeaderPortrait.root }
    /**
     * The seasonal logo, service logo and recommend icon are never reassigned and always stay on
     * the portrait header. The fields from backShortClipIcon onward are switched between headers
     * by bindHeaderViews.
     */
    private var seasonalServiceLogo: LottieAnimationView = binding.layoutHeader.layoutHeaderPortrait.lottieSeasonalServiceLogo
    private var serviceLogo: ImageView = binding.layoutHeader.layoutHeaderPortrait.ivServiceLogo
    private var recommendIcon: ImageView = binding.layoutHeader.layoutHeaderPortrait.ivRecommend
    private var backShortClipIcon: ImageView = binding.layoutHeader.layoutHeaderPortrait.ivBackShortClip
    private var pipIcon: ImageView = binding.layoutHeader.layoutHeaderPortrait.ivPip
    private var closeIcon: ImageView = binding.layoutHeader.layoutHeaderPortrait.ivClose
    private var titleText: TextView = binding.layoutHeader.layoutHeaderPortrait.tvTitle
    private var moreIcon: ImageView = binding.layoutHeader.layoutHeaderPortrait.ivMore
    private var rotationIcon: ImageView = binding.layoutHeader.layoutHeaderPortrait.ivRotation

    /**
     * Created on first use, which is the first chat-title emission. The broadcast number is read
     * at that moment, and the view gets the portrait logo views, which are never swapped.
     */
    private val chatView: ChatView by lazy {
        ChatView(TAG, liveViewModel.getBroadcastNo(), seasonalServiceLogo, serviceLogo, recommendIcon)
    }
    /**
     * Each lookup goes through the shared store owner, so these are the same view-model instances
     * that other users of that owner see.
     */
    private val recommendPopupViewModel by lazy {
        ViewModelProvider(viewModelStoreOwner)[RecommendPopupViewModel::class.java]
    }
    private val liveViewModel by lazy {
        ViewModelProvider(viewModelStoreOwner)[CalreDexViewerLiveViewModel::class.java]
    }
    private val productViewModel by lazy {
        ViewModelProvider(viewModelStoreOwner)[CalreDexViewerLiveMoreViewModel::class.java]
    }
    private val extraViewModel by lazy {
        ViewModelProvider(viewModelStoreOwner)[CalreDexViewerLiveToolTipViewModel::class.java]
    }

    /**
     * Listeners and labels are attached to the portrait views before any observer runs. An
     * observed landscape value can then inflate and wire the landscape header on top of an already
     * working portrait one.
     */
    init {
        setupClickListeners()
        updateContentDescriptions(false)
        observeViewModel()
    }

    /**
     * Only the two rotation strings depend on isLandscape. The other labels are the same in both
     * headers. This runs for the portrait views at init and once more for the landscape views
     * right after they are inflated.
     */
    private fun updateContentDescriptions(isLandscape: Boolean) {
        AccessibilityUtils.setAccessibility(
            titleText,
            AccessibilityRole.BUTTON,
            R.string.TitleDescription,
        )
        pipIcon.contentDescription = resolveString(pipIcon, R.string.PipDescription)
        AccessibilityUtils.setAccessibility(
            pipIcon,
            AccessibilityRole.BUTTON,
            R.string.PipHint,
        )
        closeIcon.contentDescription =
            resolveString(closeIcon, R.string.CloseDescription)
        AccessibilityUtils.setAccessibility(
            closeIcon,
            AccessibilityRole.BUTTON,
            R.string.CloseHint,
        )
        serviceLogo.contentDescription =
            resolveString(serviceLogo, R.string.ServiceLogoDescription)
        AccessibilityUtils.setAccessibility(
            serviceLogo,
            AccessibilityRole.BUTTON,
            R.string.ServiceLogoHint,
        )
        moreIcon.contentDescription =
            resolveString(moreIcon, R.string.MoreDescription)
        AccessibilityUtils.setAccessibility(
            moreIcon,
            AccessibilityRole.BUTTON,
            R.string.MoreHint,
        )

        // Each header keeps its own rotation label. Because of this, switching back to portrait
        // never needs to reset the label.
        if (isLandscape) {
            rotationIcon.contentDescription =
                resolveString(rotationIcon, R.string.RotationLandscapeDescription)
            AccessibilityUtils.setAccessibility(
                rotationIcon,
                AccessibilityRole.BUTTON,
                R.string.RotationLandscapeHint,
            )
        } else {
            rotationIcon.contentDescription =
                resolveString(rotationIcon, R.string.RotationPortraitDescription)
            AccessibilityUtils.setAccessibility(
                rotationIcon,
                AccessibilityRole.BUTTON,
                R.string.RotationPortraitHint,
            )
        }
    }

    private fun observeViewModel() {
        with(liveViewModel) {
            observeLiveData(getServiceLogoUrlLive(), viewLifecycleOwner) { url ->
                serviceLogo.loadServiceLogo(url)
            }

            observeLiveData(getServiceLogoVisibleLive(), viewLifecycleOwner) { visible ->
                setServiceLogoVisible(visible)
            }

            // The title can arrive null or blank. updateChatTitle reduces both cases to null.
            getChatTitleLive().observe(viewLifecycleOwner) { title ->
                updateChatTitle(title)
            }

            // The emitted flag means "disabled", and setControlsClickable inverts it for each
            // view.
            observeLiveData(getControlsDisabledLive(), viewLifecycleOwner) {
                setControlsClickable(it)
            }

            observeLiveData(getRotationVisibleLive(), viewLifecycleOwner) { visible ->
                setRotationVisible(visible)
            }

            observeLiveData(getTitleTextLive(), viewLifecycleOwner) { title ->
                setTitleText(title)
            }

            observeLiveData(getTitleSelectedLive(), viewLifecycleOwner) { selected ->
                setTitleSelected(selected)
            }

            observeLiveData(getRecommendVisibleLive(), viewLifecycleOwner) { visible ->
                setRecommendVisible(visible)
            }

            // Rebinds the header views to the new orientation, then writes the current state onto
            // them.
            observeLiveData(getLandscapeModeLive(), viewLifecycleOwner) { isLandscape ->
                applyLandscapeMode(isLandscape)
            }

            observeLiveData(getBackShortClipVisibleLive(), viewLifecycleOwner) { visible ->
                setBackShortClipVisible(visible)
            }
        }

        // The more icon follows the sheet-visible flag from productViewModel, not liveViewModel.
        observeLiveData(productViewModel.getSheetVisibleLive(), viewLifecycleOwner) { visible ->
            setMoreVisible(visible)
        }
    }

    /**
     * Writes to whatever views the fields point at now. At init that is the portrait header, and
     * after the first landscape inflation it is the landscape header. The logo and recommend views
     * then get equivalent listeners a second time. Pip visibility is set only here, from the SDK
     * config, and not by any observer.
     */
    private fun setupClickListeners() {
        pipIcon.setVisible(ShoppingLiveViewerSdkUiConfigsManager.isPipEnable())
        pipIcon.setDebouncedClickListener { liveViewModel.onPipClicked() }
        serviceLogo.setDebouncedClickListener { liveViewModel.onServiceLogoClicked() }
        seasonalServiceLogo.setDebouncedClickListener { liveViewModel.onServiceLogoClicked() }
        closeIcon.setDebouncedClickListener { onCloseClicked() }
        titleText.setDebouncedClickListener { liveViewModel.onTitleClicked() }
        rotationIcon.setDebouncedClickListener { liveViewModel.onRotationClicked() }
        // Tapping the more icon starts the share action on productViewModel.
        moreIcon.setDebouncedClickListener { productViewModel.onShareClicked() }
        backShortClipIcon.setDebouncedClickListener { liveViewModel.onBackShortClipClicked() }
        recommendIcon.setDebouncedClickListener { extraViewModel.showRecommendTooltip() }
    }

    /**
     * Null and blank titles both bind null. For example, "   " binds null while "Live" binds
     * "Live".
     */
    private fun updateChatTitle(title: String?) {
        if (title.isNullOrBlank()) {
            chatView.bindServiceLogo(null)
        } else {
            chatView.bindServiceLogo(title)
        }
    }

    /**
     * The click is logged first. If requestRecommendPopup returns true, the close request is held
     * back; only a false result lets onCloseRequested run.
     */
    private fun onCloseClicked() {
        ClickLogger.logClick(ClickArea.LIVE_CLOSE)
        if (!recommendPopupViewModel.requestRecommendPopup()) {
            liveViewModel.onCloseRequested()
        }
    }

    private fun setServiceLogoVisible(visible: Boolean) {
        serviceLogo.setVisible(visible)
    }

    private fun setRotationVisible(visible: Boolean) {
        rotationIcon.setVisible(visible)
    }

    private fun setBackShortClipVisible(visible: Boolean) {
        backShortClipIcon.setVisible(visible)
    }

    private fun setRecommendVisible(visible: Boolean) {
        recommendIcon.setVisible(visible)
    }

    private fun setMoreVisible(visible: Boolean) {
        moreIcon.setVisible(visible)
    }

    private fun setTitleText(title: String?) {
        titleText.text = title
    }

    private fun setTitleSelected(selected: Boolean) {
        titleText.isSelected = selected
    }

    /**
     * The argument means disabled, so true makes each view unclickable. The title uses
     * setEnabledState instead of isClickable. The back-short-clip and recommend icons are left
     * untouched.
     */
    private fun setControlsClickable(isDisabled: Boolean) {
        titleText.setEnabledState(!isDisabled)
        pipIcon.isClickable = !isDisabled
        closeIcon.isClickable = !isDisabled
        serviceLogo.isClickable = !isDisabled
        seasonalServiceLogo.isClickable = !isDisabled
        moreIcon.isClickable = !isDisabled
        rotationIcon.isClickable = !isDisabled
    }

    private fun applyLandscapeMode(isLandscape: Boolean) {
        bindHeaderViews(isLandscape)
        refreshHeaderState()
    }

    /**
     * Traced cases. First landscape: inflate, hide portrait, show landscape, repoint the fields,
     * wire the views. Later portrait: show portrait, hide landscape, repoint to portrait. Portrait
     * before any landscape: the method returns at once and changes nothing.
     */
    private fun bindHeaderViews(isLandscape: Boolean) {
        // The landscape header is inflated only on the first switch to landscape
        val needsInflate = landscapeHeaderView == null && isLandscape
        if (needsInflate) {
            landscapeHeaderView = binding.layoutHeader.layoutHeaderLandscape.inflate()
        }

        // Returns here only in portrait mode before the landscape header exists. At that point the
        // fields already point at the portrait views.
        val targetView = landscapeHeaderView ?: return

        // One header shows at a time: the portrait one in portrait, the landscape one in landscape.
        layoutHeaderPortrait.setVisibleAnimated(!isLandscape)
        targetView.setVisible(isLandscape)

        if (isLandscape) {
            // Binding again on each switch just looks the existing child views up again. The
            // header is not inflated again.
            HeaderLandscapeBinding.bind(targetView).apply {
                backShortClipIcon = ivBackShortClip
                pipIcon = ivPip
                titleText = tvTitle
                closeIcon = ivClose
                moreIcon = ivMore
                rotationIcon = ivRotation
            }
        } else {
            with(binding.layoutHeader.layoutHeaderPortrait) {
                backShortClipIcon = ivBackShortClip
                pipIcon = ivPip
                titleText = tvTitle
                closeIcon = ivClose
                moreIcon = ivMore
                rotationIcon = ivRotation
            }
        }

        // Only the freshly inflated views lack listeners and labels. Later switches reuse the ones
        // already set on each header.
        if (needsInflate) {
            setupClickListeners()
            updateContentDescriptions(isLandscape = true)
        }
    }

    /**
     * Observers fire only when a value changes, so the views that just became current would
     * otherwise keep stale values. Null values are skipped. The logo and recommend views are not
     * refreshed because they are never swapped.
     */
    private fun refreshHeaderState() {
        liveViewModel.getTitleTextLive().value?.let(::setTitleText)
        liveViewModel.getRotationVisibleLive().value?.let(::setRotationVisible)
        liveViewModel.getBackShortClipVisibleLive().value?.let(::setBackShortClipVisible)
        liveViewModel.getControlsDisabledLive().value?.let(::setControlsClickable)
        liveViewModel.getTitleSelectedLive().value?.let(::setTitleSelected)
        productViewModel.getSheetVisibleLive().value?.let(::setMoreVisible)
    }

    companion object {
        /**
         * Passed to ChatView as its tag.
         */
        private val TAG = LiveViewerHeaderController::class.java.simpleName
    }
}
