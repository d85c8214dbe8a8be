/*
 * Turns the short clip results held by a shared ReplayProductViewModel into product list rows and
 * decides whether the bottom product area is shown. Results pass through a deduplicating mediator
 * and are then mapped to banner, external or plain product rows, depending on the external-product
 * config flag. Row clicks, URL changes and direct calls all go through showProductDetailWebView.
 * That method picks a toast, the service app web view or a modal web view. Visibility is
 * recomputed whenever clip status, toggle state, the raw result or readiness changes, and
 * onReadyChanged forces it off when not ready.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.shortclip.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map

import app.replay.view.ReplayProductViewModel

import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkConfigsManager
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkUiConfigsManager
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerProductInfo
import com.navercorp.android.selective.livecommerceviewer.data.common.model.ToastMessage
import com.navercorp.android.selective.livecommerceviewer.tools.LayerLogger
import com.navercorp.android.selective.livecommerceviewer.tools.extension.dpToPx
import com.navercorp.android.selective.livecommerceviewer.tools.extension.isNullOrZero
import com.navercorp.android.selective.livecommerceviewer.tools.extension.isTrue
import com.navercorp.android.selective.livecommerceviewer.tools.extension.orFalse
import com.navercorp.android.selective.livecommerceviewer.tools.preference.CalreDexViewerPreference
import com.navercorp.android.selective.livecommerceviewer.tools.utils.ResourceUtils
import com.navercorp.android.selective.livecommerceviewer.ui.common.modalwebview.ModalWebViewRequestInfo
import com.navercorp.android.selective.livecommerceviewer.ui.common.modalwebview.ModalWebViewType
import com.navercorp.android.selective.livecommerceviewer.ui.common.modalwebview.WebModalHeaderType
import com.navercorp.android.selective.livecommerceviewer.ui.common.product.ExternalProductBannerItem
import com.navercorp.android.selective.livecommerceviewer.ui.common.product.ExternalProductItem
import com.navercorp.android.selective.livecommerceviewer.ui.common.product.ProductUiEventListener
import com.navercorp.android.selective.livecommerceviewer.ui.common.product.ProductViewHolder
import com.navercorp.android.selective.livecommerceviewer.ui.common.recyclerview.RecyclerItem
import com.navercorp.android.selective.livecommerceviewer.ui.common.tooltip.TooltipPointOffset
import com.navercorp.android.selective.livecommerceviewer.ui.common.tooltip.TooltipPosition

import live.product.shortform.ProductDetail

import shortclip.ClipStatus
import shortclip.ShortClipResult

import analytics.AnalyticsEvent

import logging.DebugLogger
import logging.Logger

import resources.ChatStrings

internal class ShortClipViewModel constructor(
    private val dataStore: ReplayProductViewModel,
) : ShortClipBaseViewModel() {

    /**
     * Raw, undeduplicated result; header titles and availability are read from it, so they reflect
     * every emission.
     */
    val shortClipResult = dataStore.shortClipResult

    private val clipStatus = dataStore.clipStatus
    private val toggleState = dataStore.toggleState
    /**
     * Built from shortClipResult, which is declared above, so it is initialised first; the
     * extension uses isSameResult to drop repeats.
     */
    private val dedupedResult = shortClipResult.createDedupedResult()

    val bannerToggle = getShoppingViewModel().bannerToggle

    /**
     * The flag is read again on each emission. With it on, a result holding one lounge product and
     * one plain product gives [ExternalProductBannerItem, ExternalProductItem]. A null result or
     * null list gives an empty list.
     */
    val productItems: LiveData<List<RecyclerItem<*>>> = dedupedResult.map { result ->
        if (ShoppingLiveViewerSdkConfigsManager.isSolutionExternalProductExpose()) {
            result?.externalProducts?.map { product ->
                if (product.isLounge) {
                    // Lounge rows get a direct click lambda instead of productListener, but both
                    // end in handleProductItemClick.
                    ExternalProductBannerItem(
                        productInfo = CalreDexViewerProductInfo(
                            productItemDisplay = product,
                            zaltaNiaStatus = result.zaltaNiaStatus,
                            viewerType = requestInfo.viewerType,
                            null,
                            false
                        )
                    ) {
                        handleProductItemClick(product)
                    }
                } else {
                    ExternalProductItem(
                        productInfo = CalreDexViewerProductInfo(
                            productItemDisplay = product,
                            zaltaNiaStatus = result.zaltaNiaStatus,
                            viewerType = requestInfo.viewerType,
                            null,
                            false
                        ),
                        uiEventListener = productListener
                    )
                }
            } ?: arrayListOf()
        } else {
            // With the flag off, only products is used and externalProducts is ignored.
            result?.products?.map {
                ProductViewHolder(
                    productInfo = CalreDexViewerProductInfo(
                        productItemDisplay = it,
                        zaltaNiaStatus = result.zaltaNiaStatus,
                        viewerType = requestInfo.viewerType,
                        null,
                        false
                    ),
                    eventListener = productListener
                )
            } ?: arrayListOf()
        }
    }

    private val selectedIndex = MutableLiveData<Int?>()
    val selectedIndexData: LiveData<Int?> = selectedIndex

    /**
     * While true, updateSelectedIndex drops every index update.
     */
    var productClickPending : Boolean = false

    /**
     * Lazy, so the listener object is created only when the first non-lounge row is built. Both
     * callbacks open the same detail flow, and an image click unwraps productItemDisplay first.
     */
    private val productListener : com.navercorp.android.selective.livecommerceviewer.ui.common.product.ProductUiEventListener by lazy{
        object : ProductUiEventListener {
            override fun onProductClick(productItemDisplay: ProductDetail) {
                handleProductItemClick(productItemDisplay)
            }

            override fun onProductImageClick(productInfo: CalreDexViewerProductInfo) {
                handleProductItemClick(productInfo.productItemDisplay)
            }
        }
    }

    /**
     * Runs after the property initialisers above it, so bindView and the visibility observers see
     * dedupedResult and productItems already set.
     */
    init {
        bindView()
        observeBottomProductVisibility()
    }

    override val dataSource: ReplayProductViewModel get() = dataStore

    fun getShoppingViewModel(): ReplayProductViewModel = dataStore

    /**
     * Two nulls count as the same. A new result with the same status, the same list under the
     * current flag and the same clipId, but a changed headerTitle or isAvailable, counts as the
     * same and is not forwarded.
     */
    private fun isSameResult(former: ShortClipResult?, latter: ShortClipResult?): Boolean {
        return (former?.zaltaNiaStatus == latter?.zaltaNiaStatus
                && (if (ShoppingLiveViewerSdkConfigsManager.isSolutionExternalProductExpose()) former?.externalProducts == latter?.externalProducts
        else former?.products == latter?.products)
                && former?.clipId == latter?.clipId
                )
    }

    /**
     *  이전 결과와 다른 경우에만 값을 전달함.
     */
    private fun LiveData<ShortClipResult?>.createDedupedResult(): LiveData<ShortClipResult?> {
        val mediator = MediatorLiveData<ShortClipResult?>()
        // Starts as null, so an initial null emission is dropped and the first non-null result
        // always passes.
        var oldItem: ShortClipResult? = null

        mediator.addSource(this) { newItem ->
            if (!isSameResult(newItem, oldItem)) {
                oldItem = newItem
                mediator.value = newItem
            }
        }

        return mediator
    }

    private fun observeBottomProductVisibility() {
        // Sources are added only when bannerToggle is a MediatorLiveData; otherwise nothing here
        // observes changes. Each listener runs only while bannerToggle has an active observer.
        dataStore.bannerToggle.apply {
            when (this) {
                is MediatorLiveData<*> -> {
                    addSource(clipStatus) {
                        getShoppingViewModel().setBottomProductVisible(computeBottomProductVisible())
                    }

                    addSource(toggleState) {
                        getShoppingViewModel().setBottomProductVisible(computeBottomProductVisible())
                    }

                    // Uses the raw result, so changes that deduplication would skip still trigger
                    // a recompute.
                    addSource(dataStore.shortClipResult) {
                        getShoppingViewModel().setBottomProductVisible(computeBottomProductVisible())
                    }

                    addSource(getShoppingViewModel().readyLive) {
                        getShoppingViewModel().setBottomProductVisible(computeBottomProductVisible())
                    }
                }

                else -> Unit
            }
        }
    }

    private fun currentClipStatus(): ClipStatus? {
        return getShoppingViewModel().clipStatus.value
    }

    /**
     * All four conditions must hold. For example, with banner layout allowed, toggle on and ready
     * true, a result with isEmpty true and count 0 still gives false.
     */
    private fun computeBottomProductVisible(): Boolean {
        val clipStatusValue = currentClipStatus()
        
        // Counts as having content when the result reports itself not empty or its count is neither
        // null nor zero; a null result gives false for both checks, so the bottom product area
        // stays hidden until a result arrives.
        val hasBannerOrProducts = dataStore.shortClipResult.value?.isEmpty == false
            || !dataStore.shortClipResult.value?.count.isNullOrZero()
        val shouldShow = clipStatusValue?.isShowLayoutBanner == true
            && toggleState.value.isTrue()
            && getShoppingViewModel().readyLive.value == true
            && hasBannerOrProducts
        
        // The clip status is read a second time for the log. The label "isPageSelected" shows the
        // readyLive value.
        DebugLogger.d(
            TAG,
            "initShowBottomProduct > isVisible = $shouldShow, " +
                "shortClipStatusValue?.isShowLayoutBanner() = ${currentClipStatus()?.isShowLayoutBanner == true}, " +
                "isToggle.value = ${toggleState.value.isTrue()}, " +
                "dataStore.isPageSelected.value = ${dataStore.readyLive.value == true}, " +
                "hasBannerOrProducts = $hasBannerOrProducts "
        )
        return shouldShow
    }

    /**
     * Stops without opening anything when requireLoginForProductDetail returns true. The service
     * app gets the URL only when both config flags are on, followed by postClear. In every other
     * case a modal web view opens.
     */
    private fun showProductDetailInExternalView(url: String?) {
        if (requireLoginForProductDetail()) return

        val useServiceAppWebViewForProductDetail =
            ShoppingLiveViewerSdkConfigsManager.useServiceAppWebViewForProductDetail()

        if (useServiceAppWebViewForProductDetail && ShoppingLiveViewerSdkConfigsManager.isSolutionExternalProductExpose()) {
            ShoppingLiveViewerSdkUiConfigsManager.onServiceAppWebViewOpenRequested(url.orEmpty())
            postClear()
        } else {
            openModalWebView(url)
        }
    }

    /**
     * Header titles come from the raw result and may be null; a null URL becomes an empty string.
     */
    private fun openModalWebView(url: String?) {
        showWebView(
            ModalWebViewRequestInfo(
                viewType = ModalWebViewType.ExpandedViewType,
                headerType = WebModalHeaderType.createHeader(
                    shortClipResult.value?.headerTitle,
                    shortClipResult.value?.headerSubtitle
                ),
                url = url.orEmpty()
            )
        )
    }

    private fun showProductDetailWebView(url: String?) {

        // A null or blank URL shows a default toast, logs an error and opens nothing. Callers that
        // post an event afterwards still do so.
        if (url.isNullOrBlank()) {
            applyCommand(ToastMessage.create())
            Logger.error(TAG, "showProductDetailWebView(): url = $url")
            return
        }

        if (ShoppingLiveViewerSdkConfigsManager.isExternalViewer()) {
            showProductDetailInExternalView(url)
        } else {
            openProductDetailWebView(url)
        }
    }

    /**
     * Always marks the external item as clicked, unlike openProductUrl, which sets the mark from
     * the flag. postEvent runs even when the link was blank and nothing opened.
     */
    private fun handleProductItemClick(productDetail: ProductDetail) {
        CalreDexViewerPreference.setExternalProductItemClicked(true)
        val url = productDetail.getProductLink(requestInfo)
        showProductDetailWebView(url)
        postEvent()
    }

    /**
     * Tooltip sits above its anchor at the start point, shifted by a fixed 41 dp converted to
     * pixels.
     */
    fun getTooltipPosition(): TooltipPosition {
        return TooltipPosition.TopTooltipPosition(
            pointOffset = TooltipPointOffset.START,
            offset = 41.dpToPx()
        )
    }

    /**
     * A null clip status counts as inactive, so the index is kept unchanged.
     */
    fun updateSelectedIndex(index: Int) {
        if (!productClickPending && currentClipStatus()?.isActive == true) {
            selectedIndex.value = index
        }
    }

    /**
     * The clicked preference is true only when external product exposure is on; otherwise it is
     * reset to false.
     */
    fun openProductUrl(url: String) {
        if (ShoppingLiveViewerSdkConfigsManager.isSolutionExternalProductExpose()) {
            CalreDexViewerPreference.setExternalProductItemClicked(true)
        } else {
            CalreDexViewerPreference.setExternalProductItemClicked(false)
        }
        showProductDetailWebView(url)
    }

    /**
     * postEvent runs first in every case. The cart web view and analytics event happen only for an
     * external viewer or a logged-out user, so a logged-in in-app viewer gets just the log and the
     * event.
     */
    fun onClickProductCart() {
        Logger.info(
            TAG,
            "TAG > onClickProductCart : cartUrl=${ShoppingLiveViewerSdkConfigsManager.getCartUrl()}" +
                    ", ShoppingLiveViewerSdkConfigsManager.isExternalViewer()=${ShoppingLiveViewerSdkConfigsManager.isExternalViewer()}"
        )
        postEvent()
        if (ShoppingLiveViewerSdkConfigsManager.isExternalViewer() || !isLoggedIn) {
            LayerLogger.sendEvent(AnalyticsEvent.LIVE_SHORT_CLIP_CART)
            val url = ShoppingLiveViewerSdkConfigsManager.getCartUrl()
            showWebView(
                ModalWebViewRequestInfo(
                    viewType = ModalWebViewType.ExpandedViewType,
                    headerType = WebModalHeaderType.createHeader(url),
                    url = url
                )
            )
        }
    }

    /**
     * Only the not-ready case is forced here. Becoming ready shows nothing directly; the readyLive
     * source recomputes visibility instead.
     */
    override fun onReadyChanged(isReady: Boolean) {
        super.onReadyChanged(isReady)
        if (!isReady) {
            getShoppingViewModel().setBottomProductVisible(false)
        }
    }

    /**
     * Same path as a product click but without setting the clicked preference.
     */
    fun onProductDetailUrlChanged(url: String?) {
        showProductDetailWebView(url)
        postEvent()
    }

    private fun openProductDetailWebView(url: String?) {
        openModalWebView(url)
    }

    fun getPlaceholderText(): CharSequence = ResourceUtils.getString(ChatStrings.StringResIds.placeholder)

    fun showProductDetail(url: String?) {
        showProductDetailWebView(url)
    }

    fun isShortClipAvailable(): Boolean {
        // False while no result has arrived yet or its availability is null. The raw result is
        // read, as the deduplicated one skips a change of availability alone.
        return shortClipResult.value?.isAvailable.orFalse()
    }


    companion object {
        /**
         * Class simple name used as the log tag by every log call here.
         */
        private val TAG = ShortClipViewModel::class.java.simpleName
    }
}
