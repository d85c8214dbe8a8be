/*
 * Keeps the replay viewer's product list in step with video playback. Player callbacks for
 * progress, seek and play start pick the product set created at or before the current playback
 * second, and ask the replay-products API for more sets as playback nears the last loaded second
 * or after a seek. The chosen set is copied into a live info LiveData, which is mapped into
 * recycler items: external product items or regular product items, depending on SDK config. A
 * mediator LiveData turns broadcast state, clear mode, mute and enabled flags into product
 * visibility, while click handlers open detail or cart web views or seek to an indexed product.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.replay.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.distinctUntilChanged
import androidx.lifecycle.map

import com.naver.prismplayer.player.PlayerListener
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkConfigsManager
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkUiConfigsManager
import com.navercorp.android.selective.livecommerceviewer.data.common.model.BroadcastState
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerProductInfo
import com.navercorp.android.selective.livecommerceviewer.data.common.model.ToastMessage
import com.navercorp.android.selective.livecommerceviewer.tools.ClickLogger
import com.navercorp.android.selective.livecommerceviewer.tools.SingleEvent as Event
import com.navercorp.android.selective.livecommerceviewer.tools.extension.isNullOrFalse
import com.navercorp.android.selective.livecommerceviewer.tools.extension.isTrue
import com.navercorp.android.selective.livecommerceviewer.tools.extension.requestApi
import com.navercorp.android.selective.livecommerceviewer.tools.extension.millisToSeconds
import com.navercorp.android.selective.livecommerceviewer.tools.extension.secondsToMillis
import com.navercorp.android.selective.livecommerceviewer.tools.networkcallback.NetworkCallbackHelper
import com.navercorp.android.selective.livecommerceviewer.ui.common.modalpager.ModalPagerViewModel
import com.navercorp.android.selective.livecommerceviewer.ui.common.modalwebview.ModalWebViewRequestInfo
import com.navercorp.android.selective.livecommerceviewer.ui.common.modalwebview.ModalWebViewType
import com.navercorp.android.selective.livecommerceviewer.ui.common.modalwebview.WebModalHeaderType
import com.navercorp.android.selective.livecommerceviewer.ui.common.product.ExternalProductBannerItem
import com.navercorp.android.selective.livecommerceviewer.ui.common.product.ExternalProductItem
import com.navercorp.android.selective.livecommerceviewer.ui.common.product.ProductViewHolder as ProductItem
import com.navercorp.android.selective.livecommerceviewer.ui.common.product.ProductUiEventListener
import com.navercorp.android.selective.livecommerceviewer.ui.common.recyclerview.RecyclerItem
import com.navercorp.android.selective.livecommerceviewer.ui.live.viewmodel.distinctLiveData
import com.navercorp.android.selective.livecommerceviewer.tools.preference.CalreDexViewerPreference

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job

import live.product.shortform.ProductDetail as ProductItemDisplay
import externalproduct.CalreDexProductResult
import fenviria.viewer.liveinfo.LiveInfoResult
import error.RetrofitError
import app.live.viewer.DataStore
import app.live.replay.CalreDexReplayExtraResult
import app.replay.model.ReplayProductResult as ReplayProductListResult
import app.replay.model.ReplayProductListResult as ReplayProductResult
import analytics.AnalyticsEvent
import logging.DebugLogger
import logging.Logger

/**
 * Serves as the modal pager's view model and as a player listener. It relies on base-class state
 * such as liveId, liveInfo, productLiveData, requestInfo and the event LiveData.
 */
internal class CalreDexViewerReplayProductViewModel(
    override val dataStore: DataStore
) : CalreDexViewerReplayBaseViewModel(), ModalPagerViewModel, PlayerListener {

    /**
     * Cursor sent as `next` on paging requests. While it is null, needBlockRequest stops paging
     * until a seek supplies a position instead.
     */
    private var nextProductsCursor: Long? = null
    /**
     * Product sets from the latest response or replay extra. Each response replaces this list
     * rather than appending to it.
     */
    private var replayProducts: List<ReplayProductResult>? = null
    /**
     * Second of the last loaded product item. A value of 0 means unknown and turns off next-page
     * requests in requestNextProductsIfNeeded.
     */
    private var replayLastProductsItemSecond: Long = 0L
    /**
     * Tells the first onPlayStarted apart from a restart. It is reset when the page is deselected.
     */
    private var hasPlayStarted = false
    /**
     * Once true, no product tip is offered and no item is flagged as the first exposed-index
     * product. This class only ever resets it to false, in onReadyChanged.
     */
    var vodProductTipShownOnce = false
    /**
     * In-flight products request. Its isActive state is what isRequestingReplayProducts reports,
     * so keeping it lets seeks and onCleared cancel it.
     */
    private var requestReplayProductsJob: Job? = null
    /**
     * True after each reset of paging state until the first progress tick that gets past the
     * guards in onProgress.
     */
    private var isFirstProgress = true

    /**
     * Adapter index at which the view should show the product tip. It is posted only when
     * canShowProductTip allows it.
     */
    private val _productTipIndex = MutableLiveData<Int>()
    val productTipIndex: LiveData<Int> = _productTipIndex

    /**
     * Seek target in milliseconds, posted when an item with an exposed index time is tapped.
     */
    private val _seekPosition = MutableLiveData<Long>()
    val seekPosition: LiveData<Long> = _seekPosition

    /**
     * Fed by four sources in initProductVisibleObservers. It is exposed through
     * distinctUntilChanged, so observers are notified only when the Boolean actually flips.
     */
    private val _isReplayProductVisible = MediatorLiveData<Boolean>()
    val isReplayProductVisible: LiveData<Boolean> = _isReplayProductVisible.distinctUntilChanged()

    /**
     * Holds the base live info overlaid with the product set matched to playback. Writes go
     * through setLiveInfo and reach productItems through shownLiveInfo.
     */
    private val _liveInfo = MutableLiveData<LiveInfoResult?>()
    val shownLiveInfo: LiveData<LiveInfoResult?> = distinctLiveData(_liveInfo)

    private val _optionAddProductKey = MutableLiveData<String>()
    val optionAddProductKey: LiveData<String> = _optionAddProductKey

    /**
     * Built by a property initializer, so it must stay declared after shownLiveInfo. Kotlin runs
     * initializers in source order, and shownLiveInfo would otherwise still be null here.
     */
    val productItems: LiveData<List<RecyclerItem<*>>> = createProductItems()

    /**
     * Lazy, so the anonymous listener is created when the first item is built. It sends the three
     * item UI events back into this view model.
     */
    private val productUiEventListener: ProductUiEventListener by lazy {
        object : ProductUiEventListener {
            override fun onProductClick(productItemDisplay: ProductItemDisplay) {
                onProductItemClicked(productItemDisplay)
            }

            /**
             * Logs the option-add click, then publishes the product key so the view can open the
             * option sheet for it.
             */
            override fun onProductDetailClick(product: CalreDexProductResult) {
                ClickLogger.logClick(AnalyticsEvent.LIVE_LIVE_REPLAY_OPTION_ADD)
                setOptionAddProductKey(product.productKey)
            }

            /**
             * Qualified with the outer class so the call reaches this view model's
             * onProductInfoClicked, which may either seek or open the detail page.
             */
            override fun onProductImageClick(productInfo: CalreDexViewerProductInfo) {
                this@CalreDexViewerReplayProductViewModel.onProductInfoClicked(productInfo)
            }
        }
    }

    /**
     * Runs after the property initializers above it, so the mediator and productItems already
     * exist when sources are added.
     */
    init {
        bindView()
        initProductVisibleObservers()
    }

    // Requests the next page once playback comes within a few seconds of the last loaded product time.
    private fun requestNextProductsIfNeeded(position: Long) {
        // For example, with replayLastProductsItemSecond at 120 and the 5-second offset, the next
        // page is requested from second 115 onward. While in that range every progress tick tries
        // again, and needBlockRequest stops the repeats while a request is active or the cursor is
        // null.
        val currentSecond = position.millisToSeconds()
        val lastSecond = replayLastProductsItemSecond
        if (lastSecond != 0L && currentSecond >= lastSecond - REQUEST_NEXT_PRODUCTS_OFFSET_SECOND) {
            requestReplayProducts(false, nextProductsCursor)
        } else {
            DebugLogger.log(
                TAG_DEBUG_REPLAY_PRODUCTS,
                "[\uc0c1\ud488\uc694\uccad \uc548\ud568] currentSecond:$currentSecond replayLastProductsItemSecond:$lastSecond"
            )
        }
    }

    /**
     * The job is nulled after cancelling so that isRequestingReplayProducts turns false at once
     * and the next request is not blocked.
     */
    private fun cancelRequestReplayProducts(reason: String) {
        requestReplayProductsJob?.cancel(CancellationException(reason, Exception()))
        requestReplayProductsJob = null
    }

    /**
     * Two callers use this. Paging passes includeBefore false with the stored cursor. Seeking
     * passes includeBefore true with the seek position in milliseconds as `next`.
     */
    private fun requestReplayProducts(includeBefore: Boolean, next: Long?) {
        DebugLogger.log(TAG_DEBUG_REPLAY_PRODUCTS, "[\uc0c1\ud488 \uc694\uccad] includeBefore:$includeBefore next:$next")
        // Returns without any state change when blocked, so existing sets and the cursor stay as
        // they were.
        if (needBlockRequest(next)) {
            DebugLogger.log(
                TAG_DEBUG_REPLAY_PRODUCTS,
                "[\uc0c1\ud488\uc694\uccad \ub9c9\ud798] (replayExtraResult == null):${productLiveData.value == null}" +
                    " (liveId == 0):${liveId == 0L} (next==null):${next == null}" +
                    " \uc774\ubbf8\uc694\uccad\uc911:${isRequestingReplayProducts()}"
            )
            return
        }
        // The returned Job is stored so that a later seek or onCleared can cancel this request.
        requestReplayProductsJob = requestApi(
            {
                // `next` is non-null at this point, because needBlockRequest blocks whenever it is
                // null.
                agreementRepository.getReplayProducts(liveId, includeBefore, next!!, requestInfo.trCode.orEmpty())
            },
            { response: ReplayProductListResult ->
                Logger.info(
                    TAG,
                    "API \uc751\ub2f5(\uc131\uacf5) : v2/broadcast/{id}/replays/products - $TAG" +
                        " > requestReplayProducts() : \n(1) \uc694\uccad\ub370\uc774\ud130 : liveId=$liveId" +
                        ", includeBefore=$includeBefore, next=$next, tr=${requestInfo.trCode}" +
                        " \n(2) \uc751\ub2f5\ub370\uc774\ud130 : response=$response"
                )
                // The success callback swaps in the new page wholesale. Matching in
                // updateCurrentProducts then sees only these sets, and the cursor and last second
                // drive the following page.
                replayProducts = response.list
                nextProductsCursor = response.next
                replayLastProductsItemSecond = response.lastProductsItemSecond
            },
            { error: RetrofitError ->
                Logger.error(
                    TAG,
                    "API \uc751\ub2f5(\uc2e4\ud328) : v2/broadcast/{id}/replays/products - $TAG" +
                        " > requestGroupLiveCount() : \n(1) \uc694\uccad\ub370\uc774\ud130 : liveId=$liveId" +
                        ", includeBefore=$includeBefore, next=$next, tr=${requestInfo.trCode}" +
                        " \n(2) \uc751\ub2f5\uc5d0\ub7ec : errorCode=${error.errorCode}, message=${error.message}",
                    error.throwable
                )
            }
        )
        DebugLogger.log(
            TAG_DEBUG_REPLAY_PRODUCTS,
            "$TAG > requestReplayProducts > ${requestInfo.url} ==> getTr():${requestInfo.trCode}"
        )
    }

    /**
     * Resets paging from the replay extra. A null result clears the sets and cursor and sets the
     * last second to 0, which stops next-page requests until a seek starts a new fetch.
     */
    private fun updateReplayProducts(result: ReplayProductListResult?) {
        replayProducts = result?.list
        nextProductsCursor = result?.next
        replayLastProductsItemSecond = result?.lastProductsItemSecond ?: 0L
        isFirstProgress = true
    }

    /**
     * The checks run in order. A blank URL shows an error toast, a required login stops here, and
     * only then is the host web view or the modal web view chosen.
     */
    private fun showExternalViewerProductDetailWebView(url: String?) {
        if (url.isNullOrBlank()) {
            showToast(ToastMessage.createErrorMessage())
            Logger.warn(TAG, "showExternalViewerProductDetailWebView(): url = $url")
            return
        }
        // When this returns true the flow stops, leaving the login handling to the base class.
        if (requireLoginForProductDetail()) {
            return
        }
        // Both config flags must be set for the URL to go to the service app. postClear follows
        // only that handoff.
        if (ShoppingLiveViewerSdkConfigsManager.useServiceAppWebViewForProductDetail() &&
            ShoppingLiveViewerSdkConfigsManager.isSolutionExternalProductExpose()
        ) {
            ShoppingLiveViewerSdkUiConfigsManager.onServiceAppWebViewOpenRequested(url)
            postClear()
        } else {
            showWebView(
                ModalWebViewRequestInfo(
                    ModalWebViewType.ExpandedViewType,
                    WebModalHeaderType.createHeader(currentLiveInfo()?.title, currentLiveInfo()?.nickname),
                    url
                )
            )
        }
    }

    /**
     * Unlike the external-viewer path, this one has no login check and always opens the in-app
     * modal web view.
     */
    private fun showCalreDexViewerProductDetailWebView(url: String?) {
        if (url.isNullOrBlank()) {
            showToast(ToastMessage.createErrorMessage())
            Logger.warn(TAG, "showCalreDexViewerProductDetailWebView(): url = $url")
            return
        }
        showWebView(
            ModalWebViewRequestInfo(
                ModalWebViewType.ExpandedViewType,
                WebModalHeaderType.createHeader(currentLiveInfo()?.title, currentLiveInfo()?.nickname),
                url
            )
        )
    }

    // Shows the latest replay product set created at or before the current playback second.
    private fun updateCurrentProducts(position: Long) {
        // Nothing is shown until the base live info exists, because each product set is layered
        // onto a copy of it.
        val baseInfo = liveInfo ?: return
        val currentSecond = position.millisToSeconds()
        // lastOrNull takes the final matching entry in list order. For example, with sets created
        // at 0 s, 30 s and 60 s and playback at 45 s, the 30 s set is chosen. Before 0 s nothing
        // matches and the update is skipped.
        val replayProduct = replayProducts?.lastOrNull {
            it.createdAtMilli.millisToSeconds() <= currentSecond
        } ?: return
        // A null product list leaves the current display unchanged. An empty list still goes
        // through and clears the shown products.
        val products = replayProduct.products ?: return
        // Shopping and external products both come from the same set, so the two lists stay
        // consistent for one playback moment.
        val updatedInfo = baseInfo.copy(
            shoppingProducts = replayProduct.products,
            externalProducts = replayProduct.externalProducts
        )
        if (products.isEmpty()) {
            DebugLogger.log(TAG_DEBUG_REPLAY_PRODUCTS, "[\uc0c1\ud488 \uc5c6\uc74c] currentSecond:$currentSecond")
        } else {
            DebugLogger.log(
                TAG_DEBUG_REPLAY_PRODUCTS,
                "[\uc0c1\ud488 \ubcf4\uc5ec\uc90c] currentSecond:$currentSecond createdSecond:${replayProduct.createdAtMilli.millisToSeconds()}" +
                    " size:${products.size} "
            )
        }
        // The new value flows through shownLiveInfo into productItems, which rebuilds the recycler
        // items.
        setLiveInfo(updatedInfo)
        productLiveData.value?.replayProducts?.logAllItemCreatedSeconds()
    }

    /**
     * Inspects only the item type that matches the current config, so banners and items of the
     * other type never count as indexed.
     */
    private fun hasExposedIndexProduct(): Boolean {
        return productItems.value?.any { item ->
            if (ShoppingLiveViewerSdkConfigsManager.isSolutionExternalProductExpose()) {
                (item as? ExternalProductItem)?.productInfo?.replayExposedIndexTimeSec != null
            } else {
                (item as? ProductItem)?.productInfo?.replayExposedIndexTimeSec != null
            }
        } ?: false
    }

    /**
     * Returns null once the tip was shown or in landscape video. No item is then flagged as first,
     * which suppresses the tip.
     */
    private fun getFirstReplayExposedIndexProductKey(products: List<ProductItemDisplay>): String? {
        if (vodProductTipShownOnce || isLandscapeVideo) {
            return null
        }
        return products.firstOrNull { isReplayExposedIndexProduct(it) }?.productKey
    }

    /**
     * Looks up the replay extra's product indices and returns the time of the first index entry
     * that isAvailableFor this key. The result is null when there is no key, no replay extra or no
     * match.
     */
    private fun getReplayExposedIndexTimeSec(productKey: String?): Long? {
        if (productKey.isNullOrEmpty()) {
            return null
        }
        return productLiveData.value?.productIndices
            ?.firstOrNull { it.isAvailableFor(productKey) }
            ?.indexTimeSec
    }

    /**
     * Each source recomputes the full condition, so a change in any one of the four re-evaluates
     * all of them.
     */
    private fun initProductVisibleObservers() {
        _isReplayProductVisible.addSource(broadcastStateLiveData) { setReplayProductVisible(shouldShowProducts()) }
        _isReplayProductVisible.addSource(dataStore.clearMode) { setReplayProductVisible(shouldShowProducts()) }
        _isReplayProductVisible.addSource(muteState) { setReplayProductVisible(shouldShowProducts()) }
        _isReplayProductVisible.addSource(enabledLiveData) { setReplayProductVisible(shouldShowProducts()) }
    }

    private fun shouldShowProducts(): Boolean {
        // A null visibilityState gives false, because null == false is false, which hides the
        // products. The three flags must each be null or false.
        val result = visibilityState?.isEnded() == false &&
            isClearMode.isNullOrFalse() &&
            muteState.value.isNullOrFalse() &&
            enabledLiveData.value.isNullOrFalse()
        DebugLogger.log(
            TAG,
            "${requestInfo.viewerId} result:$result, liveStatus:$visibilityState, layoutToggled:${isClearMode}" +
                ", muteState.value.isNullOrFalse():${muteState.value.isNullOrFalse()}" +
                ", enabledLiveData.value.isNullOrFalse():${enabledLiveData.value.isNullOrFalse()}, "
        )
        return result
    }

    private fun isReplayExposedIndexProduct(productResult: ProductItemDisplay): Boolean {
        // A product counts as exposed when an index time exists for its key in the replay extra.
        val isExposed = getReplayExposedIndexTimeSec(productResult.productKey) != null
        DebugLogger.log(
            TAG_DEBUG_REPLAY_PRODUCTS,
            "show > $isExposed, (getReplayExposedIndexTimeSec(productResult.getProductKey()) != null) > " +
                "${getReplayExposedIndexTimeSec(productResult.productKey) != null}"
        )
        return isExposed
    }

    /**
     * Applies the same tip-shown and landscape checks as getFirstReplayExposedIndexProductKey,
     * plus the caller's flag for the first exposed item.
     */
    private fun canShowProductTip(isFirstReplayExposedIndexProduct: Boolean): Boolean {
        val show = !vodProductTipShownOnce && !isLandscapeVideo && isFirstReplayExposedIndexProduct
        DebugLogger.log(
            TAG_DEBUG_REPLAY_PRODUCTS,
            "[${requestInfo.viewerId}] show > $show,  vodProductTipShownOnce.not() > ${!vodProductTipShownOnce}" +
                ", isLandscapeVideo.not() > ${!isLandscapeVideo}" +
                ", isFirstReplayExposedIndexProduct > $isFirstReplayExposedIndexProduct "
        )
        return show
    }

    /**
     * Each new shownLiveInfo value rebuilds the whole list. The config flag is read on every
     * emission, not once.
     */
    private fun createProductItems(): LiveData<List<RecyclerItem<*>>> {
        return shownLiveInfo.map { liveInfoResult ->
            val isSolutionExternalProductExpose = ShoppingLiveViewerSdkConfigsManager.isSolutionExternalProductExpose()
            var items: List<RecyclerItem<*>>? = null
            if (isSolutionExternalProductExpose) {
                val externalProducts = liveInfoResult?.externalProducts
                if (externalProducts != null) {
                    items = externalProducts.map { product ->
                        if (product.isBanner) {
                            // Banners get no index time and are never flagged first. Their click
                            // opens the product detail directly, not through the item listener.
                            ExternalProductBannerItem(
                                CalreDexViewerProductInfo(
                                    product,
                                    liveInfoResult.status,
                                    requestInfo.viewerType,
                                    null,
                                    false
                                )
                            ) { onProductItemClicked(product) }
                        } else {
                            // Recomputed for each non-banner product over the whole list, banners
                            // included, so the first exposed product may come after a banner.
                            val firstProductKey = getFirstReplayExposedIndexProductKey(externalProducts)
                            ExternalProductItem(
                                CalreDexViewerProductInfo(
                                    product,
                                    liveInfoResult.status,
                                    requestInfo.viewerType,
                                    getReplayExposedIndexTimeSec(product.productKey),
                                    product.productKey == firstProductKey
                                ),
                                productUiEventListener
                            )
                        }
                    }
                }
            } else {
                // A null live info or a null shopping list falls back to an empty list, which
                // yields no items.
                val products = liveInfoResult?.shoppingProducts ?: ArrayList()
                val firstProductKey = getFirstReplayExposedIndexProductKey(products)
                items = products.map { product ->
                    ProductItem(
                        CalreDexViewerProductInfo(
                            product,
                            liveInfoResult?.status,
                            requestInfo.viewerType,
                            getReplayExposedIndexTimeSec(product.productKey),
                            product.productKey == firstProductKey
                        ),
                        productUiEventListener
                    )
                }
            }
            // Items stays null only in external mode when there are no external products, and an
            // empty list is emitted then.
            items ?: ArrayList()
        }
    }

    /**
     * Blocks when the live id is 0, the cursor is null, a request is already in flight, or the
     * network is unavailable.
     */
    private fun needBlockRequest(next: Long?): Boolean {
        val currentLiveId = liveId
        val needBlock = currentLiveId == 0L || next == null || isRequestingReplayProducts() ||
            NetworkCallbackHelper.isNetworkUnavailable()
        DebugLogger.log(
            TAG_DEBUG_REPLAY_PRODUCTS,
            "needBLockRequest > $needBlock, \nliveId == 0L > ${liveId == 0L}, next == null > ${next == null}" +
                ", isRequestingReplayProducts() > ${isRequestingReplayProducts()}" +
                ", NetworkCallbackHelper.isNetworkUnavailable() > ${NetworkCallbackHelper.isNetworkUnavailable()}"
        )
        return needBlock
    }

    /**
     * Cancels any in-flight request first. Without that, isRequestingReplayProducts would block
     * the fetch for the new position.
     */
    private fun onReplaySeekStarted(position: Long) {
        DebugLogger.log(TAG_DEBUG_REPLAY_PRODUCTS, "[seek] currentSecond:${position.millisToSeconds()}")
        if (isRequestingReplayProducts()) {
            cancelRequestReplayProducts("onReplaySeekStarted > \uc774\uc804 \uc694\uccad \ucde8\uc18c")
        }
        requestReplayProducts(true, position)
        DebugLogger.log(TAG_DEBUG_REPLAY_PRODUCTS, "/////////////////////////////////////////////////////")
    }

    /**
     * postEvent feeds the event LiveData that getModalPagerCloseEvent returns, so the pager closes
     * after the detail page opens.
     */
    fun openProductDetailAndClosePager(url: String?) {
        openProductDetail(url)
        postEvent()
    }

    /**
     * Only the external-viewer path adds the login check and the option to hand off to the service
     * app.
     */
    fun openProductDetail(url: String?) {
        if (ShoppingLiveViewerSdkConfigsManager.isExternalViewer()) {
            showExternalViewerProductDetailWebView(url)
        } else {
            showCalreDexViewerProductDetailWebView(url)
        }
    }

    /**
     * Records that a detail page was opened, opens the product link built from requestInfo, then
     * posts the pager close event.
     */
    fun onProductItemClicked(productItemDisplay: ProductItemDisplay) {
        CalreDexViewerPreference.setProductDetailOpened(true)
        openProductDetail(productItemDisplay.getProductLink(requestInfo))
        postEvent()
    }

    fun showProductTipIfNeeded(isFirstReplayExposedIndexProduct: Boolean, index: Int) {
        if (canShowProductTip(isFirstReplayExposedIndexProduct)) {
            _productTipIndex.value = index
        }
    }

    /**
     * Arrival of the replay extra resets the paging state to the product pages it carries.
     */
    override fun onCartChanged(value: CalreDexReplayExtraResult) {
        DebugLogger.log(TAG_DEBUG_REPLAY_PRODUCTS, "[onReplayExtraReceived]")
        updateReplayProducts(value.replayProducts)
        DebugLogger.log(TAG_DEBUG_REPLAY_PRODUCTS, "/////////////////////////////////////////////////////")
    }

    /**
     * A broadcast banner takes up a page of its own, so one product is enough to swipe. Without a
     * banner at least two are needed. For example, one product and no banner gives false.
     */
    override fun isPagerSwipeable(): Boolean {
        val size = currentLiveInfo()?.exposableProducts?.size ?: 0
        return if ((currentLiveInfo()?.broadcastBanner != null)) size >= 1 else size > 1
    }

    /**
     * On deselection, the tip, play-start and first-progress state are reset and products are
     * hidden, so a reselected page starts fresh.
     */
    override fun onReadyChanged(isSelected: Boolean) {
        super.onReadyChanged(isSelected)
        if (!isSelected) {
            vodProductTipShownOnce = false
            hasPlayStarted = false
            setReplayProductVisible(false)
            isFirstProgress = true
        }
    }

    /**
     * The login requirement is checked only outside the external viewer, and the click is logged
     * after that check.
     */
    override fun onClickProductCart(cartUrl: String) {
        Logger.info(
            TAG,
            "$TAG > onClickProductCart : cartUrl=$cartUrl" +
                ", ShoppingLiveViewerSdkConfigsManager.isExternalViewer()=${ShoppingLiveViewerSdkConfigsManager.isExternalViewer()}"
        )
        if (!ShoppingLiveViewerSdkConfigsManager.isExternalViewer() && isLoginRequired()) {
            return
        }
        ClickLogger.logClick(AnalyticsEvent.LIVE_LIVE_REPLAY_CART)
        if (ShoppingLiveViewerSdkConfigsManager.useServiceAppWebViewForProductDetail() &&
            ShoppingLiveViewerSdkConfigsManager.isSolutionExternalProductExpose()
        ) {
            ShoppingLiveViewerSdkUiConfigsManager.onServiceAppWebViewOpenRequested(cartUrl)
            postClear()
        } else {
            showWebView(
                ModalWebViewRequestInfo(
                    ModalWebViewType.ExpandedViewType,
                    WebModalHeaderType.createHeader(cartUrl),
                    cartUrl
                )
            )
        }
    }

    /**
     * Resetting here also sets the last item second, so next-page requests pick up again from the
     * extra's cursor.
     */
    override fun onPlayStarted() {
        // On a replay restart, go back to the product pages that came with the replay extra.
        if (hasPlayStarted) {
            updateReplayProducts(productLiveData.value?.replayProducts)
        }
        hasPlayStarted = true
    }

    /**
     * A position of -1 and the time before the replay extra arrives are both ignored, since no
     * sets can be matched yet.
     */
    override fun onProgress(position: Long, duration: Long, bufferedPosition: Long) {
        if (position == -1L) {
            return
        }
        if (isReplayExtraNotReceived()) {
            return
        }
        DebugLogger.log(
            TAG_DEBUG_REPLAY_PRODUCTS,
            "[onProgress] currentSecond:${position.millisToSeconds()} position:$position"
        )
        // Display is updated from the current sets before a next page is requested. The sets are
        // swapped only when a response arrives, in a later tick.
        updateCurrentProducts(position)
        requestNextProductsIfNeeded(position)
        if (isFirstProgress) {
            isFirstProgress = false
        }
        DebugLogger.log(TAG_DEBUG_REPLAY_PRODUCTS, "/////////////////////////////////////////////////////")
    }

    /**
     * Cancels the products request before the base class tears down.
     */
    override fun onCleared() {
        cancelRequestReplayProducts("onCleared > \ubdf0\ubaa8\ub378 \ud574\uc81c")
        super.onCleared()
    }

    fun onClickBottomBanner(url: String?) {
        Logger.info(TAG, "$TAG > onClickBottomBanner() > \uc0c1\ud488\ubc30\ub108 url = $url")
        openProductDetail(url)
    }

    /**
     * The detail-opened preference is set to true only in external-product mode and to false
     * otherwise, before the detail page opens.
     */
    fun onProductBannerClicked(productItemDisplay: ProductItemDisplay) {
        if (ShoppingLiveViewerSdkConfigsManager.isSolutionExternalProductExpose()) {
            CalreDexViewerPreference.setProductDetailOpened(true)
        } else {
            CalreDexViewerPreference.setProductDetailOpened(false)
        }
        openProductDetail(productItemDisplay.getProductLink(requestInfo))
    }

    /**
     * When no item has an index time, a tap opens the product detail. Otherwise only indexed items
     * react, by seeking to their index second, and taps on other items do nothing.
     */
    fun onProductInfoClicked(productInfo: CalreDexViewerProductInfo) {
        if (!hasExposedIndexProduct()) {
            onProductItemClicked(productInfo.productItemDisplay)
        } else if (productInfo.hasReplayExposedIndexTimeSec()) {
            // For example, an index time of 90 s becomes a seek position of 90,000 ms. The `!!`
            // follows the hasReplayExposedIndexTimeSec check.
            setSeekPosition(productInfo.replayExposedIndexTimeSec!!.secondsToMillis())
            ClickLogger.logClick(AnalyticsEvent.LIVE_LIVE_REPLAY_ITEM_SECTION)
        }
    }

    /**
     * Uses the target position, not the current one, so the refetch fetches sets around where
     * playback is going.
     */
    override fun onSeekStarted(currentPosition: Long, targetPosition: Long, isSeekByUser: Boolean) {
        if (isReplayExtraNotReceived()) {
            return
        }
        DebugLogger.log(TAG_DEBUG_REPLAY_PRODUCTS, "[onSeekStarted] currentSecond:${targetPosition.millisToSeconds()} ")
        onReplaySeekStarted(targetPosition)
        DebugLogger.log(TAG_DEBUG_REPLAY_PRODUCTS, "/////////////////////////////////////////////////////")
    }

    private fun setOptionAddProductKey(productKey: String?) {
        _optionAddProductKey.value = productKey
    }

    private fun setReplayProductVisible(isVisible: Boolean) {
        _isReplayProductVisible.value = isVisible
    }

    private fun setLiveInfo(liveInfoResult: LiveInfoResult) {
        _liveInfo.value = liveInfoResult
    }

    private fun setSeekPosition(position: Long) {
        _seekPosition.value = position
    }

    private fun currentLiveInfo(): LiveInfoResult? = _liveInfo.value

    /**
     * A null productLiveData means the replay extra has not arrived. Progress and seek handling
     * wait for it.
     */
    private fun isReplayExtraNotReceived(): Boolean = productLiveData.value == null

    /**
     * False when there is no job. isTrue maps a null isActive to false.
     */
    private fun isRequestingReplayProducts(): Boolean = requestReplayProductsJob?.isActive.isTrue()

    override fun onModalPagerCloseRequested() {
        postEvent()
    }

    override fun getModalPagerCloseEvent(): LiveData<Event<Unit>> = getEventLiveData()

    /**
     * The pager is available when at least one exposable product exists.
     */
    override fun isModalPagerAvailable(): Boolean = currentLiveInfo()?.exposableProducts?.isNotEmpty().isTrue()

    override fun getLiveStatusLiveData(): LiveData<BroadcastState> = broadcastStateLiveData

    companion object {
        /**
         * How many seconds before the last loaded product second the next page is requested.
         */
        private const val REQUEST_NEXT_PRODUCTS_OFFSET_SECOND = 5
        const val TAG_DEBUG_REPLAY_PRODUCTS = "debug_replay_products"
        private val TAG = CalreDexViewerReplayProductViewModel::class.java.simpleName
    }
}
