/*
 * Drives a product purchase sheet. It loads the product's option data once at construction, turns
 * the user's option picks into a list of completed order lines, and sends those lines as gift,
 * purchase or cart requests. The lookup response stored in productDetailData feeds
 * productResponse, which in turn feeds a web of MediatorLiveData. Most mediator callbacks ignore
 * the emitted value and recompute their whole result from the current values of the other
 * LiveData. The completed-line list is the shared state that selection, quantity edits, readiness
 * checks and the order requests all read and replace. Network calls run through RxJava, are tied
 * to compositeDisposable, and report back through snackbar, dialog, loading and URL LiveData that
 * the screen observes.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common.product.detail

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import analytics.AnalyticsEvent
import analytics.ClickArea
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkConfigsManager
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkUiConfigsManager
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerRequestInfo
import com.navercorp.android.selective.livecommerceviewer.data.common.model.ToastMessage
import com.navercorp.android.selective.livecommerceviewer.data.common.model.product.detail.DeliveryFeePayType
import com.navercorp.android.selective.livecommerceviewer.data.common.model.product.detail.ItemType
import com.navercorp.android.selective.livecommerceviewer.data.common.model.product.detail.OptionElementsType
import com.navercorp.android.selective.livecommerceviewer.data.common.model.product.detail.ProductType
import com.navercorp.android.selective.livecommerceviewer.data.common.model.product.detail.response.ApiType
import com.navercorp.android.selective.livecommerceviewer.data.common.model.product.detail.response.ProductDetailResponse
import com.navercorp.android.selective.livecommerceviewer.data.common.model.product.detail.response.ProductGiftResponse
import com.navercorp.android.selective.livecommerceviewer.data.common.model.product.detail.response.ProductOptionSelectResponse
import com.navercorp.android.selective.livecommerceviewer.data.common.model.product.detail.response.ProductOrderResponse
import com.navercorp.android.selective.livecommerceviewer.data.common.model.product.detail.response.RangeBound
import com.navercorp.android.selective.livecommerceviewer.data.common.model.product.detail.response.buildCartRequest
import com.navercorp.android.selective.livecommerceviewer.data.common.model.product.detail.response.buildGiftRequest
import com.navercorp.android.selective.livecommerceviewer.data.common.model.product.detail.response.buildLogEyeRequest
import com.navercorp.android.selective.livecommerceviewer.data.common.model.product.detail.response.buildOptionGroups
import com.navercorp.android.selective.livecommerceviewer.data.common.model.product.detail.response.buildOptionItems
import com.navercorp.android.selective.livecommerceviewer.data.common.model.product.detail.response.buildPurchaseRequest
import com.navercorp.android.selective.livecommerceviewer.data.common.model.product.detail.response.calculateOptionDepth
import com.navercorp.android.selective.livecommerceviewer.data.common.model.product.detail.response.describeRequest
import com.navercorp.android.selective.livecommerceviewer.data.common.model.product.detail.response.findOptionCombination
import com.navercorp.android.selective.livecommerceviewer.data.common.model.product.detail.response.findOptionIds
import com.navercorp.android.selective.livecommerceviewer.data.common.model.product.detail.response.findSupplementOption
import com.navercorp.android.selective.livecommerceviewer.data.common.model.product.detail.response.getDeliveryFeePayType
import com.navercorp.android.selective.livecommerceviewer.data.common.model.product.detail.response.hasOptionMatch
import com.navercorp.android.selective.livecommerceviewer.data.common.model.product.detail.response.isCartAvailable
import com.navercorp.android.selective.livecommerceviewer.data.common.model.product.detail.response.isOptionReady
import com.navercorp.android.selective.livecommerceviewer.data.common.model.product.detail.response.isOrderReady
import com.navercorp.android.selective.livecommerceviewer.data.common.model.product.detail.response.isPurchasable
import com.navercorp.android.selective.livecommerceviewer.data.common.model.product.detail.response.isSuccessResponse
import com.navercorp.android.selective.livecommerceviewer.data.common.model.product.detail.response.updateOptionQuantity
import com.navercorp.android.selective.livecommerceviewer.data.common.api.CalreDexViewerApiHolder
import com.navercorp.android.selective.livecommerceviewer.tools.ClickLogger
import com.navercorp.android.selective.livecommerceviewer.tools.extension.addTo
import com.navercorp.android.selective.livecommerceviewer.tools.extension.applyIoToMainCompletable
import com.navercorp.android.selective.livecommerceviewer.tools.extension.applyIoToMainSingle
import com.navercorp.android.selective.livecommerceviewer.tools.extension.dpToPx
import com.navercorp.android.selective.livecommerceviewer.tools.extension.isTrue
import com.navercorp.android.selective.livecommerceviewer.tools.extension.requestBodyToString
import com.navercorp.android.selective.livecommerceviewer.tools.retrofit.ApiErrorConverter
import com.navercorp.android.selective.livecommerceviewer.tools.utils.ResourceUtils
import app.zaltania.option.ApiErrorInfo
import uimodel.ApiErrorType
import app.zaltania.option.DisplayOptionGroupInfo
import app.zaltania.option.DisplayOptionItemInfo
import app.zaltania.option.DisplayOptionSelectedInfo
import app.zaltania.option.ProductOptionCompleteInfo
import app.zaltania.option.isNotTodayDispatch
import app.zaltania.option.joinToOptionDisplayName
import app.zaltania.option.setOptionAtIndex
import logging.Logger
import io.reactivex.disposables.CompositeDisposable
import resource.R

/**
 * productKey names the product in every sandbox call. viewerRequestInfo supplies the viewer type
 * written into each request body and the two ids that the broadcastId property chooses between.
 */
class ProductDetailViewModel(
    private val viewerRequestInfo: CalreDexViewerRequestInfo,
    private val productKey: String,
) : ViewModel() {

    companion object {
        private val TAG: String = ProductDetailViewModel::class.java.simpleName
    }

    /**
     * Number of option levels of the loaded product, set as a side effect of the productResponse
     * mapping. addOptionCombination and addSingleCombinationOption treat level depth - 1 as the
     * one whose pick completes a line. It stays 0 until a response with a productDetail has been
     * mapped.
     */
    private var optionDepth: Int = 0
    /**
     * Delivery fee pay type taken from the successful lookup and passed into every gift, purchase
     * and cart request body. It is null until that lookup succeeds or setGiftInfo is called.
     */
    private var giftInfo: DeliveryFeePayType? = null
    /**
     * Lets checkTodayDispatch show its warning at most once for the life of this ViewModel,
     * however often the completed-line list changes afterwards.
     */
    private var todayDispatchErrorShown = false
    /**
     * Collects every Rx subscription started here so that onCleared can dispose them, and no
     * callback writes to LiveData after the ViewModel is cleared.
     */
    private val compositeDisposable: CompositeDisposable = CompositeDisposable()
    /**
     * Raw lookup response. Setting it in handleDetailSuccess starts the recomputation of every
     * derived value below.
     */
    private val productDetailData = MutableLiveData<ProductOptionSelectResponse>()
    /**
     * Unwraps productDetail and recomputes optionDepth as it does so. As a LiveData.map result it
     * only updates while something observing it is active, so productResponse.value and
     * optionDepth lag until one of the mediators below is observed.
     */
    private val productResponse: LiveData<ProductDetailResponse?> =
        productDetailData.map { response ->
            response.productDetail?.also {
                optionDepth = it.calculateOptionDepth()
            }
        }

    /**
     * Current per-level option picks. It starts from an empty DisplayOptionSelectedInfo, so
     * readers get a value even before the first pick.
     */
    private val optionSelectResult = MutableLiveData(DisplayOptionSelectedInfo())
    /**
     * Index into the quantity groups of the group whose supplements are open, with null meaning
     * none is open. setSelectedOptionPosition toggles it.
     */
    private val selectedOptionPosition = MutableLiveData<Int?>()
    /**
     * Option groups to display. They are rebuilt in full whenever the product arrives or the picks
     * change, so they always match the latest selection.
     */
    private val optionItemsMediator = MediatorLiveData<List<DisplayOptionGroupInfo>>().also {
        it.addSource(productResponse) { response -> updateOptionItemsByProduct(it, response) }
        it.addSource(optionSelectResult) { option -> updateOptionItemsByOption(it, option) }
    }
    private val optionItemsLive: LiveData<List<DisplayOptionGroupInfo>> = optionItemsMediator
    /**
     * Groups for the supplement picker. Here the selection source passes the emitted position
     * straight through to buildOptionItems, and a newly arrived product rebuilds the groups with
     * no position.
     */
    private val quantityItemsMediator = MediatorLiveData<List<DisplayOptionGroupInfo>>().also {
        it.addSource(productResponse) { response -> updateQuantityByProduct(it, response) }
        it.addSource(selectedOptionPosition) { position ->
            updateQuantityBySelection(
                it,
                position
            )
        }
    }
    private val quantityItemsLive: LiveData<List<DisplayOptionGroupInfo>> = quantityItemsMediator
    /**
     * Completed order lines. They are written only through setCompleteOptionInfos, so the
     * today-dispatch check runs on every change.
     */
    private val completeOptionInfos = MutableLiveData<List<ProductOptionCompleteInfo>>()
    private val completeOptionInfosLive: LiveData<List<ProductOptionCompleteInfo>> =
        completeOptionInfos
    private val optionListLive: LiveData<List<DeliveryInfo>> =
        productResponse.map(ProductOptionListMapper())
    /**
     * Flag derived from the raw response through ProductEnabledMapper. It is read by
     * computeOptionEnabled and computeButtonsEnabled, and it serves as a recompute trigger for
     * several mediators below.
     */
    private val detailLoadedLive: LiveData<Boolean> = productDetailData.map(ProductEnabledMapper())
    /**
     * Despite its name, this holds the isOrderReady result. Each of its five sources (open group,
     * picks, product, loaded flag, completed lines) triggers the same full recomputation.
     */
    private val priceMediator = MediatorLiveData<Boolean>().also {
        it.addSource(selectedOptionPosition) { quantity -> updateEnabledByQuantity(it, quantity) }
        it.addSource(optionSelectResult) { option -> updateEnabledByOptionSelect(it, option) }
        it.addSource(productResponse) { response -> updateEnabledByProduct(it, response) }
        it.addSource(detailLoadedLive) { loaded ->
            updateEnabledByLoading(
                it,
                loaded
            )
        }
        it.addSource(completeOptionInfosLive) { options ->
            updateEnabledByOptionList(it, options)
        }
    }
    private val priceLive: LiveData<Boolean> = priceMediator
    /**
     * Purchase availability comes only from the raw response. The loaded-flag source just forces a
     * recomputation when that flag emits.
     */
    private val purchaseEnabledMediator = MediatorLiveData<Boolean>().also {
        it.addSource(productResponse) { response -> updatePurchaseByProduct(it, response) }
        it.addSource(detailLoadedLive) { loaded -> updatePurchaseByFlag(it, loaded) }
    }
    private val purchaseEnabledLive: LiveData<Boolean> = purchaseEnabledMediator
    /**
     * Cart availability follows the same pattern as purchase: it is computed from the raw response
     * and merely re-triggered by the loaded flag.
     */
    private val cartEnabledMediator = MediatorLiveData<Boolean>().also {
        it.addSource(productResponse) { response -> updateCartByProduct(it, response) }
        it.addSource(detailLoadedLive) { loaded -> updateCartByFlag(it, loaded) }
    }
    private val cartEnabledLive: LiveData<Boolean> = cartEnabledMediator
    /**
     * Whichever of purchase or cart emits, computeGiftEnabled reads both current values. Gift ends
     * up disabled only when purchase and cart are both enabled.
     */
    private val giftEnabledMediator = MediatorLiveData<Boolean>().also {
        it.addSource(purchaseEnabledLive) { enabled -> updateGiftEnabledByPurchase(it, enabled) }
        it.addSource(cartEnabledLive) { enabled -> updateGiftEnabledByCart(it, enabled) }
    }
    private val giftEnabledLive: LiveData<Boolean> = giftEnabledMediator
    /**
     * Option readiness comes from isOptionReady on the raw response, whichever of the two sources
     * fires.
     */
    private val optionEnabledMediator = MediatorLiveData<Boolean>().also {
        it.addSource(productResponse) { response -> updateOptionEnabledByProduct(it, response) }
        it.addSource(detailLoadedLive) { loaded -> updateOptionEnabledByDetail(it, loaded) }
    }
    private val optionEnabledLive: LiveData<Boolean> = optionEnabledMediator
    /**
     * True once the completed lines hold at least one entry of the four listed item types. For
     * example, a list holding only SUPPLEMENTED lines maps to false, and validateBeforeOrder then
     * refuses every order.
     */
    private val readyLive: LiveData<Boolean> = completeOptionInfosLive.map { options ->
        options.any {
            it.itemType in listOf(
                ItemType.SINGLE,
                ItemType.OPTIONAL,
                ItemType.PRICING_OPTIONAL,
                ItemType.BRANCH
            )
        }
    }
    /**
     * Recomputed through computeOptionEnabled whenever the loaded flag, cart availability or
     * purchase availability emits.
     */
    private val buttonMediator = MediatorLiveData<Boolean>().also {
        it.addSource(detailLoadedLive) { loaded -> updateOptionEnabledByLoading(it, loaded) }
        it.addSource(cartEnabledLive) { enabled -> updateOptionEnabledByCart(it, enabled) }
        it.addSource(purchaseEnabledLive) { enabled -> updateOptionEnabledByPurchase(it, enabled) }
    }
    private val buttonLive: LiveData<Boolean> = buttonMediator
    /**
     * Both sources lead to calculateBottomMargin, which reads both current values, so the order in
     * which they emit does not change the final margin.
     */
    private val bottomMarginMediator = MediatorLiveData<Int>().also {
        it.addSource(cartEnabledLive) { enabled -> updateCartBottomMargin(it, enabled) }
        it.addSource(purchaseEnabledLive) { enabled -> updatePurchaseBottomMargin(it, enabled) }
    }
    private val bottomMarginLive: LiveData<Int> = bottomMarginMediator
    private val giftUrlMutable = MutableLiveData<String>()
    private val giftUrlLive: LiveData<String> = giftUrlMutable
    private val snackBarMutable = MutableLiveData<ToastMessage>()
    private val snackBarLive: LiveData<ToastMessage> = snackBarMutable
    private val loadingMutable = MutableLiveData<Boolean>()
    private val loadingLive: LiveData<Boolean> = loadingMutable
    private val dialogMutable = MutableLiveData<ApiErrorInfo>()
    private val dialogLive: LiveData<ApiErrorInfo> = dialogMutable
    private val optionLoadingMutable = MutableLiveData<Boolean>()
    private val optionLoadingLive: LiveData<Boolean> = optionLoadingMutable
    /**
     * Emitted when the login check fails before an order, so that the observing screen can close
     * itself.
     */
    private val finishEventMutable = MutableLiveData<Unit>()
    private val finishEventLive: LiveData<Unit> = finishEventMutable

    /** The product's calls (options, cart, purchase, gift, seen log), on the sandbox API. */
    private val sandBoxApi by lazy { CalreDexViewerApiHolder.getSandBoxApi() }

    /** The broadcast the product is sold on: the one watched, or the short clip's. */
    private val broadcastId: Long get() = viewerRequestInfo.broadcastId ?: viewerRequestInfo.liveId

    /**
     * This block sits after every property, so the mediators and compositeDisposable already exist
     * when the lookup subscribes.
     */
    init {
        setSnackBarVisible()
        requestProductDetail()
    }

    /** Loads the product's options (`shopping`), the sheet's first request. */
    private fun requestProductDetail() {
        // Loading is switched on before the call and switched off in doFinally, so it clears on
        // success, on error and on disposal alike.
        setLoading(true)
        Logger.debug(TAG, "상품구매(${ApiType.LOOKUP.label}) API 요청 $TAG > requestProductDetail > broadcastId=$broadcastId, productKey=$productKey")
        sandBoxApi.requestProductOptionSelect(broadcastId, productKey)
            .applyIoToMainSingle()
            .doFinally { setLoading(false) }
            .subscribe(::handleDetailSuccess, ::handleLookupFailure)
            .addTo(compositeDisposable)
    }

    /**
     * Builds groups only for COMBINATION and SIMPLE products, judged by the type of the first
     * option. A missing response, a null or empty option list, or any other type yields an empty
     * list.
     */
    private fun computeOptionItems(): List<DisplayOptionGroupInfo> {
        val response = productResponse.value ?: return ArrayList()
        // When optionSupportYn is true, the product is bought as a single item. A SINGLE entry is
        // appended only when none is present yet, and the option groups stay empty. This check runs
        // every time this method runs, which includes each productResponse or optionSelectResult
        // emission.
        if (response.optionSupportYn.isTrue()) {
            if (getCompleteOptionInfos().orEmpty().none { it.itemType == ItemType.SINGLE }) {
                addSingleOption()
            }
            return ArrayList()
        }
        val type =
            response.options?.getOrNull(0)?.optionType ?: return ArrayList()
        when (type) {
            ProductType.COMBINATION, ProductType.SIMPLE -> {
                return response.buildOptionGroups(getOptionSelectResult())
            }
            else -> return ArrayList()
        }
    }

    /**
     * Forwards the possibly null current response and the open-group position to buildOptionItems.
     * When a new product arrives, it is called with null.
     */
    private fun computeOptionItemsBySelection(selected: Int?): List<DisplayOptionGroupInfo> {
        return productResponse.value.buildOptionItems(selected)
    }

    /**
     * Returns false as soon as the loaded flag is true or cart is enabled. Otherwise the result is
     * the negation of purchase availability. For example, loaded false, cart false and purchase
     * false give true.
     */
    private fun computeOptionEnabled(): Boolean {
        if (detailLoadedLive.value == true) {
            return false
        }
        if (cartEnabledLive.value.isTrue()) {
            return false
        }
        return !purchaseEnabledLive.value.isTrue()
    }

    /**
     * Gathers every input isOrderReady needs at call time. The result therefore reflects the
     * latest value of every source, not just the one that fired.
     */
    private fun computeButtonsEnabled(): Boolean {
        return getProductResponse().isOrderReady(
            getOptionSelectResult(),
            selectedOptionPosition.value,
            getCompleteOptionInfos(),
            detailLoadedLive.value
        )
    }

    private fun computePurchaseEnabled(): Boolean {
        return getProductDetailData().isPurchasable()
    }

    private fun computeCartEnabled(): Boolean {
        return getProductDetailData().isCartAvailable()
    }

    /**
     * For example, purchase true and cart true give false, while purchase true and cart false give
     * true.
     */
    private fun computeGiftEnabled(): Boolean {
        return !purchaseEnabledLive.value.isTrue() || !cartEnabledLive.value.isTrue()
    }

    private fun computeOptionReady(): Boolean {
        return getProductDetailData().isOptionReady()
    }

    /**
     * Both margin callbacks ignore the emitted flag. The margin depends only on the two live
     * values read inside calculateBottomMargin.
     */
    private fun updateCartBottomMargin(
        mediator: MediatorLiveData<Int>,
        ignored: Boolean? = null
    ) {
        mediator.value = calculateBottomMargin()
    }

    private fun updatePurchaseBottomMargin(
        mediator: MediatorLiveData<Int>,
        ignored: Boolean? = null
    ) {
        mediator.value = calculateBottomMargin()
    }

    @Deprecated(message = "가이드 변경됨 제거될 예정")
    private fun calculateBottomMargin(): Int {
        // Cart availability is checked first, so purchase availability alone never yields the
        // wider margin. For example, cart true with purchase true gives 24dp, and cart false with
        // purchase true gives 16dp.
        return when {
            cartEnabledLive.value != true -> {
                16.dpToPx() // 기본 마진
            }

            purchaseEnabledLive.value == true -> {
                24.dpToPx() // 카트와 구매 둘 다 표시되는 경우
            }

            else -> {
                16.dpToPx() // 구매는 불가능하고 장바구니만 가능한 경우
            }
        }
    }

    private fun updateOptionItemsByProduct(
        mediator: MediatorLiveData<List<DisplayOptionGroupInfo>>,
        ignored: ProductDetailResponse? = null
    ) {
        mediator.value = computeOptionItems()
    }

    private fun updateOptionItemsByOption(
        mediator: MediatorLiveData<List<DisplayOptionGroupInfo>>,
        ignored: DisplayOptionSelectedInfo? = null
    ) {
        mediator.value = computeOptionItems()
    }

    /**
     * A new product resets the supplement groups to the unselected state rather than keeping the
     * previous position.
     */
    private fun updateQuantityByProduct(
        mediator: MediatorLiveData<List<DisplayOptionGroupInfo>>,
        ignored: ProductDetailResponse? = null
    ) {
        mediator.value = computeOptionItemsBySelection(null)
    }

    private fun updateQuantityBySelection(
        mediator: MediatorLiveData<List<DisplayOptionGroupInfo>>,
        selected: Int? = null
    ) {
        mediator.value = computeOptionItemsBySelection(selected)
    }

    /**
     * Each of these enabled-state callbacks ignores its argument, which exists only to match the
     * observer shape that addSource expects.
     */
    private fun updateEnabledByQuantity(
        mediator: MediatorLiveData<Boolean>,
        ignored: Int? = null
    ) {
        mediator.value = computeButtonsEnabled()
    }

    private fun updateEnabledByOptionSelect(
        mediator: MediatorLiveData<Boolean>,
        ignored: DisplayOptionSelectedInfo? = null
    ) {
        mediator.value = computeButtonsEnabled()
    }

    private fun updateEnabledByProduct(
        mediator: MediatorLiveData<Boolean>,
        ignored: ProductDetailResponse? = null
    ) {
        mediator.value = computeButtonsEnabled()
    }

    private fun updateEnabledByLoading(
        mediator: MediatorLiveData<Boolean>,
        ignored: Boolean? = null
    ) {
        mediator.value = computeButtonsEnabled()
    }

    private fun updateEnabledByOptionList(
        mediator: MediatorLiveData<Boolean>,
        ignored: List<ProductOptionCompleteInfo>? = null
    ) {
        mediator.value = computeButtonsEnabled()
    }

    /**
     * The purchase and cart callbacks below ignore their argument and read only the raw lookup
     * response through getProductDetailData.
     */
    private fun updatePurchaseByProduct(
        mediator: MediatorLiveData<Boolean>,
        ignored: ProductDetailResponse? = null
    ) {
        mediator.value = computePurchaseEnabled()
    }

    private fun updatePurchaseByFlag(
        mediator: MediatorLiveData<Boolean>,
        ignored: Boolean? = null
    ) {
        mediator.value = computePurchaseEnabled()
    }

    private fun updateCartByProduct(
        mediator: MediatorLiveData<Boolean>,
        ignored: ProductDetailResponse? = null
    ) {
        mediator.value = computeCartEnabled()
    }

    private fun updateCartByFlag(mediator: MediatorLiveData<Boolean>, ignored: Boolean? = null) {
        mediator.value = computeCartEnabled()
    }

    private fun updateGiftEnabledByPurchase(
        mediator: MediatorLiveData<Boolean>,
        ignored: Boolean? = null
    ) {
        mediator.value = computeGiftEnabled()
    }

    private fun updateGiftEnabledByCart(
        mediator: MediatorLiveData<Boolean>,
        ignored: Boolean? = null
    ) {
        mediator.value = computeGiftEnabled()
    }

    private fun updateOptionEnabledByLoading(
        mediator: MediatorLiveData<Boolean>,
        ignored: Boolean? = null
    ) {
        mediator.value = computeOptionEnabled()
    }

    private fun updateOptionEnabledByCart(
        mediator: MediatorLiveData<Boolean>,
        ignored: Boolean? = null
    ) {
        mediator.value = computeOptionEnabled()
    }

    private fun updateOptionEnabledByPurchase(
        mediator: MediatorLiveData<Boolean>,
        ignored: Boolean? = null
    ) {
        mediator.value = computeOptionEnabled()
    }

    /**
     * Option readiness depends only on the raw response, whether this callback is triggered by the
     * mapped product or by the loaded flag.
     */
    private fun updateOptionEnabledByProduct(
        mediator: MediatorLiveData<Boolean>,
        ignored: ProductDetailResponse? = null
    ) {
        mediator.value = computeOptionReady()
    }

    private fun updateOptionEnabledByDetail(
        mediator: MediatorLiveData<Boolean>,
        ignored: Boolean? = null
    ) {
        mediator.value = computeOptionReady()
    }

    /**
     * Any earlier error dialog is hidden first. On a success response the data is stored before
     * requestLogEye runs, because that request reads getProductDetailData and would otherwise stop
     * at its null check.
     */
    private fun handleDetailSuccess(result: ProductOptionSelectResponse) {
        Logger.debug(
            TAG,
            "상품구매(${ApiType.LOOKUP.label}) API 응답(성공) $TAG > onSuccessProductDetailInfoResult > result=$result"
        )
        clearDetailState()
        if (result.isSuccessResponse()) {
            productDetailData.setValue(result)
            setGiftInfo(result.getDeliveryFeePayType())
            requestLogEye()
        } else {
            Logger.info(
                TAG,
                "상품구매(${ApiType.LOOKUP.label}) 상품키=${result.productKey}, 옵션지원여부=${result.productDetail?.optionSupportYn}, 미지원옵션=${
                    result.productDetail?.options
                        ?.getOrNull(0)?.optionType
                }"
            )
            // An unsupported product stores no data, so every derived LiveData keeps its initial
            // state, and only the dialog appears.
            showDialog(ApiErrorType.NOT_SUPPORT_PRODUCT) {
                setSnackBarVisible(false)
            }
        }
    }

    /**
     * The URL is published only when present. A null URL leaves giftUrlLive unchanged.
     */
    private fun handleGiftSuccess(result: ProductGiftResponse) {
        Logger.debug(
            TAG,
            "상품구매(${ApiType.GIFT.label}) API 응답(성공) $TAG > onSuccessProductGiftResult > result=$result"
        )
        clearDetailState()
        result.url?.let {
            giftUrlMutable.value = it
        }
    }

    /**
     * The purchase URL goes out through the same giftUrlLive as the gift flow, so a single
     * observer handles both.
     */
    private fun handlePurchaseSuccess(result: ProductOrderResponse) {
        Logger.debug(
            TAG,
            "상품구매(${ApiType.PURCHASE.label}) API 응답(성공) $TAG > onSuccessProductPurchaseResult > result=$result"
        )
        clearDetailState()
        result.url?.let {
            giftUrlMutable.value = it
        }
    }

    /**
     * The cart URL is published only when the user taps the snackbar action, which also logs the
     * click first.
     */
    private fun handleCartSuccess(result: ProductOrderResponse) {
        Logger.debug(
            TAG,
            "상품구매(${ApiType.CART.label}) API 응답(성공) $TAG > onSuccessProductCartResult > result=$result"
        )
        clearDetailState()
        showSnackBar(
            message = ToastMessage(
                messageText = ResourceUtils.getString(R.string.selective_viewer_product_cart_success_message),
                actionText = ResourceUtils.getString(R.string.selective_viewer_product_cart_button_text),
                onActionClicked = {
                    ClickLogger.logClick(
                        area = ClickArea.LIVE_OPTION_CART_WEBVIEW,
                        replayEvent = AnalyticsEvent.LIVE_LIVE_REPLAY_OPTION_CART_WEBVIEW
                    )
                    result.url?.let { giftUrlMutable.value = it }
                },
            )
        )

    }

    /**
     * An error snackbar is always shown. Only a timeout adds a dialog, and its retry runs
     * requestCart again directly, without going through validateBeforeOrder.
     */
    private fun handleCartFailure(throwable: Throwable) {
        val errorInfo = ApiErrorConverter.convert(throwable)

        Logger.error(
            TAG,
            "상품구매(${ApiType.CART.label}) API 응답(실패) $TAG > onErrorProductCartResult > message=${errorInfo.message}",
            throwable
        )
        showSnackBar(
            ToastMessage(
                messageText = errorInfo.message,
                iconResId = R.drawable.ic_snackbar_error
            )
        )
        if (errorInfo.isTimeout()) {
            showDialog(ApiErrorType.TIMEOUT) {
                requestCart()
            }
        }
    }

    /**
     * Both a timeout and the not-found-or-bad-request case show the TIMEOUT dialog. Its action
     * calls setSnackBarVisible(false) rather than starting a new lookup.
     */
    private fun handleLookupFailure(throwable: Throwable) {
        val errorInfo = ApiErrorConverter.convert(throwable)

        Logger.error(
            TAG,
            "상품구매(${ApiType.LOOKUP.label}) API 응답(실패) $TAG > onErrorProductDetailInfoResult > message=${errorInfo.message}",
            throwable
        )
        showSnackBar(
            ToastMessage(
                messageText = errorInfo.message,
                iconResId = R.drawable.ic_snackbar_error
            )
        )
        if (errorInfo.isTimeout() || errorInfo.isNotFoundOrBadRequestNoCode()) {
            showDialog(ApiErrorType.TIMEOUT) {
                setSnackBarVisible(false)
            }
        }
    }

    /**
     * Same pattern as the cart failure: a snackbar always appears, and only a timeout offers a
     * dialog whose retry calls requestGift directly.
     */
    private fun handleGiftFailure(throwable: Throwable) {
        val errorInfo = ApiErrorConverter.convert(throwable)

        Logger.error(
            TAG,
            "상품구매(${ApiType.GIFT.label}) API 응답(실패) $TAG > onErrorProductGiftResult > message=${errorInfo.message}",
            throwable
        )
        showSnackBar(
            ToastMessage(
                messageText = errorInfo.message,
                iconResId = R.drawable.ic_snackbar_error
            )
        )
        if (errorInfo.isTimeout()) {
            showDialog(ApiErrorType.TIMEOUT) {
                requestGift()
            }
        }
    }

    /**
     * Same pattern again: a snackbar always appears, and only a timeout offers a dialog whose
     * retry calls requestPurchase without revalidating.
     */
    private fun handlePurchaseFailure(throwable: Throwable) {
        val errorInfo = ApiErrorConverter.convert(throwable)

        Logger.error(
            TAG,
            "상품구매(${ApiType.PURCHASE.label}) API 응답(실패) $TAG > onErrorProductPurchaseResult > message=${errorInfo.message}",
            throwable
        )
        showSnackBar(
            message = ToastMessage(
                messageText = errorInfo.message,
                iconResId = R.drawable.ic_snackbar_error
            )
        )
        if (errorInfo.isTimeout()) {
            showDialog(ApiErrorType.TIMEOUT) {
                requestPurchase()
            }
        }
    }

    /**
     * Each call replaces the dialog value, and the listener becomes the dialog's retry action.
     * clearDetailState later writes showErrorLayout = false to hide it.
     */
    private fun showDialog(errorType: ApiErrorType, listener: (() -> Unit)? = null) {
        dialogMutable.setValue(
            ApiErrorInfo(
                errorType = errorType,
                showErrorLayout = true,
                retryAction = listener
            )
        )
    }

    private fun setSnackBarVisible(show: Boolean = true) {
    }

    /**
     * Public setter that is also called from handleDetailSuccess. The value it holds is what every
     * later gift, purchase or cart request body receives.
     */
    fun setGiftInfo(payType: DeliveryFeePayType?) {
        this.giftInfo = payType
    }

    /**
     * Chooses the minimum or maximum message from rangeBound and formats the replacement quantity
     * with grouping, so 1200 becomes "1,200" in an English locale. The original quantity only
     * appears in the log.
     */
    private fun showQuantityError(
        rangeBound: RangeBound,
        replaceQuantity: Int,
        originalQuantity: Int
    ) {
        val resId = when (rangeBound) {
            RangeBound.MIN -> R.string.selective_viewer_min_quantity_message
            RangeBound.MAX -> R.string.selective_viewer_max_quantity_message
        }
        val message = ResourceUtils.getFormattedString(resId, "%,d".format(replaceQuantity))
        Logger.info(
            TAG,
            "$TAG > showQuantityErrorSnackBar > showQuantityErrorSnackBar > productKey=$productKey, originalQuantity=$originalQuantity, replaceQuantity=$replaceQuantity, message=$message, QuantityInfo=${getProductResponse()?.quantityInfo}"
        )
        showSnackBar(
            message = ToastMessage(
                messageText = message,
                iconResId = R.drawable.ic_snackbar_error,
            )
        )

    }

    /**
     * Checks run in order: a missing orderable line comes first and shows a snackbar, then the
     * login check, which closes the screen. Both failures return false, so the caller sends
     * nothing.
     */
    private fun validateBeforeOrder(): Boolean {
        return when {
            !isOptionLoading() -> {
                showSnackBar(
                    message = ToastMessage(
                        messageText = ResourceUtils.getString(R.string.selective_viewer_not_ready_message),
                        iconResId = R.drawable.ic_snackbar_error,
                        bottomMarginDp = ShoppingLiveViewerSdkUiConfigsManager.getSnackBarMarginBottomDp()
                    )
                )
                false
            }

            !isNaverLoggedIn() -> {
                finishScreen()
                false
            }

            else -> true
        }
    }

    /**
     * Used when a request body could not be built. No network call was made, so no doFinally
     * exists and loading has to be cleared here.
     */
    private fun showRequestFailure(throwable: Throwable, tag: String) {
        setLoading(false)
        showSnackBar(
            message = ToastMessage(
                messageText = ResourceUtils.getString(R.string.selective_viewer_request_failure_message),
                iconResId = R.drawable.ic_snackbar_error,
            )
        )
        Logger.error(TAG, "$tag => ${throwable.message}", throwable)
    }

    /**
     * Only a pick at the last level completes a line, and earlier levels return early with the
     * partial picks kept. For example, depth 3 gives targetIndex 2, while depth 1 or 0 gives 0. A
     * null result from findOptionIds also ends the method without feedback.
     */
    private fun addOptionCombination(item: DisplayOptionItemInfo, select: DisplayOptionSelectedInfo) {
        val depth = optionDepth
        val targetIndex = if (depth - 1 > 0) depth - 1 else 0
        if (item.regOrder != targetIndex) return
        val optionIds =
            getProductDetailData()?.findOptionIds(select) ?: return
        val isOption = getProductDetailData()?.hasOptionMatch(select) ?: false
        val optionName = select.joinToOptionDisplayName()
        val amount = getProductDetailData()?.price ?: 0
        // Names of all option groups, with null names dropped. They are stored as the line's
        // optionNames.
        val branchIds = getProductResponse()?.options?.mapNotNullTo(ArrayList()) { product ->
            product.name
        } ?: ArrayList()
        val options = getCompleteOptionInfos().orEmpty()

        // If the same id list is already present, a snackbar is shown and the picks are reset, so
        // the user starts over instead of getting a duplicate line.
        if (options.any { it.optionId == optionIds }) {
            showSnackBar(
                message = ToastMessage(
                    messageText = ResourceUtils.getString(R.string.selective_viewer_option_limit_message),
                    iconResId = -1,
                )
            )
            setOptionSelectResult(DisplayOptionSelectedInfo(postEnableRegOrder = null))
            return
        }

        // The line starts at quantity 1, the product's base price and a zero option price.
        // todayDispatch is taken from hasOptionMatch.
        val complete = ProductOptionCompleteInfo(
            optionId = optionIds,
            optionName = optionName,
            quantity = 1,
            price = amount,
            optionPrice = 0,
            todayDispatch = isOption,
            optionNames = branchIds,
            optionValues = select.selectedOptionList.filterNotNull().toMutableList(),
            optionElementsType = OptionElementsType.OPTION,
            itemType = ItemType.OPTIONAL
        )
        addCompleteOptionInfo(complete)
        setOptionSelectResult(DisplayOptionSelectedInfo(postEnableRegOrder = null))
    }

    /**
     * The matched combination's additional price is added to the base price. For example, a base
     * of 10000 and an additional 2000 give price 12000 and optionPrice 2000. A missing combination
     * or id ends the method without feedback.
     */
    private fun addSingleCombinationOption(item: DisplayOptionItemInfo, select: DisplayOptionSelectedInfo) {
        val depth = optionDepth
        // This uses the same last-level rule as addOptionCombination. For example, depth 2 means
        // only regOrder 1 completes the selection.
        val targetIndex = if (depth - 1 > 0) depth - 1 else 0
        if (item.regOrder != targetIndex) return
        val optionName = select.joinToOptionDisplayName()
        val combination = getProductDetailData()?.findOptionCombination(select) ?: return
        val optionId = combination.id ?: return
        val quantity = 1
        val amount = getProductDetailData()?.price ?: 0
        val additional = combination.additionalPrice ?: 0
        val choices =
            getProductResponse()?.options?.mapNotNullTo(ArrayList()) { option -> option.name }
                ?: ArrayList()
        val codSupported = combination.todayDispatch

        val amountAppliedType = OptionElementsType.COMBINATION
        val optionType = ItemType.PRICING_OPTIONAL
        val options = getCompleteOptionInfos().orEmpty()

        // A combination is identified by its single id wrapped in a list. The list form is what
        // lets it compare equal to optionId.
        if (options.any { it.optionId == listOf(optionId) }) {
            showSnackBar(
                message = ToastMessage(
                    messageText = ResourceUtils.getString(R.string.selective_viewer_option_limit_message),
                    iconResId = -1,
                )
            )
            setOptionSelectResult(DisplayOptionSelectedInfo(postEnableRegOrder = null))
            return
        }

        val complete = ProductOptionCompleteInfo(
            optionId = listOf(optionId),
            optionName = optionName,
            quantity = quantity,
            price = amount + additional,
            optionPrice = additional,
            todayDispatch = codSupported,
            optionNames = choices,
            optionValues = select.selectedOptionList.filterNotNull().toMutableList(),
            optionElementsType = amountAppliedType,
            itemType = optionType
        )
        addCompleteOptionInfo(complete)

        setOptionSelectResult(DisplayOptionSelectedInfo(postEnableRegOrder = null))
    }

    /**
     * Needs both the product name and the price; if either is missing, nothing is added. Because
     * no SINGLE line then exists, computeOptionItems tries again on its next run. The quantity
     * starts at the product's minimum quantity, or 1 when none is given.
     */
    private fun addSingleOption() {
        val selectedOption = getProductDetailData()?.productName ?: return
        val amount =
            getProductDetailData()?.price ?: return
        val acceptExchange = getProductResponse()?.acceptExchangeYn == true
        val quantity = getProductResponse()?.quantityInfo?.minQuantity ?: 1

        val complete = ProductOptionCompleteInfo(
            optionId = emptyList(),
            optionName = selectedOption,
            quantity = quantity,
            price = amount,
            optionPrice = 0,
            todayDispatch = false,
            optionElementsType = OptionElementsType.OPTION,
            itemType = ItemType.SINGLE,
            isSupportSupplements = acceptExchange
        )

        addCompleteOptionInfo(complete)
    }

    /**
     * The open group's position chooses the parent: with position 1, the second quantity group's
     * title is the parent, and the supplement is found by that title and the tapped name. Any
     * missing piece returns silently. A duplicate id shows the limit snackbar but leaves the picks
     * untouched.
     */
    private fun addSupplementOption(optionName: String) {
        val item = quantityItemsMediator.value
            ?.getOrNull(selectedOptionPosition.value ?: return) ?: return
        val parentOption = item.title ?: return
        val detail = getProductDetailData()
            ?.findSupplementOption(parentOption, optionName) ?: return
        val optionId = detail.id ?: return
        val amount = getProductDetailData()?.price ?: 0
        val additional = detail.additionalPrice ?: 0L
        val options = getCompleteOptionInfos().orEmpty()
        if (options.any { it.optionId == listOf(optionId) }) {
            showSnackBar(
                message = ToastMessage(
                    messageText = ResourceUtils.getString(R.string.selective_viewer_option_limit_message),
                    iconResId = -1
                )
            )
            return
        }
        val complete = ProductOptionCompleteInfo(
            optionId = listOf(optionId),
            optionName = optionName,
            quantity = 1,
            price = amount,
            optionPrice = additional.toInt(),
            optionNames = mutableListOf(parentOption),
            optionValues = mutableListOf(optionName),
            optionElementsType = OptionElementsType.SUPPLEMENT,
            itemType = ItemType.SUPPLEMENTED
        )

        addCompleteOptionInfo(complete)
    }

    /**
     * Drops every line whose id list equals optionId and copies the rest. The result goes through
     * setCompleteOptionInfos, so readiness and today-dispatch are re-evaluated.
     */
    fun selectOptionIds(optionId: List<Long>) {
        val options = getCompleteOptionInfos().orEmpty()
        val updated = options.filter { it.optionId != optionId }.map { it.copy() }.toList()
        setCompleteOptionInfos(updated)
    }

    /**
     * Existing lines are copied, the new one is appended, and the list is sorted by createAt
     * descending, so the largest createAt comes first. Because changeOptionRange refreshes
     * createAt, an edited line moves to the front at the next add.
     */
    private fun addCompleteOptionInfo(complete: ProductOptionCompleteInfo) {
        val updated = getCompleteOptionInfos().orEmpty()
            .map { it.copy() }
            .toMutableList()
            .apply { add(complete) }
            .sortedByDescending { it.createAt }
        setCompleteOptionInfos(updated)
    }

    /**
     * The warning check runs before the new list is published to observers.
     */
    private fun setCompleteOptionInfos(options: List<ProductOptionCompleteInfo>) {
        checkTodayDispatch(options)
        completeOptionInfos.setValue(options)
    }

    private fun setOptionSelectResult(newResult: DisplayOptionSelectedInfo) {
        optionSelectResult.value = newResult
    }

    private fun getProductDetailData(): ProductOptionSelectResponse? {
        return productDetailData.value
    }

    private fun getProductResponse(): ProductDetailResponse? {
        return productResponse.value
    }

    private fun getCompleteOptionInfos(): List<ProductOptionCompleteInfo>? {
        return completeOptionInfosLive.value
    }

    private fun getOptionSelectResult(): DisplayOptionSelectedInfo? {
        return optionSelectResult.value
    }

    /**
     * A warning needs at least one line marked todayDispatch and at least one line for which
     * isNotTodayDispatch holds. Once shown, todayDispatchErrorShown blocks it permanently. A list
     * with no todayDispatch line never warns.
     */
    private fun checkTodayDispatch(options: List<ProductOptionCompleteInfo>) {
        if (options.none { it.todayDispatch == true }) return
        if (todayDispatchErrorShown) return
        if (options.any { it.isNotTodayDispatch() }) {
            todayDispatchErrorShown = true
            showSnackBar(
                message = ToastMessage(
                    messageText = ResourceUtils.getString(R.string.selective_viewer_today_dispatch_message),
                    iconResId = R.drawable.ic_snackbar_error
                )
            )
            Logger.debug(
                TAG,
                "$TAG > showTodayDispatchErrorIfNeeded > Not Available TodayDispatch > completeOptionInfoList=$options"
            )
        }
    }

    /**
     * Hides any error dialog. Every success handler calls this first.
     */
    private fun clearDetailState() {
        dialogMutable.setValue(ApiErrorInfo(showErrorLayout = false, retryAction = null))
    }

    /**
     * Loading is switched on before the body is built. The null checks throw inside runCatching,
     * so a missing line list or lookup ends in showRequestFailure. On success, the log prints the
     * raw viewerRequestInfo.broadcastId, which may be null, while the call uses the broadcastId
     * property with its fallback.
     */
    private fun requestGift() {
        setLoading(true)
        val completeInfoList = getCompleteOptionInfos()

        runCatching {
            if (completeInfoList == null) throw NullPointerException("completeInfoList is Null")
            val productOption =
                getProductDetailData()
                    ?: throw NullPointerException("productOptionSelectResultValue is Null")
            productOption.buildGiftRequest(
                completeOptionInfoList = completeInfoList,
                viewerType = viewerRequestInfo.viewerType,
                giftInfo = giftInfo,
            )
        }.fold(
            onSuccess = { requestBody ->
                val broadcastId = viewerRequestInfo.broadcastId
                Logger.debug(
                    TAG,
                    "상품구매(${ApiType.GIFT.label}) API 요청 $TAG > requestProductGift > broadcastId=$broadcastId, productKey=$productKey, requestBody=${requestBody.requestBodyToString()}"
                )
                sandBoxApi.requestProductOnGift(this.broadcastId, productKey, requestBody)
                    .applyIoToMainSingle()
                    .doFinally { setLoading(false) }
                    .subscribe(::handleGiftSuccess, ::handleGiftFailure)
                    .addTo(compositeDisposable)
            },
            onFailure = {
                showRequestFailure(it, getProductDetailData().describeRequest(ApiType.GIFT))
            }
        )


    }

    /**
     * Same flow as requestGift, except that the completed lines and the lookup are both checked
     * inside runCatching, and the response goes to handlePurchaseSuccess or handlePurchaseFailure.
     */
    private fun requestPurchase() {
        setLoading(true)
        runCatching {
            val completeInfoList =
                getCompleteOptionInfos()
                    ?: throw NullPointerException("productOptionCompleteInfoListValue is Null")

            val productOption =
                getProductDetailData()
                    ?: throw NullPointerException("productOptionSelectResultValue is Null")

            productOption.buildPurchaseRequest(
                completeOptionInfoList = completeInfoList,
                viewerType = viewerRequestInfo.viewerType,
                giftInfo = giftInfo,
            )
        }.fold(
            onSuccess = { requestBody ->
                val broadcastId = viewerRequestInfo.broadcastId

                Logger.debug(
                    TAG,
                    "상품구매(${ApiType.PURCHASE.label}) API 요청 $TAG > requestProductPurchase > broadcastId=$broadcastId, productKey=$productKey, requestBody=${requestBody.requestBodyToString()}"
                )
                sandBoxApi.requestProductOnPurchase(this.broadcastId, productKey, requestBody)
                    .applyIoToMainSingle()
                    .doFinally { setLoading(false) }
                    .subscribe(::handlePurchaseSuccess, ::handlePurchaseFailure)
                    .addTo(compositeDisposable)
            },
            onFailure = {
                showRequestFailure(it, getProductDetailData().describeRequest(ApiType.PURCHASE))
            }
        )
    }

    /**
     * Same flow as requestPurchase, but with the cart body and the cart handlers. A timeout retry
     * from handleCartFailure re-enters here directly.
     */
    private fun requestCart() {
        setLoading(true)
        runCatching {
            val completeInfoList =
                getCompleteOptionInfos()
                    ?: throw NullPointerException("completeInfoList is Null")

            val productOption =
                getProductDetailData()
                    ?: throw NullPointerException("productOptionSelectResultValue is Null")

            productOption.buildCartRequest(
                completeOptionInfoList = completeInfoList,
                viewerType = viewerRequestInfo.viewerType,
                giftInfo = giftInfo,
            )
        }.fold(
            onSuccess = { requestBody ->
                val broadcastId = viewerRequestInfo.broadcastId

                Logger.debug(
                    TAG,
                    "상품구매(${ApiType.CART.label}) API 요청 $TAG > requestProductCart > broadcastId=$broadcastId, productKey=$productKey, requestBody=${requestBody.requestBodyToString()}"
                )
                sandBoxApi.requestProductOnCart(this.broadcastId, productKey, requestBody)
                    .applyIoToMainSingle()
                    .doFinally { setLoading(false) }
                    .subscribe(::handleCartSuccess, ::handleCartFailure)
                    .addTo(compositeDisposable)
            },
            onFailure = {
                showRequestFailure(it, getProductDetailData().describeRequest(ApiType.CART))

            }
        )

    }

    /**
     * Sent without a loading indicator. Both a body-building failure and a network error are only
     * logged, and the user sees nothing.
     */
    private fun requestLogEye() {
        runCatching {
            val productOption =
                getProductDetailData()
                    ?: throw NullPointerException("productOptionSelectResultValue is Null")

            productOption.buildLogEyeRequest(
                viewerType = viewerRequestInfo.viewerType
            )
        }.fold(
            onSuccess = { requestBody ->
                val broadcastId = viewerRequestInfo.broadcastId
                Logger.debug(
                    TAG,
                    "상품구매(${ApiType.LOG_EYE.label}) API 요청 $TAG > requestProductLogEye > broadcastId=$broadcastId, productKey=$productKey, requestBody=${requestBody.requestBodyToString()}"
                )
                sandBoxApi.requestProductOnEye(this.broadcastId, productKey, requestBody)
                    .applyIoToMainCompletable()
                    .subscribe({}, { Logger.error(TAG, "${getProductDetailData().describeRequest(ApiType.LOG_EYE)} => ${it.message}", it) })
                    .addTo(compositeDisposable)
            },
            onFailure = { throwable ->

                Logger.error(
                    TAG,
                    "${getProductDetailData().describeRequest(ApiType.LOG_EYE)} => ${throwable.message}",
                    throwable
                )
            }
        )
    }

    /**
     * Adds the tapped supplement under the currently open group, then calls
     * setSelectedOptionPosition with null. That leaves the position null whatever it held before,
     * which closes the group.
     */
    fun onOptionSelected(option: DisplayOptionItemInfo) {
        addSupplementOption(option.optionName)
        setSelectedOptionPosition()
    }

    /**
     * The first option's type chooses the flow. The new picks are stored before the add method
     * runs, and a completed or duplicate line makes that method replace them with a fresh
     * selection. For any other type nothing is stored.
     */
    fun selectOption(selectedOption: DisplayOptionItemInfo) {
        val currentSelection = getOptionSelectResult()
            ?: DisplayOptionSelectedInfo()
        val selectInfo =
            currentSelection.setOptionAtIndex(
                clickRegOrder = selectedOption.regOrder,
                optionName = selectedOption.optionName
            )
        when (getProductDetailData()?.productDetail?.options?.getOrNull(0)?.optionType) {
            ProductType.COMBINATION -> {
                setOptionSelectResult(selectInfo)
                addSingleCombinationOption(selectedOption, selectInfo)
            }

            ProductType.SIMPLE -> {
                setOptionSelectResult(selectInfo)
                addOptionCombination(selectedOption, selectInfo)
            }

            else -> {}
        }
    }

    /**
     * Keeps picks up to and including removeFrom and clears the rest; null clears them all. For
     * example, picks [a, b, c] with removeFrom 0 become [a, null, null]. postEnableRegOrder
     * becomes null when it already equals removeFrom, and removeFrom otherwise.
     */
    fun resetOptionSelections(removeFrom: Int?) {
        val prev = getOptionSelectResult() ?: DisplayOptionSelectedInfo()
        val optionList = prev.selectedOptionList.mapIndexed { index, value ->
            if (removeFrom == null) {
                null
            } else if (index <= removeFrom) {
                value
            } else {
                null
            }
        }
        val selectedIndex = if (prev.postEnableRegOrder == removeFrom) null else removeFrom
        setOptionSelectResult(
            prev.copy(
                selectedOptionList = optionList,
                postEnableRegOrder = selectedIndex
            )
        )
    }

    /**
     * Only lines whose id list equals optionId change. updateOptionQuantity returns the quantity
     * to store and reports an out-of-range request through the callback, which shows the min or
     * max snackbar with the replacement value.
     */
    fun changeOptionRange(optionId: List<Long>, quantity: Int) {
        val list = getCompleteOptionInfos().orEmpty().map { item ->
            if (item.optionId != optionId) return@map item
            val amount = getProductResponse().updateOptionQuantity(item.itemType, quantity, rangeBound = { minMax, replaceQuantity ->
                        showQuantityError(minMax, replaceQuantity, quantity) })
            item.copy(quantity = amount, createAt = System.currentTimeMillis())
        }
        setCompleteOptionInfos(list)
    }

    /**
     * Works as a toggle. For example, with the value at 2, a call with 2 gives null and a call
     * with 3 gives 3.
     */
    fun setSelectedOptionPosition(position: Int? = null) {
        selectedOptionPosition.value =
            if (selectedOptionPosition.value == position) null else position
    }

    /**
     * Disposing stops every pending request callback before the ViewModel goes away.
     */
    override fun onCleared() {
        compositeDisposable.dispose()
        super.onCleared()
    }

    /**
     * All three order buttons validate first, so an order is sent only with an orderable line and
     * a logged-in user.
     */
    fun onGiftButtonClicked() {
        if (!validateBeforeOrder()) return
        requestGift()
    }

    fun onCartButtonClicked() {
        if (!validateBeforeOrder()) return
        requestCart()
    }

    fun onPurchaseButtonClicked() {
        if (!validateBeforeOrder()) return
        requestPurchase()
    }

    private fun showSnackBar(message: ToastMessage) {
        snackBarMutable.setValue(message)
    }

    /**
     * readyLive is a map result, so its value stays null while nothing observes it, and this then
     * returns false.
     */
    private fun isOptionLoading(): Boolean = readyLive.value ?: false

    private fun setLoading(show: Boolean) {
        loadingMutable.setValue(show)
    }

    private fun finishScreen() {
        finishEventMutable.setValue(Unit)
    }

    /**
     * Reads the login state from the SDK configs manager at the moment of the click.
     */
    private fun isNaverLoggedIn(): Boolean {
        return ShoppingLiveViewerSdkConfigsManager.isNaverLoggedIn()
    }

    /**
     * Only publishes the value for observers; nothing in this class reads it.
     */
    fun setOptionLoading(isLoading: Boolean) {
        optionLoadingMutable.setValue(isLoading)
    }

    /**
     * These getters expose the private mutable state as LiveData, which observers cannot set.
     */
    fun getBottomMargin(): LiveData<Int> {
        return bottomMarginLive
    }

    fun getReadyLive(): LiveData<Boolean> {
        return readyLive
    }

    fun getGiftUrlLive(): LiveData<String> {
        return giftUrlLive
    }

    fun getOptionListLive(): LiveData<List<DeliveryInfo>> {
        return optionListLive
    }

    fun getQuantityItemsLive(): LiveData<List<DisplayOptionGroupInfo>> {
        return quantityItemsLive
    }

    fun getCompleteOptionInfosLive(): LiveData<List<ProductOptionCompleteInfo>> {
        return completeOptionInfosLive
    }

    fun getOptionItemsLive(): LiveData<List<DisplayOptionGroupInfo>> {
        return optionItemsLive
    }

    fun getPurchaseEnabled(): LiveData<Boolean> {
        return purchaseEnabledLive
    }

    fun getButtonEnabled(): LiveData<Boolean> {
        return buttonLive
    }

    internal fun getDialogLive(): LiveData<ApiErrorInfo> {
        return dialogLive
    }

    fun getCartEnabled(): LiveData<Boolean> {
        return cartEnabledLive
    }

    fun getOptionLoadingLive(): LiveData<Boolean> {
        return optionLoadingLive
    }

    fun getGiftEnabled(): LiveData<Boolean> {
        return giftEnabledLive
    }

    fun getPriceLive(): LiveData<Boolean> {
        return priceLive
    }

    fun getLoadingLive(): LiveData<Boolean> {
        return loadingLive
    }

    fun getFinishEventLive(): LiveData<Unit> {
        return finishEventLive
    }

    fun getDetailLoadedLive(): LiveData<Boolean> {
        return detailLoadedLive
    }

    fun getOptionEnabledLive(): LiveData<Boolean> {
        return optionEnabledLive
    }

    fun getSnackBarLive(): LiveData<ToastMessage> {
        return snackBarLive
    }
}
