/*
 * Tracks short-clip reward progress for two reward types, page view and product click, and exposes
 * LiveData flags and counts that decide what the reward UI shows. showProductList compares the
 * clip's reward types with the last set it saw and, when they differ, fetches reward status
 * through requestShortClipRewards. Post responses come back through requestPostShortClipRewards,
 * and both paths feed processRewardResult, updateRewardStatus and processRewardClick. Raw
 * MutableLiveData flags are combined by MediatorLiveData objects wired in handleLiveData, and each
 * derived flag is exposed through distinctUntilChanged. The two stored ShortClipRewardResult
 * fields, the isProductRequesting flag and delayed coroutines that check fullscreenLive before
 * acting make up the shared state, which resetState clears whenever readiness drops.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.shortclip.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.distinctUntilChanged
import androidx.lifecycle.viewModelScope
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkConfigsManager
import com.navercorp.android.selective.livecommerceviewer.data.shortclip.model.rewards.ShortClipRewardResult
import com.navercorp.android.selective.livecommerceviewer.tools.extension.isNotNullOrEmpty
import com.navercorp.android.selective.livecommerceviewer.tools.extension.isNullOrFalse
import com.navercorp.android.selective.livecommerceviewer.tools.extension.isPositive
import com.navercorp.android.selective.livecommerceviewer.tools.extension.isTrue
import com.navercorp.android.selective.livecommerceviewer.tools.extension.toJsonElement
import com.navercorp.android.selective.livecommerceviewer.tools.preference.CalreDexViewerPreference
import logging.Logger
import app.replay.view.ReplayProductViewModel
import com.navercorp.android.selective.livecommerceviewer.ui.common.modalwebview.ModalWebViewRequestInfo
import externalproduct.ProductSourceType
import live.product.shortform.ProductDetail
import shortclip.ShortClipResult
import rewards.ShortClipRewardResponse
import rewards.ShortClipRewardType
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * dataStore is returned both as dataSource and by getShoppingViewModel, so every readiness,
 * fullscreen, clip status and request info value is read from that one object.
 */
internal class ShortClipRewardsViewModel(
    private val dataStore: ReplayProductViewModel,
) : ShortClipBaseViewModel() {
    /**
     * Both delays run in viewModelScope, and the action after each delay only happens if
     * fullscreenLive is true once the time has passed.
     */
    companion object {

        private val TAG = ShortClipRewardsViewModel::class.java.simpleName

        // 시청보상 요청 전 대기 시간
        private const val WATCHING_DELAY_MS = 3000L // 3초

        // 달성완료 아이콘 노출 유지 시간
        private const val REWARD_HIDE_DELAY_MS = 30000L
    }

    /**
     * A null field means no result is stored for that type, either because none arrived yet or
     * because resetRewardResult cleared it after a reward link came back.
     */
    private var pageViewRewardResult: ShortClipRewardResult? = null
    private var productClickRewardResult: ShortClipRewardResult? = null

    /**
     * While true, updateRewardStatus skips the PRODUCT_CLICK branch, so product click counts and
     * the info icon stay as they are until requestProductRewardIfNeeded or a guard in
     * requestProductRewards clears the flag.
     */
    private var isProductRequesting: Boolean = false

    /**
     * Only the sources added in handleLiveData and setVisible write this; observers see the
     * distinct version, so recomputing the same value does not notify them again.
     */
    private val isVisibleState = MediatorLiveData<Boolean>()
    private val isVisible: LiveData<Boolean> = isVisibleState.distinctUntilChanged()

    /**
     * Set from the SDK login check in requestShortClipRewards and cleared by resetState; it feeds
     * both the button and the enabled checks.
     */
    private val loggedIn = MutableLiveData<Boolean>()
    private val isLoggedInLive: LiveData<Boolean> = loggedIn.distinctUntilChanged()

    /**
     * Recomputed through isPageViewButtonReady whenever fullscreen, login, page view count, page
     * view button or watching reward flags change; getProductClickVisibleLive exposes it.
     */
    private val isButtonVisible = MediatorLiveData<Boolean>()
    private val isButtonVisibleLive = isButtonVisible.distinctUntilChanged()

    /**
     * Recomputed through isProductClickReady from fullscreen, login, product click count, product
     * click finished and product click visible flags; getPageViewEnabledLive exposes it.
     */
    private val isPageViewEnabled = MediatorLiveData<Boolean>()
    private val isPageViewEnabledLive = isPageViewEnabled.distinctUntilChanged()

    /**
     * Written by setPageViewRewardVisible with whether the stored page view result reports
     * finished.
     */
    private val isPageViewFinished = MutableLiveData<Boolean>()
    private val isPageViewFinishedLive: LiveData<Boolean> = isPageViewFinished.distinctUntilChanged()

    /**
     * Written by setPageViewInfoVisible with whether the stored product click result reports
     * finished.
     */
    private val isPageViewInfoVisible = MutableLiveData<Boolean>()
    private val isPageViewInfoVisibleLive = isPageViewInfoVisible.distinctUntilChanged()

    /**
     * Holds the stored page view result's maxCount, or 0 when none is stored;
     * canShowPageViewReward compares it against that same maxCount.
     */
    private val pageViewCount = MutableLiveData<Int>()
    private val pageViewCountLive: LiveData<Int> = pageViewCount.distinctUntilChanged()

    private val productClickCount = MutableLiveData<Int>()
    private val productClickCountLive: LiveData<Int> = productClickCount.distinctUntilChanged()

    /**
     * Unlike the other outputs this is not wrapped in distinctUntilChanged, so each
     * processRewardClick re-emits even when the type repeats.
     */
    private val rewardType = MutableLiveData<ShortClipRewardType>()
    private val rewardTypeLive: LiveData<ShortClipRewardType> = rewardType

    /**
     * Always set to the inverse of the all-finished flag by setAllRewardsFinished, and it is the
     * last condition in isRewardVisible.
     */
    private val isProductClickStarted = MutableLiveData<Boolean>()
    private val isProductClickFinished = MutableLiveData<Boolean>()

    /**
     * Turned true by resetRewardResult for PAGE_VIEW and by the state updates when no page view
     * reward remains; turning it true also hides the watching reward flag.
     */
    private val isPageViewButtonVisible = MutableLiveData<Boolean>()

    /**
     * Becomes true 30 seconds after a finished page view is shown, if still fullscreen; it is
     * forced false whenever rewards or the page view button change state.
     */
    private val isWatchingRewardVisible = MutableLiveData<Boolean>()
    /**
     * Same pattern as the watching flag, but driven by the product click info icon and cleared by
     * setProductClickFinished(true).
     */
    private val isProductClickVisible = MutableLiveData<Boolean>()

    /**
     * The reward types last passed through showProductList; an empty list makes the next differing
     * type set trigger a fresh status request.
     */
    private val rewardResultList = MutableLiveData<List<ShortClipRewardType>>()

    /**
     * Every getter returns the distinctUntilChanged view except getRewardTypeLive and
     * productClickFinishedLive, which return the raw flags.
     */
    fun getVisibleLive() = isVisible
    fun getProductClickVisibleLive() = isButtonVisibleLive
    fun getLoggedInLive() = isLoggedInLive
    fun getPageViewEnabledLive() = isPageViewEnabledLive
    fun getPageViewFinishedLive() = isPageViewFinishedLive
    fun getPageViewInfoVisibleLive() = isPageViewInfoVisibleLive
    fun getPageViewCountLive() = pageViewCountLive
    fun getProductClickCountLive() = productClickCountLive
    fun getRewardTypeLive() = rewardTypeLive
    val productClickFinishedLive: LiveData<Boolean> get() = isProductClickFinished

    /**
     * The current clip result is read on each call rather than cached, so post requests and
     * product checks use whatever clip the shopping view model holds at that moment.
     */
    private fun getProductInfo(): ShortClipResult? {
        return getShoppingViewModel().shortClipResult.value
    }

    fun setProductRequesting(isProductRequesting: Boolean) {
        this.isProductRequesting = isProductRequesting
    }

    fun getPageViewResult(): ShortClipRewardResult? {
        return pageViewRewardResult
    }

    fun setPageViewResult(pageViewRewardResult: ShortClipRewardResult?) {
        this.pageViewRewardResult = pageViewRewardResult
    }

    fun getProductClickResult(): ShortClipRewardResult? {
        return productClickRewardResult
    }

    fun setProductClickResult(productClickRewardResult: ShortClipRewardResult?) {
        this.productClickRewardResult = productClickRewardResult
    }

    /**
     * handleLiveData must run here, before any setter is used, so the mediators already have their
     * sources when the first values arrive.
     */
    init {
        getShoppingViewModel().addChildState(this)
        handleLiveData()
    }

    /**
     * Losing readiness clears every flag, count and stored result, so a clip that becomes ready
     * again starts from a blank reward state.
     */
    override fun onReadyChanged(isReady: Boolean) {
        super.onReadyChanged(isReady)

        if (!isReady) {
            resetState()
        }
    }

    override val dataSource: ReplayProductViewModel get() = dataStore

    fun getShoppingViewModel(): ReplayProductViewModel {
        return dataStore
    }

    /**
     * Each mediator recomputes its whole condition on any source change, so the order in which
     * sources emit does not matter; only the current values are read.
     */
    private fun handleLiveData() {
        isVisibleState.addSource(getShoppingViewModel().fullscreenLive) {
            setVisible(isRewardVisible())
        }
        isVisibleState.addSource(getShoppingViewModel().readyLive) {
            setVisible(isRewardVisible())
        }
        isVisibleState.addSource(getShoppingViewModel().clipStatus) {
            setVisible(isRewardVisible())
        }
        isVisibleState.addSource(isProductClickStarted) {
            setVisible(isRewardVisible())
        }

        isButtonVisible.addSource(getShoppingViewModel().fullscreenLive) {
            setButtonVisible(isPageViewButtonReady())
        }
        isButtonVisible.addSource(loggedIn) {
            setButtonVisible(isPageViewButtonReady())
        }
        isButtonVisible.addSource(pageViewCount) {
            setButtonVisible(isPageViewButtonReady())
        }
        isButtonVisible.addSource(isPageViewButtonVisible) {
            setButtonVisible(isPageViewButtonReady())
        }
        isButtonVisible.addSource(isWatchingRewardVisible) {
            setButtonVisible(isPageViewButtonReady())
        }

        isPageViewEnabled.addSource(getShoppingViewModel().fullscreenLive) {
            setPageViewEnabled(isProductClickReady())
        }
        isPageViewEnabled.addSource(loggedIn) {
            setPageViewEnabled(isProductClickReady())
        }
        isPageViewEnabled.addSource(productClickCount) {
            setPageViewEnabled(isProductClickReady())
        }
        isPageViewEnabled.addSource(isProductClickFinished) {
            setPageViewEnabled(isProductClickReady())
        }
        isPageViewEnabled.addSource(isProductClickVisible) {
            setPageViewEnabled(isProductClickReady())
        }
    }

    /**
     * All four values must pass; for example login true, count 2, button flag true and watching
     * flag true gives true, while a count of 0 gives false.
     */
    private fun isPageViewButtonReady() =
        loggedIn.value.isTrue() && pageViewCount.value.isPositive()
            && isPageViewButtonVisible.value.isTrue() && isWatchingRewardVisible.value.isTrue()

    /**
     * Product-click counterpart of the check above, requiring login, a positive count, the
     * finished flag and the visible flag together.
     */
    private fun isProductClickReady() =
        loggedIn.value.isTrue() && productClickCount.value.isPositive()
            && isProductClickFinished.value.isTrue() && isProductClickVisible.value.isTrue()

    /**
     * A missing stored result counts as not finished through the final elvis.
     */
    private fun isRewardFinished(rewardType: ShortClipRewardType): Boolean {
        return when (rewardType) {
            ShortClipRewardType.PAGE_VIEW -> pageViewRewardResult?.isFinished()
            ShortClipRewardType.PRODUCT_CLICK -> productClickRewardResult?.isFinished()
        } ?: false
    }

    /**
     * The clip must be ready and on air, and the reward must still be running as tracked by
     * isProductClickStarted.
     */
    private fun isRewardVisible(): Boolean {
        return getShoppingViewModel().readyLive.value.isTrue() &&
            getShoppingViewModel().clipStatus.value?.isOnAir() == true && isProductClickStarted.value.isTrue()
    }

    /**
     * Takes the shown count for the type, with null read as 0, and allows a reward only while it
     * is below the stored result's maxCount; count 0 with maxCount 3 returns true.
     */
    private fun canShowPageViewReward(rewardType: ShortClipRewardType): Boolean {
        val count = when (rewardType) {
            ShortClipRewardType.PAGE_VIEW -> pageViewCount.value ?: 0
            ShortClipRewardType.PRODUCT_CLICK -> productClickCount.value ?: 0
        }
        val maxCount = when (rewardType) {
            ShortClipRewardType.PAGE_VIEW -> pageViewRewardResult?.maxCount()
            ShortClipRewardType.PRODUCT_CLICK -> productClickRewardResult?.maxCount()
        }
        // With no stored result there is nothing to compare, so the type is reset, which also
        // updates its button or finished flag, and no reward is shown.
        if (maxCount == null) {
            resetRewardResult(rewardType)
            return false
        }

        return count < maxCount
    }

    /**
     * setAllRewardsFinished(false) near the end leaves isProductClickStarted true, so after a
     * reset visibility depends only on readiness and on-air status.
     */
    private fun resetState() {
        rewardResultList.value = emptyList()
        isProductRequesting = false

        setVisible(false)
        setPageViewCount(0)
        setProductClickCount(0)
        setLoggedInValue(false)
        setButtonVisible(false)
        setPageViewEnabled(false)
        setWatchingRewardVisible(false)
        setProductClickVisible(false)
        pageViewRewardResult = null
        productClickRewardResult = null
        setAllRewardsFinished(false)
        setPageViewButtonVisible(false)
        setProductClickFinished(false)
    }

    /**
     * 쇼트클립 보상 정보를 조회하고 보상 상태를 갱신한다.
     * @see requestPostShortClipRewards
     */
    private fun requestShortClipRewards(shortClipInfoResult: ShortClipResult) {
        // A clip without an id makes no request and leaves all state unchanged.
        val clipId = shortClipInfoResult.clipId ?: return
        viewModelScope.launch {
            runCatching {
                shortClipService.requestShortClipRewards(clipId)
            }.onSuccess { response ->
                Logger.d(
                    TAG,
                    "$TAG > requestShortClipRewards > 성공 > isAllRewardsEventFinished : ${shortClipInfoResult.isAllRewardsFinished()} > response : $response > shortClipInfoResult : ${shortClipInfoResult.toJsonElement()}"
                )

                // When the clip says every reward is done, only the link from the response is
                // opened and no login, list or count handling runs.
                val isAllRewardsFinished = shortClipInfoResult.isAllRewardsFinished()
                if (isAllRewardsFinished) {
                    setAllRewardsFinished(true)
                    openRewardLink(response.rewardUrl())
                } else {
                    // The same flag feeds the button and enabled checks, which require a login.
                    val isLoggedIn = ShoppingLiveViewerSdkConfigsManager.isNaverLoggedIn()
                    setLoggedInValue(isLoggedIn)

                    // The link is saved and opened before the login check, so a user who is not
                    // logged in still gets the reward page.
                    saveRewardLink(response)

                    // Case 1: 로그인 안되어 있다면 여기서 끝
                    if (!isLoggedIn) return@onSuccess

                    // The product click visibility is cleared first, then the finished and button
                    // flags are derived from the list, and only after that are per-type results
                    // stored and counts updated.
                    setProductClickVisible(false)
                    updateRewardStateFromList(response.rewardResults())

                    processRewardListResult(response.rewardResults())

                    // A page view post starts only when the response has a PAGE_VIEW entry whose
                    // isRewarded is false; a missing entry gives null and skips it.
                    if (!shortClipInfoResult.isPageViewFinished()) {
                        val isRewardStarted = response.rewardResults()?.firstOrNull {
                            it.type() == ShortClipRewardType.PAGE_VIEW
                        }?.isRewarded()
                        if (isRewardStarted == false) {
                            requestWatchingRewardPoint()
                        }
                    }
                }
            }.onFailure { throwable ->
                Logger.e(
                    TAG,
                    "$TAG > requestShortClipRewards 실패 > message:${throwable.message} > ${getShoppingViewModel().requestInfo.toLogString()}",
                    throwable
                )

                // Clearing the remembered types makes the next showProductList see a difference
                // and request again.
                setRewardResultList(emptyList())
            }
        }
    }

    /**
     * 쇼트클립 보상 지급을 요청한다.
     * @see requestShortClipRewards
     */
    private fun requestPostShortClipRewards(
        type: ShortClipRewardType,
        productKey: String? = null,
        productType: ProductSourceType? = null
    ) {
        // The clip id is read when the post is made, not when the reward was earned, and without
        // one nothing is posted.
        val clipId = getProductInfo()?.clipId ?: return
        viewModelScope.launch {
            runCatching {
                shortClipService.postShortClipRewards(
                    clipId,
                    type,
                    productKey,
                    productType
                )
            }.onSuccess { response ->
                Logger.d(
                    TAG,
                    "$TAG > requestShortClipRewards > 성공 > productKey : $productKey > productType : $productType > isAllRewardsEventFinished : ${getProductInfo()?.isAllRewardsFinished()} > response : $response > shortClipInfoResult : ${getProductInfo().toJsonElement()}"
                )

                // The response is handled like a single list entry, so a returned link resets the
                // stored result in the same way.
                processRewardResult(response)

                // Only page view posts update counts and rewardType here; product clicks reach
                // processRewardClick through requestProductRewardIfNeeded.
                if (type == ShortClipRewardType.PAGE_VIEW) {
                    processRewardClick(type)
                }
            }.onFailure { throwable ->
                Logger.e(
                    TAG,
                    "$TAG > requestPostShortClipRewards 실패 > message:${throwable.message} > ${getShoppingViewModel().requestInfo.toLogString()}",
                    throwable
                )
            }
        }
    }

    /**
     * Finishing hides both delayed-reward flags at once, while passing false leaves them
     * untouched.
     */
    private fun setAllRewardsFinished(isFinished: Boolean) {
        if (isFinished) {
            setWatchingRewardVisible(false)
            setProductClickVisible(false)
        }

        // isProductClickStarted feeds isRewardVisible, so the reward UI shows while a reward is
        // still running, the clip is ready, and it is on air.
        isProductClickStarted.value = !isFinished
    }

    fun getProductRequesting(): Boolean {
        return isProductRequesting
    }

    /**
     * Waits 3 seconds and posts the page view reward only if the clip is still fullscreen then;
     * otherwise the watch does not count and nothing is retried.
     */
    private fun requestWatchingRewardPoint() {
        viewModelScope.launch {
            delay(WATCHING_DELAY_MS)
            if (getShoppingViewModel().fullscreenLive.value == true) {
                requestPostShortClipRewards(ShortClipRewardType.PAGE_VIEW)
            }
        }
    }

    /**
     * The preference prevents reopening the link once the reward is marked completed;
     * setRewardStarted is only called when a link is actually opened.
     */
    private fun saveRewardLink(rewardResponse: ShortClipRewardResponse) {
        CalreDexViewerPreference.run {
            if (isRewardCompleted().not()) {
                rewardResponse.rewardUrl()?.let {
                    openRewardLink(it)
                    setRewardStarted(true)
                }
            }
        }
    }

    /**
     * A null link opens nothing; any non-null string, including an empty one, is passed to the
     * modal web view.
     */
    private fun openRewardLink(rewardUrl: String?) {
        rewardUrl?.run { showWebView(ModalWebViewRequestInfo(url = this)) }
    }

    /**
     * Each entry is stored or reset first, so updateRewardStatus reads the result that was just
     * processed for that type.
     */
    private fun processRewardListResult(rewardResults: List<ShortClipRewardResult>?) {
        rewardResults?.forEach { result ->
            processRewardResult(result)
            updateRewardStatus(result.type())
        }
    }

    /**
     * Stops unless the shown count is still below maxCount, then refreshes the status and emits
     * the type to observers.
     */
    private fun processRewardClick(rewardType: ShortClipRewardType) {
        if (!canShowPageViewReward(rewardType)) {
            return
        }
        updateRewardStatus(rewardType)
        setRewardType(rewardType)
    }

    // 보상 링크가 있으면 결과를 초기화하고, 없으면 타입별 결과를 보관한다
    private fun processRewardResult(rewardResultItem: ShortClipRewardResult) {
        // A returned link means that type's reward is over, so its stored result is dropped and
        // its flags move to the finished state; only product click links open here.
        if (rewardResultItem.rewardUrl().isNotNullOrEmpty) {
            resetRewardResult(rewardResultItem.type())

            if (rewardResultItem.type() == ShortClipRewardType.PRODUCT_CLICK) {
                openRewardLink(rewardResultItem.rewardUrl())
            }
        } else {
            // Without a link the entry replaces any earlier stored result of the same type.
            when (rewardResultItem.type()) {
                ShortClipRewardType.PAGE_VIEW -> pageViewRewardResult = rewardResultItem
                ShortClipRewardType.PRODUCT_CLICK -> productClickRewardResult = rewardResultItem
                else -> null
            }
        }
    }

    /**
     * A null type or any other value changes nothing.
     */
    private fun resetRewardResult(rewardType: ShortClipRewardType?) {
        when (rewardType) {
            ShortClipRewardType.PAGE_VIEW -> {
                pageViewRewardResult = null
                setPageViewButtonVisible(true)
            }

            ShortClipRewardType.PRODUCT_CLICK -> {
                productClickRewardResult = null
                setProductClickFinished(true)
            }

            else -> null
        }
    }

    /**
     * Showing the page view button always hides the watching reward flag first, so both are not
     * true together.
     */
    private fun setPageViewButtonVisible(visible: Boolean) {
        if (visible) {
            setWatchingRewardVisible(false)
        }
        isPageViewButtonVisible.value = visible
    }

    /**
     * Same rule for product clicks: marking them finished hides the product click flag before the
     * finished flag is set.
     */
    private fun setProductClickFinished(isFinished: Boolean) {
        if (isFinished) {
            setProductClickVisible(false)
        }
        isProductClickFinished.value = isFinished
    }

    /**
     * A type counts as finished when the list has no entry of that type; a list with only
     * PRODUCT_CLICK entries shows the page view button and leaves product click unfinished.
     */
    private fun updateRewardStateFromList(rewardResults: List<ShortClipRewardResult>?) {
        val filteredByPageView = rewardResults?.filter { it.type() == ShortClipRewardType.PAGE_VIEW }
        val isPageViewFinished = filteredByPageView.isNullOrEmpty()

        val filteredByProductClick = rewardResults?.filter { it.type() == ShortClipRewardType.PRODUCT_CLICK }
        val isProductClickFinished = filteredByProductClick.isNullOrEmpty()

        // A null or empty list marks every reward finished, which also sets both per-type finished
        // states true.
        setAllRewardsFinished(rewardResults.isNullOrEmpty())
        setPageViewButtonVisible(isPageViewFinished)
        setProductClickFinished(isProductClickFinished)
    }

    /**
     * The count shown is the stored maxCount, so after a reset the count becomes 0 and
     * canShowPageViewReward returns false.
     */
    private fun updateRewardStatus(rewardType: ShortClipRewardType?) {
        when (rewardType) {
            ShortClipRewardType.PAGE_VIEW -> {
                setPageViewRewardVisible(isRewardFinished(ShortClipRewardType.PAGE_VIEW))
                setPageViewCount(pageViewRewardResult?.maxCount() ?: 0)
            }

            ShortClipRewardType.PRODUCT_CLICK -> {
                // While a product request is in flight, the product click icon and count are left
                // as they are.
                if (!isProductRequesting) {
                    setPageViewInfoVisible(isRewardFinished(ShortClipRewardType.PRODUCT_CLICK))
                    setProductClickCount(productClickRewardResult?.maxCount() ?: 0)
                }
            }

            else -> null

        }
    }

    private fun setPageViewCount(count: Int) {
        pageViewCount.value = count
    }

    private fun setRewardType(rewardType: ShortClipRewardType) {
        this.rewardType.value = rewardType
    }

    /**
     * A true value schedules the product click flag to turn on after 30 seconds in fullscreen,
     * while false hides it at once.
     */
    private fun setPageViewInfoVisible(isPageViewInfoVisible: Boolean) {
        this.isPageViewInfoVisible.value = isPageViewInfoVisible

        if (isPageViewInfoVisible) {
            Logger.d(TAG, "$TAG > 숏클립-상품보상 달성완료 > 아이콘 노출됨")
            delayAction(REWARD_HIDE_DELAY_MS) {
                Logger.d(TAG, "$TAG > 숏클립-상품보상 달성완료 > 아이콘 노출->미노출됨, 30초 지남")
                setProductClickVisible(true)
            }
        } else {
            setProductClickVisible(false)
        }
    }

    private fun setProductClickCount(count: Int) {
        productClickCount.value = count
    }

    private fun setWatchingRewardVisible(isWatchingRewardVisible: Boolean) {
        this.isWatchingRewardVisible.value = isWatchingRewardVisible
    }

    private fun setProductClickVisible(isProductClickVisible: Boolean) {
        this.isProductClickVisible.value = isProductClickVisible
    }

    private fun setRewardResultList(list: List<ShortClipRewardType>?) {
        this.rewardResultList.value = list
    }

    /**
     * External viewers skip all reward handling, so none of the flags below change for them.
     */
    override fun showProductList(calreDexInfoResult: ShortClipResult) {

        if (ShoppingLiveViewerSdkConfigsManager.isExternalViewer())
            return

        val isAllRewardsFinished = calreDexInfoResult.isAllRewardsFinished()
        setAllRewardsFinished(isAllRewardsFinished)

        // The clip's own finished flags are applied before any request, so the UI reflects them
        // even when no new request is made.
        val isPageViewFinished = calreDexInfoResult.isPageViewFinished()
        setPageViewButtonVisible(isPageViewFinished)

        val isProductClickFinished = calreDexInfoResult.isProductClickFinished()
        setProductClickFinished(isProductClickFinished)

        // Only an on-air value that is explicitly false clears the types and stops; a null
        // clipStatus carries on to the comparison.
        if (calreDexInfoResult.clipStatus?.isOnAir() == false) {
            setRewardResultList(emptyList())
            return
        }

        val currentRewardTypes = rewardResultList.value ?: emptyList()
        // The sets ignore order and duplicates, so PAGE_VIEW and PRODUCT_CLICK in either order
        // match; a null type list never equals the current set, even an empty one, so it always
        // requests.
        if (calreDexInfoResult.rewardTypes()?.toSet() != currentRewardTypes.toSet()) {
            requestShortClipRewards(calreDexInfoResult)
        }
        // Stored right after the request is started, so a failure that clears the list happens
        // later and allows the next call to request again.
        setRewardResultList(calreDexInfoResult.rewardTypes() ?: emptyList())
    }

    /**
     * True only when the URL equals a non-empty banner URL, so two null or empty values do not
     * count as a banner.
     */
    private fun isBannerUrl(url: String?, bannerUrl: String?) =
        url == bannerUrl && bannerUrl.isNotNullOrEmpty

    private fun setVisible(isVisible: Boolean) {
        isVisibleState.value = isVisible
    }

    private fun setButtonVisible(visible: Boolean) {
        isButtonVisible.value = visible
    }

    private fun setPageViewEnabled(enabled: Boolean) {
        isPageViewEnabled.value = enabled
    }

    private fun setLoggedInValue(loggedIn: Boolean) {
        this.loggedIn.value = loggedIn
    }

    /**
     * Stores the finished state, then, like the product click icon, turns on the watching flag
     * after 30 seconds in fullscreen or clears it immediately.
     */
    private fun setPageViewRewardVisible(isPageViewFinished: Boolean) {
        this.isPageViewFinished.value = isPageViewFinished

        if (isPageViewFinished) {
            Logger.d(TAG, "$TAG > 숏클립-시청보상 달성완료 > 아이콘 노출됨")
            delayAction(REWARD_HIDE_DELAY_MS) {
                Logger.d(TAG, "$TAG > 숏클립-시청보상 달성완료 > 아이콘 노출->미노출됨, 30초 지남")
                setWatchingRewardVisible(true)
            }
        } else {
            setWatchingRewardVisible(false)
        }
    }

    /**
     * Posts a product click reward for the product whose link matches the clicked URL, after
     * checks on the stored result, the clip state and the URL.
     */
    fun requestProductRewards(
        url: String,
        bannerUrl: String?,
        products: List<ProductDetail>
    ) {
        val productClickRewardResult = productClickRewardResult
        // Continues only when the stored result reports both completed and finished as true; a
        // missing result ends here and clears the requesting flag.
        if (productClickRewardResult?.isCompleted().isNullOrFalse() ||
            productClickRewardResult?.isFinished().isNullOrFalse()
        ) {
            isProductRequesting = false
            return
        }

        // A clip that already reports product clicks finished ends the request and also clears the
        // requesting flag.
        val isProductClickFinished = getProductInfo()?.isProductClickFinished() ?: false

        if (isProductClickFinished) {
            isProductRequesting = false
            return
        }

        // An empty URL or a banner click is logged and dropped, and in this case the requesting
        // flag is left as it was.
        if (url.isEmpty() || isBannerUrl(url, bannerUrl)) {
            Logger.d(
                TAG,
                "$TAG > requestProductRewards > 종료 > url 없거나 배너인경우 > url : $url > bannerUrl : $bannerUrl > isBanner : ${
                    isBannerUrl(
                        url,
                        bannerUrl
                    )
                } > shoppingProductList : ${getProductInfo()?.products?.toJsonElement()} > shortClipInfoResult : ${getProductInfo()?.toJsonElement()}"
            )
            return
        }

        // The first product whose link matches wins; no match is logged and nothing is posted.
        val productInfo = findProductByUrl(url, products)

        if (productInfo == null) {
            Logger.d(
                TAG,
                "$TAG > requestProductRewards > 종료 > 리스트에서 url 의 상품이 없음 > url : $url > bannerUrl : $bannerUrl > isBanner : ${
                    isBannerUrl(
                        url,
                        bannerUrl
                    )
                } > shoppingProductList : ${getProductInfo()?.products?.toJsonElement()} > shortClipInfoResult : ${getProductInfo()?.toJsonElement()}"
            )
            return
        }

        // productInfo.type is converted through ProductSourceType.fromType before being sent with
        // the product key.
        requestPostShortClipRewards(
            ShortClipRewardType.PRODUCT_CLICK,
            productInfo.productKey,
            ProductSourceType.fromType(productInfo.type)
        )
    }

    /**
     * Clearing the flag first lets the PRODUCT_CLICK branch of updateRewardStatus run inside
     * processRewardClick.
     */
    fun requestProductRewardIfNeeded() {
        isProductRequesting = false

        // A clip already marked as finished for product clicks gets no update and emits no reward
        // type.
        if (getProductInfo()?.isProductClickFinished() == true) {
            return
        }

        processRewardClick(ShortClipRewardType.PRODUCT_CLICK)
    }

    /**
     * Links are built with the shopping view model's current request info and compared as exact
     * strings.
     */
    private fun findProductByUrl(url: String, products: List<ProductDetail>): ProductDetail? {
        return products.firstOrNull {
            val productUrl = it.getProductLink(getShoppingViewModel().requestInfo)
            productUrl == url
        }
    }

    // 지정 시간이 지난 뒤 시작 상태일 때만 실행한다
    private fun delayAction(delayTime: Long, action: () -> Unit) {
        // Each call starts its own coroutine, and the action is skipped for good if fullscreen has
        // ended when the delay finishes.
        viewModelScope.launch {
            delay(timeMillis = delayTime)
            if (getShoppingViewModel().fullscreenLive.value == true) {
                action()
            }
        }
    }
}
