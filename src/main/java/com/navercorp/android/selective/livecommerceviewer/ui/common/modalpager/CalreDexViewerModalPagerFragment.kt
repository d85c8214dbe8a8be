/*
 * Shows a modal with a tab strip over a ViewPager2 whose pages are a product tab and an optional
 * coupon tab. newInstance packs the arguments, and onCreate reads them back. When the view is
 * created, the fragment fetches view models scoped to the nearest CalreDexViewerBaseFragment
 * ancestor, builds the tab list and adapter, links the tabs to the pager and listens for close
 * signals. Every close call shown goes through modalParentFragment, which the host supplies via
 * setModalParentFragment; while that is null, closing does nothing. The binding exists only
 * between onCreateView and onDestroyView.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common.modalpager

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkConfigsManager
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkUiConfigsManager
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerRequestInfo
import com.navercorp.android.selective.livecommerceviewer.tools.EventObserver
import com.navercorp.android.selective.livecommerceviewer.tools.LiveViewerType
import com.navercorp.android.selective.livecommerceviewer.tools.extension.findParentFragment
import com.navercorp.android.selective.livecommerceviewer.tools.extension.getDimens
import com.navercorp.android.selective.livecommerceviewer.tools.extension.isLandscape
import com.navercorp.android.selective.livecommerceviewer.tools.extension.isTrue
import com.navercorp.android.selective.livecommerceviewer.tools.extension.observeLiveData
import com.navercorp.android.selective.livecommerceviewer.tools.extension.getStringRes
import com.navercorp.android.selective.livecommerceviewer.tools.extension.setMargins
import com.navercorp.android.selective.livecommerceviewer.tools.extension.setVisible
import com.navercorp.android.selective.livecommerceviewer.tools.extension.setTextColorRes
import com.navercorp.android.selective.livecommerceviewer.tools.utils.AccessibilityRole
import com.navercorp.android.selective.livecommerceviewer.tools.utils.setAccessibility
import com.navercorp.android.selective.livecommerceviewer.ui.common.base.CalreDexViewerBaseFragment
import com.navercorp.android.selective.livecommerceviewer.ui.common.modalwebview.ModalWebViewContainer
import com.navercorp.android.selective.livecommerceviewer.ui.common.modalwebview.ModalWebViewHost
import com.navercorp.android.selective.livecommerceviewer.ui.live.viewmodel.LiveViewerViewModel
import com.navercorp.android.selective.livecommerceviewer.ui.live.viewmodel.CalreDexViewerLiveViewModel
import com.navercorp.android.selective.livecommerceviewer.ui.replay.viewmodel.CalreDexViewerReplayProductViewModel
import logging.Logger
import r4.R
import y5.ModalPagerBinding

/**
 * Implements ModalWebViewContainer so a host can reach this fragment, its root view, and hand in
 * the ModalWebViewHost that performs the close.
 */
internal class CalreDexViewerModalPagerFragment : Fragment(), ModalWebViewContainer {

    /**
     * Set in onCreateView and cleared in onDestroyView; reading binding outside that window throws
     * a NullPointerException from the !! in the getter.
     */
    private var _binding: ModalPagerBinding? = null
    private val binding: ModalPagerBinding
        get() = _binding!!

    /**
     * These three fields keep their defaults when the arguments lack the matching key.
     */
    private var viewerRequestInfo: CalreDexViewerRequestInfo? = null
    private var tabForShow = CalreDexViewerModalPagerTab.PRODUCT
    private var enableCouponTab = false

    /**
     * Stays null until the host calls setModalParentFragment; it is also passed to the adapter
     * built in initViews.
     */
    private var modalParentFragment: ModalWebViewHost? = null

    /**
     * Filled only for live requests; onDestroy releases it.
     */
    private var liveViewModel: CalreDexViewerLiveViewModel? = null
    /**
     * Holds the live or replay view model picked by viewer type, or null when there is no
     * base-fragment ancestor or the type matches neither case.
     */
    private var modalPagerProductViewModel: ModalPagerViewModel? = null

    /**
     * Goes through binding, so it is only usable while the view exists.
     */
    private val viewContext: Context get() = binding.root.context

    companion object {
        /**
         * Stores everything in the arguments bundle so the values outlive fragment recreation; the
         * request-info key is a bare string literal that must match the one read in onCreate.
         */
        fun newInstance(
            viewerRequestInfo: CalreDexViewerRequestInfo,
            tabForShow: CalreDexViewerModalPagerTab,
            enableCouponTab: Boolean
        ): CalreDexViewerModalPagerFragment {
            return CalreDexViewerModalPagerFragment().apply {
                arguments = bundleOf(
                    TAB_FOR_SHOW_KEY to tabForShow,
                    ENABLE_COUPON_TAB_KEY to enableCouponTab,
                    "liveViewerRequestInfo" to viewerRequestInfo,
                )
            }
        }

        private const val TAB_FOR_SHOW_KEY = "tabForShow"
        private const val ENABLE_COUPON_TAB_KEY = "enableCouponTab"

        private val CLASS_TAG: String = CalreDexViewerModalPagerFragment::class.java.simpleName
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing bundle or key gives false.
        enableCouponTab = arguments?.getBoolean(ENABLE_COUPON_TAB_KEY) ?: false
        // API 33 and above use the typed getParcelable overload; older versions fall back to the
        // deprecated untyped call.
        viewerRequestInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arguments?.getParcelable(
                "liveViewerRequestInfo",
                CalreDexViewerRequestInfo::class.java
            )
        } else {
            @Suppress("DEPRECATION")
            arguments?.getParcelable("liveViewerRequestInfo")
        }
        // Falls back to PRODUCT when the key is absent or the bundle is null.
        tabForShow = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arguments?.getParcelable(
                TAB_FOR_SHOW_KEY,
                CalreDexViewerModalPagerTab::class.java
            )
        } else {
            @Suppress("DEPRECATION")
            arguments?.getParcelable(TAB_FOR_SHOW_KEY)
        } ?: CalreDexViewerModalPagerTab.PRODUCT
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // attachToParent is false because the fragment manager adds the returned view itself.
        _binding = ModalPagerBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * The live view model comes from the parent fragment's store, so release acts on the instance
     * that fragment shares.
     */
    override fun onDestroy() {
        liveViewModel?.release()
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    /**
     * Order matters: view models must exist before initViews checks isModalPagerAvailable and
     * before observeViewModelEvents, which does nothing while the view model is null.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initViewModels()
        initViews()
        initAccessibilityLabels()
        observeViewModelEvents()
    }

    private fun initViewModels() {
        // Without a CalreDexViewerBaseFragment ancestor, both view models stay null.
        val parentFragment = findParentFragment<CalreDexViewerBaseFragment>(this)
        if (parentFragment != null) {
            if (viewerRequestInfo?.isLive.isTrue()) {
                liveViewModel = ViewModelProvider(parentFragment).get(CalreDexViewerLiveViewModel::class.java)
            }
            modalPagerProductViewModel = findViewModelForViewerType(
                viewerType = viewerRequestInfo?.viewerType,
                fragment = this
            )
        }
    }

    private fun initAccessibilityLabels() = with(binding) {
        cartButton.contentDescription = cartButton.getStringRes(R.string.cartDescription)
        cartButton.setAccessibility(
            role = AccessibilityRole.BUTTON,
            hintId = R.string.cartLabel
        )
        ivClose.setAccessibility(
            role = AccessibilityRole.BUTTON,
            hintId = R.string.closeLabel
        )
    }

    /**
     * Maps LIVE to LiveViewerViewModel and REPLAY to the replay product view model, both taken
     * from the parent's store; any other value, including null, yields null.
     */
    private fun findViewModelForViewerType(
        viewerType: LiveViewerType?,
        fragment: Fragment,
    ): ModalPagerViewModel? {
        val parentFragment = findParentFragment<CalreDexViewerBaseFragment>(fragment) ?: return null
        return when (viewerType) {
            LiveViewerType.LIVE -> ViewModelProvider(parentFragment)[LiveViewerViewModel::class.java]
            LiveViewerType.REPLAY -> ViewModelProvider(parentFragment)[CalreDexViewerReplayProductViewModel::class.java]
            else -> null
        }
    }

    /**
     * The top bar gets start and end margins and the pager only a start margin; the close icon is
     * visible only in landscape.
     */
    private fun applyLayoutInsets() = with(binding) {
        val startMargin = viewContext.getDimens(R.dimen.startMargin)
        val endMargin = viewContext.getDimens(R.dimen.endMargin)
        layoutTop.setMargins(
            start = startMargin,
            end = endMargin,
        )
        viewPager.setMargins(
            start = startMargin,
        )
        ivClose.setVisible(viewContext.isLandscape())
    }

    /**
     * Returns null without observing when there is no view model. Both observers are bound to
     * viewLifecycleOwner, so they end with the view. A blind live status or a one-shot close event
     * closes the modal.
     */
    private fun observeViewModelEvents(): Unit? = modalPagerProductViewModel?.run {
        observeLiveData(getLiveStatusLiveData(), viewLifecycleOwner) { state ->
            if (state.isBlind) {
                closeModalWebView()
            }
        }
        getModalPagerCloseEvent().observe(viewLifecycleOwner, EventObserver {
            closeModalWebView()
        })
    }

    /**
     * Runs only when request info exists. Inside run, `this` is the request info, so the fragment
     * is referenced as this@CalreDexViewerModalPagerFragment.
     */
    private fun initViews(): Unit? = viewerRequestInfo?.run {
        Logger.debug(
            CLASS_TAG,
            "$CLASS_TAG > initViews > tabForShow:$tabForShow enableCouponTab:$enableCouponTab > ${toLogString()}"
        )
        applyLayoutInsets()

        // Example: with the pager available and the coupon tab enabled, the list is [PRODUCT,
        // COUPON]; with the pager unavailable, it is just [COUPON].
        val items = mutableListOf<CalreDexViewerModalPagerTab>().apply {
            if (modalPagerProductViewModel?.isModalPagerAvailable() == true) {
                add(CalreDexViewerModalPagerTab.PRODUCT)
            }
            if (enableCouponTab) {
                add(CalreDexViewerModalPagerTab.COUPON)
            }
        }
        Logger.debug(
            CLASS_TAG,
            "$CLASS_TAG > initViews > tabForShow:$tabForShow enableCouponTab:$enableCouponTab > ${toLogString()}"
        )

        binding.viewPager.adapter = ModalPagerAdapter(
            fragment = this@CalreDexViewerModalPagerFragment,
            viewerRequestInfo = this,
            items = items,
            modalWebViewHost = modalParentFragment
        )
        Logger.debug(
            CLASS_TAG,
            "$CLASS_TAG > initViews > tabForShow:$tabForShow enableCouponTab:$enableCouponTab > ${toLogString()}"
        )

        binding.viewPager.adapter = ModalPagerAdapter(
            fragment = this@CalreDexViewerModalPagerFragment,
            viewerRequestInfo = this,
            items = items,
            modalWebViewHost = modalParentFragment
        )
        // Swiping is off, so pages change only through tab taps forwarded by the mediator.
        binding.viewPager.isUserInputEnabled = false
        // The page index comes from the enum ordinal of tabForShow, and the jump happens without
        // animation.
        binding.viewPager.setCurrentItem(tabForShow.ordinal, false)

        // Selected tabs get selectedColor and unselected tabs get unselectedColor; reselecting
        // changes nothing.
        binding.tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                updateSelectedTabStyle(tab)
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                Logger.debug(
                    CLASS_TAG,
                    "$CLASS_TAG > onTabUnselected > tab.text:${tab?.text} > ${toLogString()}"
                )
                setTabTextColor(tab, R.color.unselectedColor)
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }
        })

        // Creates one tab per adapter item, sets the custom layout first so setTabTitle can find
        // its title view, and must run after the adapter is assigned.
        TabLayoutMediator(binding.tabLayout, binding.viewPager) { tab, position ->
            tab.setCustomView(R.layout.modal_web_view_tab_item)
            setTabTitle(tab, position)
        }.attach()

        // Visibility follows the UI config flag.
        binding.cartButton.setVisible(ShoppingLiveViewerSdkUiConfigsManager.isCartShow())
        // The cart's page opens (after the login check) with the configured cart URL.
        binding.cartButton.setOnClickListener {
            modalPagerProductViewModel?.onClickProductCart(ShoppingLiveViewerSdkConfigsManager.getCartUrl())
        }

        binding.ivClose.setOnClickListener {
            closeModalWebView()
        }
    }

    /**
     * A null tab is ignored.
     */
    private fun updateSelectedTabStyle(tab: TabLayout.Tab?) {
        tab ?: return
        Logger.debug(
            CLASS_TAG,
            "$CLASS_TAG > onTabSelected > tab.text:${tab.text} > ${viewerRequestInfo?.toLogString()}"
        )
        setTabTextColor(tab, R.color.selectedColor)
    }

    /**
     * Reads the title from the adapter by position; it returns quietly if the custom view has no
     * tabTitle, and a non-ModalPagerAdapter adapter leaves the text null.
     */
    private fun setTabTitle(tab: TabLayout.Tab, position: Int) {
        val title = tab.customView?.findViewById<TextView>(R.id.tabTitle) ?: return
        val adapter = binding.viewPager.adapter as? ModalPagerAdapter
        title.text = adapter?.titleFor(position)
    }

    /**
     * Does nothing when the tab, its custom view or its tabTitle view is missing.
     */
    private fun setTabTextColor(tab: TabLayout.Tab?, @ColorRes colorRes: Int) {
        val textView = tab?.customView?.findViewById<TextView>(R.id.tabTitle) ?: return
        textView.setTextColorRes(colorRes)
    }

    /**
     * Does nothing while no host has been set.
     */
    private fun closeModalWebView() {
        modalParentFragment?.close()
    }

    /**
     * Returns the root of the current binding, so it is only valid while the view exists.
     */
    override fun getModalContentView(): View = binding.root

    override fun getFragment(): Fragment = this

    /**
     * The host calls this to receive close requests; the adapter only sees the host if this runs
     * before initViews.
     */
    override fun setModalParentFragment(modalParentFragment: ModalWebViewHost?) {
        this.modalParentFragment = modalParentFragment
    }
}
