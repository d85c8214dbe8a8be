/*
 * Backs the live viewer screen by deriving a distinct live-info stream, turning its products into
 * recycler items, and combining broadcast state, hiddenLive and the enabled flag into one boolean
 * result. Product, banner and cart clicks all end in openProductDetail or the cart path. Depending
 * on SDK config, these either hand the URL to the service app or open a modal web view. The init
 * block attaches sources to the result mediator only after every property above it is set. Those
 * sources feed the mediator only while result is observed, and onReadyChanged(false) forces the
 * result to false.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.live.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.distinctUntilChanged
import androidx.lifecycle.map
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkConfigsManager
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkUiConfigsManager
import com.navercorp.android.selective.livecommerceviewer.data.common.model.BroadcastState
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerProductInfo
import com.navercorp.android.selective.livecommerceviewer.data.common.model.ToastMessage
import com.navercorp.android.selective.livecommerceviewer.tools.ClickLogger
import com.navercorp.android.selective.livecommerceviewer.tools.SingleEvent
import com.navercorp.android.selective.livecommerceviewer.tools.extension.isTrue
import com.navercorp.android.selective.livecommerceviewer.tools.extension.orFalse
import com.navercorp.android.selective.livecommerceviewer.tools.preference.CalreDexViewerPreference
import com.navercorp.android.selective.livecommerceviewer.ui.common.base.BaseLiveViewerState
import com.navercorp.android.selective.livecommerceviewer.ui.common.modalpager.ModalPagerViewModel
import com.navercorp.android.selective.livecommerceviewer.ui.common.modalwebview.ModalWebViewRequestInfo
import com.navercorp.android.selective.livecommerceviewer.ui.common.modalwebview.ModalWebViewType
import com.navercorp.android.selective.livecommerceviewer.ui.common.modalwebview.WebModalHeaderType
import com.navercorp.android.selective.livecommerceviewer.ui.common.product.ExternalProductBannerItem
import com.navercorp.android.selective.livecommerceviewer.ui.common.product.ExternalProductItem
import com.navercorp.android.selective.livecommerceviewer.ui.common.product.ProductUiEventListener
import com.navercorp.android.selective.livecommerceviewer.ui.common.product.ProductViewHolder
import com.navercorp.android.selective.livecommerceviewer.ui.common.recyclerview.RecyclerItem
import analytics.ClickArea
import logging.DebugLogger
import logging.Logger
import live.product.shortform.ProductDetail
import externalproduct.ExternalProductType
import fenviria.viewer.ChatDataStoreOwner
import fenviria.viewer.liveinfo.LiveInfoResult

internal class LiveViewerViewModel(
    override val dataStore: ChatDataStoreOwner,
) : CalreDexViewerLiveBaseViewModel(), ModalPagerViewModel {
    companion object {
        private val tag: String = LiveViewerViewModel::class.java.simpleName

        /**
         * The three source handlers ignore the value they receive and recompute from the view
         * model's current getters, so which source fired makes no difference.
         */
        private fun onToggleChanged(viewModel: LiveViewerViewModel, value: Boolean?) {
            viewModel.setResult(computeResult(viewModel))
        }

        private fun onWriteModeChanged(viewModel: LiveViewerViewModel, value: Boolean?) {
            viewModel.setResult(computeResult(viewModel))
        }

        /**
         * Example: a non-blind state with hiddenLive true and the enabled flag true gives true. A
         * null or blind state, or hiddenLive null or false, gives false.
         */
        private fun computeResult(viewModel: LiveViewerViewModel): Boolean {
            val liveState: BroadcastState? = viewModel.broadcastState
            val liveStateNotBlind: Boolean = liveState?.isBlind() == false
            val result = liveStateNotBlind && viewModel.isBuffering() && viewModel.isWriteMode()

            // These values are read again only for the debug log line and do not affect the
            // returned value.
            val requestKey: Long = viewModel.requestInfo.liveId
            val liveStatus: BroadcastState? = viewModel.broadcastState
            val layoutToggled: Boolean = viewModel.isBuffering()
            val writeMode: Boolean = viewModel.isWriteMode()

            DebugLogger.log(tag, "$requestKey result:$result liveStatus:$liveStatus layoutToggled:$layoutToggled writeMode:$writeMode")
            return result
        }

        private fun onStatusChanged(viewModel: LiveViewerViewModel, status: BroadcastState?) {
            viewModel.setResult(computeResult(viewModel))
        }
    }

    /**
     * Written only through setResult and exposed only as the distinct result below.
     */
    private val resultMediator: MediatorLiveData<Boolean> = MediatorLiveData<Boolean>()

    /**
     * Must stay declared before productListItems, whose initializer maps this property; moved
     * later, it would still be null at that point.
     */
    val liveStreamInfo: LiveData<LiveInfoResult?> = distinctLiveData(liveInfoData)

    // 방송 정보의 상품 목록을 리사이클러 아이템 목록으로 변환한 값
    val productListItems: LiveData<List<RecyclerItem<*>>> = createProductListData()

    /**
     * 영상과 실시간 톡을 동시에 보여줄지 여부
     *
     * 방송 상태가 있고 blind 가 아니며, isBuffering() 와 isWriteMode() 가 모두 true 일 때만 true
     */
    val result: LiveData<Boolean> = resultMediator.distinctUntilChanged()

    /**
     * Backing field for externalUrl, set only through setExternalUrl, whose one caller passes a
     * product's productKey.
     */
    private val externalUrlSource = MutableLiveData<String?>()
    val externalUrl: LiveData<String?>
        get() = externalUrlSource


    /**
     * A single lazily built instance is shared by every ExternalProductItem and ProductViewHolder
     * created in createProductListData.
     */
    private val productListener: ProductUiEventListener by lazy {
        object : ProductUiEventListener {
            /**
             * The else branch goes through openProductDetailFromItem, which also sets the
             * preference flag and posts the event.
             */
            override fun onProductClick(productItemDisplay: ProductDetail) {
                // A product bought in the viewer's own purchase view opens its option sheet (the product modal's).
                if (productItemDisplay.isCalreDexPurchaseView) setExternalUrl(productItemDisplay.productKey) else
                openProductDetailFromItem(productItemDisplay)
            }

            /**
             * Image clicks always open the detail, whatever the purchase-view flag says.
             */
            override fun onProductImageClick(productInfo: CalreDexViewerProductInfo) {
                openProductDetailFromItem(productInfo.productItemDisplay)
            }
        }
    }

    /**
     * Runs after all property initializers above it, so resultMediator already exists when
     * observeSources attaches to it.
     */
    init {
        this.observeSources()
        this.bindView()
    }

    /**
     * MediatorLiveData delivers from these sources only while resultMediator is active, which
     * means while result has an observer. Adding the same source again with a different observer
     * throws.
     */
    private fun observeSources() {
        val viewModel = this
        resultMediator.addSource(broadcastStateData) { status -> onStatusChanged(viewModel, status) }
        resultMediator.addSource(hiddenLive) { value -> onToggleChanged(viewModel, value) }
        resultMediator.addSource(enabledFlagData) { value -> onWriteModeChanged(viewModel, value) }
    }

    /** The page is turned to landscape (the store's orientation flag). */
    private fun isBuffering(): Boolean = hiddenLive.value == true

    /** The chat lies collapsed (the store's enabled flag). */
    private fun isWriteMode(): Boolean = isEnabledFlag

    /**
     * setValue must be called on the main thread. Because result drops equal consecutive values, a
     * repeated value reaches its observers only once.
     */
    private fun setResult(result: Boolean) {
        resultMediator.setValue(result)
    }

    private fun setExternalUrl(url: String?) {
        externalUrlSource.setValue(url)
    }

    /**
     * external product expose 설정에 따라 분기하여 상품 목록을 구성한다.
     */
    private fun createProductListData(): LiveData<List<RecyclerItem<*>>> {
        // The config is checked on each emission, which happens only when the distinct stream
        // changes. Null live info or a null list gives an empty list. Example: external products
        // of type BANNER then another type give a banner item then a product item, in source
        // order.
        val data: LiveData<List<RecyclerItem<*>>> = liveStreamInfo.map { liveInfo: LiveInfoResult? ->
            if (ShoppingLiveViewerSdkConfigsManager.isSolutionExternalProductExpose()) {
               liveInfo?.externalProducts?.map { product ->
                   // 배너 상품이면 배너 아이템, 아니면 단건 상품 아이템
                   if (product.type == ExternalProductType.BANNER) {
                       // Banner items carry their own click lambda instead of productListener, so
                       // a click goes straight to openProductDetailFromItem.
                       ExternalProductBannerItem(
                           CalreDexViewerProductInfo(
                               productItemDisplay = product,
                               zaltaNiaStatus = liveInfo.status,
                               viewerType = requestInfo.viewerType,
                               null,
                               false,
                           ),
                           onClick = {
                               openProductDetailFromItem(productItemDisplay = product)
                           }
                       )
                   } else {
                       ExternalProductItem(
                           CalreDexViewerProductInfo(
                               productItemDisplay = product,
                               zaltaNiaStatus = liveInfo.status,
                               viewerType = requestInfo.viewerType,
                               null,
                               false,
                           ),
                           productListener,
                       )
                   }
               } ?: mutableListOf()
            } else {
               // Every shopping product becomes a ProductViewHolder with the shared listener; this
               // path has no banner split.
               liveInfo?.shoppingProducts?.map { product ->
                   ProductViewHolder(
                       CalreDexViewerProductInfo(
                        productItemDisplay = product,
                        zaltaNiaStatus = liveInfo.status,
                        viewerType = requestInfo.viewerType,
                        null,
                        false),
                       productListener,
                   )
               } ?: mutableListOf()
            }
        }

        return data
    }

    /**
     * 외부 상품 정보를 모달 웹뷰로 노출한다.
     */
    private fun showExternalProductDetail(url: String?) {
        // A null or blank URL shows an error toast, is logged, and opens nothing.
        if (url.isNullOrBlank()) {
            applyCommand(ToastMessage.createErrorMessage())
            Logger.error(tag, "showExternalViewerProductDetailWebView(): url = $url")
            return
        }

        // When the login check reports it is needed, this returns without opening anything. Blank
        // URLs return earlier and never reach the check.
        if (requireLoginForProductDetail()) {
            return
        }

        // Both configs must be on for the URL to go to the service app, followed by postClear.
        // Otherwise a modal web view opens, titled with the live info's nickname, which may be
        // null.
        if (
            ShoppingLiveViewerSdkConfigsManager.useServiceAppWebViewForProductDetail() &&
            ShoppingLiveViewerSdkConfigsManager.isSolutionExternalProductExpose()
        ) {
            ShoppingLiveViewerSdkUiConfigsManager.onServiceAppWebViewOpenRequested(url)
            postClear()
        } else {
            showWebView(
                ModalWebViewRequestInfo(
                    ModalWebViewType.ExpandedViewType,
                    headerType = WebModalHeaderType.createHeader(
                        title = liveInfo?.nickname,
                    ),
                    url = url,
                )
            )
        }
    }

    /**
     * non external product 쇼핑라이브 전용 상품 상세 모달 웹뷰 노출 처리
     */
    private fun showCalreDexProductDetail(url: String?) {
        // Unlike the external path, there is no login check and no service-app handoff: any
        // non-blank URL opens the modal.
        if (url.isNullOrBlank()) {
            applyCommand(ToastMessage.createErrorMessage())
            Logger.error(tag, "showCalreDexViewerProductDetailWebView(): url = $url")
            return
        }

        showWebView(
            ModalWebViewRequestInfo(
                ModalWebViewType.ExpandedViewType,
                headerType = WebModalHeaderType.createHeader(
                    title = liveInfo?.nickname,
                ),
                url = url,
            )
        )
    }

    /**
     * 노출 가능한 상품이 여러 개인지 판별한다. 방송 상태에 따라 기준 개수가 다르다.
     */
    override fun isPagerSwipeable(): Boolean {
        // Example: one exposable product gives true while the broadcast is live and false
        // otherwise. Null live info counts as zero products and gives false.
        val productCount = liveInfo?.exposableProducts?.size ?: 0

        return if (liveInfo?.isBroadcastLive.orFalse()) {
            productCount >= 1
        } else {
            productCount > 1
        }
    }

    override fun onReadyChanged(ready: Boolean) {
        super.onReadyChanged(ready)

        // Only a false ready forces the result to false. A true ready leaves it unchanged until a
        // source recomputes it.
        if (ready.not()) {
            setResult(false)
        }
    }

    override fun onClickProductCart(cartUrl: String) {
        val field = tag
        val sb = StringBuilder()
            .append(tag)
            .append(" > onClickProductCart : cartUrl=")
        sb.append(cartUrl)
        sb.append(", ShoppingLiveViewerSdkConfigsManager.isExternalViewer()=")
        sb.append(ShoppingLiveViewerSdkConfigsManager.isExternalViewer())
        Logger.info(field, sb.toString())

        // In the non-external viewer, a user who must log in first gets the login prompt and no cart;
        // the cart opens for the external viewer or a logged-in user.
        val condition = ShoppingLiveViewerSdkConfigsManager.isExternalViewer().not() && isLoginRequired()
        // Because && short-circuits, isLoginRequired is never called for the external viewer.
        if (condition) {
            return
        } else {
            ClickLogger.logClick(ClickArea.LIVE_CART)

            // Same two-config rule as showExternalProductDetail, but the modal here takes the cart
            // URL as its title.
            val shouldUseAppWebView =
                ShoppingLiveViewerSdkConfigsManager.useServiceAppWebViewForProductDetail() &&
                ShoppingLiveViewerSdkConfigsManager.isSolutionExternalProductExpose()
            
            if (shouldUseAppWebView) {
                ShoppingLiveViewerSdkUiConfigsManager.onServiceAppWebViewOpenRequested(cartUrl)
                postClear()
            } else {
                showWebView(
                    ModalWebViewRequestInfo(
                        ModalWebViewType.ExpandedViewType,
                        headerType = WebModalHeaderType.createHeader(title = cartUrl),
                        url = cartUrl,
                    )
                )
            }
        }
    }

    /**
     * 하단 배너 클릭 시 수신받은 링크로 상품 상세를 노출한다.
     */
    fun onClickBottomBanner2(url: String?) {
        Logger.info(tag, "$tag > onClickBottomBanner() > 상품배너 url = $url")
        // Blank URLs are rejected inside openProductDetail, not here.
        openProductDetail(url)
    }

    fun onClickProduct(product: ProductDetail) {
        // The flag is stored as the current external-expose setting, true or false, before the
        // link built from requestInfo is opened.
        val condition = ShoppingLiveViewerSdkConfigsManager.isSolutionExternalProductExpose()
        if(condition) {
            CalreDexViewerPreference.instance.setExternalProductItemClicked(true)
        } else {
            CalreDexViewerPreference.instance.setExternalProductItemClicked(false)
        }

        val productLink = product.getProductLink(requestInfo)
        openProductDetail(productLink)
    }

    fun onClickProductAndOpen(url: String?) {
        openProductDetail(url = url)
        // The event is posted even when openProductDetail rejected the URL.
        postEvent()
    }

    /**
     * 상품 상세 정보를 모달 웹뷰로 노출한다.
     */
    fun openProductDetail(url: String?) {
        // The choice depends on the viewer kind, not on the external-expose config that chose the
        // product list.
        if (ShoppingLiveViewerSdkConfigsManager.isExternalViewer()) {
            showExternalProductDetail(url)
        } else {
            showCalreDexProductDetail(url)
        }
    }

    /**
     * 상품 아이템의 링크로 상품 상세를 노출한다.
     */
    fun openProductDetailFromItem(productItemDisplay: ProductDetail) {
        // Always sets the flag to true, unlike onClickProduct, which follows the config. The event
        // is posted after opening, even for a blank link.
        CalreDexViewerPreference.instance.setExternalProductItemClicked(true)

          openProductDetail(url = productItemDisplay.getProductLink(requestInfo))
          postEvent()
    }

    override fun onModalPagerCloseRequested() {
        postEvent()
    }

    override fun getModalPagerCloseEvent(): LiveData<SingleEvent<Unit>> = getEventLiveData()

    /**
     * The pager is available while the latest live info has an on-sale product; null info gives
     * false. (The live's info itself: its distinct copy holds a value only while the product list observes it.)
     */
    override fun isModalPagerAvailable(): Boolean = liveInfo?.hasOnSaleProduct().orFalse()

    /**
     * The same LiveData that feeds result's status source.
     */
    override fun getLiveStatusLiveData(): LiveData<BroadcastState> = broadcastStateData
}
