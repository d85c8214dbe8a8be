/*
 * Turns live-viewer events (promotion results, product polling, socket notices, live info changes,
 * reply chats, optional info) into LayerNotice values and exposes them one at a time through
 * headsUpLayer. Each candidate passes processAddLayer's blind-state, UI-config and broadcast-state
 * checks before it is offered to a FIFO queue. A queued layer is shown only when none is showing
 * and the swipe guide has been shown; otherwise showing is deferred to layerClosedCallback, which
 * runs when sound turns off. The view reports a closed layer through
 * updateCurrentHeadsUpLayerShowing(false), which pulls the next one. Per-kind ID sets stop a
 * notice from reappearing until the view model stops being ready, which resets this state.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.live.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import analytics.AnalyticsEvent
import chat.live.ReplyChat
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkConfigsManager
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkUiConfigsManager
import com.navercorp.android.selective.livecommerceviewer.data.common.model.AgreementType
import com.navercorp.android.selective.livecommerceviewer.data.common.model.OptionalInfo
import com.navercorp.android.selective.livecommerceviewer.data.common.model.ProductStatus
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexSessionIoPromotionWinnerDataResult
import com.navercorp.android.selective.livecommerceviewer.data.common.model.WinningStatus
import com.navercorp.android.selective.livecommerceviewer.tools.LayerLogger
import com.navercorp.android.selective.livecommerceviewer.tools.extension.isFalse
import com.navercorp.android.selective.livecommerceviewer.tools.extension.isTrue
import com.navercorp.android.selective.livecommerceviewer.tools.preference.CalreDexViewerPreference
import com.navercorp.android.selective.livecommerceviewer.tools.utils.ResourceUtils
import com.navercorp.android.selective.livecommerceviewer.tools.utils.UrlUtils
import com.navercorp.android.selective.livecommerceviewer.ui.common.LayerNotice
import com.navercorp.android.selective.livecommerceviewer.ui.common.modalwebview.ModalWebViewRequestInfo
import com.navercorp.android.selective.livecommerceviewer.ui.common.modalwebview.ModalWebViewType
import com.navercorp.android.selective.livecommerceviewer.ui.common.modalwebview.WebModalHeaderType
import fenviria.viewer.LiveDataStore
import shopping.live.result.LiveRequestParams
import shopping.live.result.RequestParamsType
import shopping.live.result.CalreDexExtraResult
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import fenviria.viewer.liveinfo.LiveInfoResult
import logging.DebugLogger
import logging.Logger
import app.live.session.Notice
import app.live.session.CalreDexViewerSessionIoNoticeResult as NoticeInfo
import app.live.session.NoticeType
import externalproduct.CalreDexProductResult
import resources.R
import app.url.ServiceUrls
import java.util.HashSet
import java.util.LinkedList
import java.util.Queue

/**
 * 라이브 화면에서 HeadsUp Layer(알림 레이어)를
 * 관리 및 표시하는 역할을 하는 ViewModel
 *
 * 여러 종류의 레이어를 큐 형태로 관리하고
 * UI에 순차적으로 노출하는 기능을 담당
 */
internal class CalreDexViewerLiveHeadsUpViewModel(
    override val dataStore: LiveDataStore
) : CalreDexViewerLiveBaseViewModel() {
    companion object {
        /** 시청 보상 이벤트 레이어를 보여주기 전 딜레이 (5000ms) */
        const val WATCHING_REWARD_EVENT_DELAY = 5000L

        private val TAG = CalreDexViewerLiveHeadsUpViewModel::class.java.simpleName
    }

    // 현재 표시된 HeadsUp Layer
    val headsUpLayer: LiveData<LayerNotice>
        get() = _headsUpLayer
    /**
     * Backing value for headsUpLayer, written only by setHeadsUpLayerValue. Because it is set with
     * value rather than postValue, writes happen on the thread of the caller or of viewModelScope.
     */
    private val _headsUpLayer = MutableLiveData<LayerNotice>()

    /** The layer takes no taps while the page loads. */
    val clickableLive: LiveData<Boolean> get() = loadingLive

    // HeadsUp Layer 표시 여부
    private var isShowHeadsUpLayer = false

    // 레이어 표시 보류 중인 콜백
    private var layerClosedCallback: (() -> Unit)? = null

    // 레이어 큐 (FIFO 구조)
    private val headsUpLayerQueue: Queue<LayerNotice> = LinkedList()

    // 중복 노출 방지를 위한 ID 추적용 집합
    private val exposedSingleUseLayerIdSet = HashSet<Long?>()
    /**
     * Each kind of notice has its own set, so the same ID can show once as maintenance and once as
     * pop-up. The element type is Long?, so a null ID counts as one entry: after one null-ID
     * notice of a kind is recorded, every later null-ID notice of that kind is skipped.
     */
    private val exposedMaintenanceLayerIdSet = HashSet<Long?>()
    private val exposedPopUpLayerIdSet = HashSet<Long?>()

    // 상품 정보 목록
    private var externalProducts: List<CalreDexProductResult> = ArrayList()
    /**
     * Set to the layer about to be shown in showNextLayer. It is read only by the enqueue log line
     * and cleared when the view model stops being ready.
     */
    private var lastHeadsUpLayer: LayerNotice? = null

    // 초기 레이어 노출 여부
    private var isExposeInitialLayer = false

    // The page is in the background (the store's background state)
    private var isBackground = false

    /**
     * Lets only one LiveInfoLayer into the queue while it is true. It is set when a LiveInfoLayer
     * passes its checks, and it is cleared only when the live info is not a special display or
     * when the view model stops being ready.
     */
    private var isCheckDetailResultLoading = false

    /**
     * Runs bindView first, then addInitialLayer. The guide layer is therefore queued during
     * construction and still goes through processAddLayer's checks.
     */
    init {
        bindView()
        // 초기 안내 레이어 추가
        addInitialLayer()
    }

    override fun onReadyChanged(isReady: Boolean) {
        super.onReadyChanged(isReady)
        // When the view model stops being ready, the dedup sets, queue and flags are all reset.
        // After that, notices with the same IDs and a new initial layer can be shown again once it
        // is ready.
        if (!isReady) {
            exposedMaintenanceLayerIdSet.clear()
            exposedSingleUseLayerIdSet.clear()
            exposedPopUpLayerIdSet.clear()
            // 큐를 비운다
            headsUpLayerQueue.clear()
            // 레이어 닫힘 상태로 초기화
            isShowHeadsUpLayer = false
            lastHeadsUpLayer = null
            isExposeInitialLayer = false
            isCheckDetailResultLoading = false
        }
    }

    override fun onSoundOnChanged(isSoundOn: Boolean) {
        // Only turning sound off matters. A deferred dequeue runs once and is dropped, so a later
        // sound-off does nothing until another layer is deferred.
        if (!isSoundOn) {
            layerClosedCallback?.invoke()
            layerClosedCallback = null
        }
    }

    /**
     * 당첨 결과 처리:
     * - 참여 불가 상태인 경우 안내 레이어 표시
     * - 그 외에는 당첨자 목록과 사용자 닉네임을 비교해 레이어 표시
     *
     * @param promotionResult 프로모션 결과 데이터
     */
    override fun onPromotionResult(promotionResult: CalreDexSessionIoPromotionWinnerDataResult) {
        viewModelScope.launch {
            // An UNABLE result shows a notice made from the promotion name, a space and the
            // localized string. The winner check below is skipped for it.
            if (promotionResult.winningStatusValue == WinningStatus.UNABLE) {
                processAddLayer(
                    LayerNotice.PromotionUnableLayer(
                        message = "${promotionResult.nameValue} ${
                            ResourceUtils.getString(
                                R.string.shopping_live_viewer_promotion_unable
                            )
                        }"
                    )
                )
                return@launch
            }

            val nickname = ShoppingLiveViewerSdkConfigsManager.userResult?.nickName
            val winnerIdNos = promotionResult.winnerIdNos
            // Example: with winnerIdNos ["kim"] and nickname "kim", the value is false and no
            // winner layer is queued. If the nickname is "lee", or the list or the nickname is
            // missing, the value is true and the layer is queued.
            val isShowWinnerLayer =
                if (winnerIdNos != null && !nickname.isNullOrBlank()) !winnerIdNos.contains(nickname) else true
            if (isShowWinnerLayer) {
                // A missing promotion ID is passed as an empty string rather than skipping the
                // layer.
                val url = ServiceUrls.getPromotionWinnerUrl(
                    requestInfo.liveId,
                    promotionResult.idValue
                        ?: "", true
                )
                processAddLayer(LayerNotice.PromotionWinnerLayer(url = url))
            }
        }
    }

    override fun onProductInfoUpdated(
        value: CalreDexExtraResult,
        requestParams: LiveRequestParams,
        isPolling: Boolean,
        currentTime: Long?
    ) {
        // DEFAULT responses are used only when the broadcast is not blinded and the page is in the
        // foreground. POLLING responses are used only when the caller flags them as polling. Any
        // other request type is ignored.
        val isAvailable = when (requestParams.requestType) {
            RequestParamsType.DEFAULT -> !isHeadsUpLayerBlocked() && !isBackground
            RequestParamsType.POLLING -> isPolling
            else -> false
        }
        if (isAvailable) {
            // recentNotice is keyed by NoticeType names, and each handler reads its own key. One
            // response can therefore queue up to three layers, in the order single-use,
            // maintenance, pop-up.
            value.recentNotice?.let { noticeInfoMap ->
                processSingleUseLayer(noticeInfoMap, isPolling, currentTime)
                processMaintenanceLayer(noticeInfoMap)
                processPopUpLayer(noticeInfoMap)
            }
        }
    }

    private fun processSingleUseLayer(
        noticeInfoMap: Map<String, NoticeInfo>,
        isPolling: Boolean,
        currentTime: Long?
    ) {
        // Single-use notices are read only from polling calls that carry a current time, and the
        // time is used for the expiry check.
        if (isPolling && currentTime != null) {
            val noticeInfo = noticeInfoMap[NoticeType.SINGLE_USE.name] ?: return
            if (noticeInfo.isExpired(currentTime).isTrue()) return
            if (isAlreadyExposed(noticeInfo.id, exposedSingleUseLayerIdSet)) return
            // The ID is recorded before processAddLayer, so a notice that processAddLayer drops
            // (for example, one blocked by broadcast state) is not retried on the next poll.
            addExposedSingleUseLayerId(noticeInfo.id)
            // A single-use notice is shown as a PopUpLayer, so it gets the pop-up broadcast-state
            // check and overlay dismissal.
            processAddLayer(
                LayerNotice.PopUpLayer(
                    profileImageUrl = liveInfoData.value?.profileUrl,
                    message = noticeInfo.message
                )
            )
        }
    }

    private fun processMaintenanceLayer(noticeInfoMap: Map<String, NoticeInfo>) {
        val maintenanceType = NoticeType.MAINTENANCE
        val noticeInfo = noticeInfoMap[maintenanceType.name] ?: return
        // This shares its ID set with onUpdateSocketMaintenanceLayerNotice. Example: if ID 42
        // arrives by socket and a later poll carries MAINTENANCE ID 42, the poll is skipped.
        if (isAlreadyExposed(noticeInfo.id, exposedMaintenanceLayerIdSet)) return
        addExposedMaintenanceLayerId(noticeInfo.id)
        // The ID and message are read again from the same map entry that noticeInfo holds.
        processAddLayer(
            LayerNotice.MaintenanceLayer(
                noticeInfoMap[maintenanceType.name]?.id,
                noticeInfoMap[maintenanceType.name]?.message
            )
        )
    }

    private fun processPopUpLayer(noticeInfoMap: Map<String, NoticeInfo>) {
        // Pop-up notices come from the LAYER key and share their ID set with
        // onUpdateSocketPopUpLayerNotice.
        val noticeInfo = noticeInfoMap[NoticeType.LAYER.name] ?: return
        if (isAlreadyExposed(noticeInfo.id, exposedPopUpLayerIdSet)) return
        addExposedPopUpLayerId(noticeInfo.id)
        processAddLayer(
            LayerNotice.PopUpLayer(
                profileImageUrl = liveInfoData.value?.profileUrl,
                message = noticeInfo.message
            )
        )
    }

    override fun onUpdateSocketMaintenanceLayerNotice(infoId: Long?, message: String?) {
        // The check and the recording happen before the coroutine is launched, so a second call
        // with the same ID is dropped even if the first layer has not been queued yet.
        if (isAlreadyExposed(infoId, exposedMaintenanceLayerIdSet)) return
        addExposedMaintenanceLayerId(infoId)
        viewModelScope.launch {
            processAddLayer(LayerNotice.MaintenanceLayer(infoId, message))
        }
    }

    override fun onNotice(notice: Notice) {
        // Rebate notices have no ID tracking, so each call tries to queue a new layer.
        viewModelScope.launch {
            processAddLayer(LayerNotice.RebateNoticeLayer(notice = notice))
        }
    }

    fun onUpdateShowWatchingRewardEvent(value: String) {
        viewModelScope.launch {
            // The background check runs after the 5000 ms wait, so going to the background during
            // the wait cancels the layer.
            delay(WATCHING_REWARD_EVENT_DELAY)
            if (isBackground) return@launch
            // 큐를 거치지 않고 바로 표시한다
            setHeadsUpLayerValue(LayerNotice.WatchingRewardLayer(message = value))
        }
    }

    fun onUpdateInitialLayerAvailable(isAvailable: Boolean) {
        // The flag is set even when processAddLayer drops the layer, so the initial layer is
        // attempted at most once per ready period.
        if (isAvailable && !isExposeInitialLayer) {
            processAddLayer(LayerNotice.InitialLayer())
            isExposeInitialLayer = true
        }
    }

    override fun onLiveInfoChanged(value: LiveInfoResult, isFirst: Boolean) {
        // Each live info update first compares product stock with the previous update and then
        // tries to queue a LiveInfoLayer.
        checkExternalProductExposed(value)
        processAddLayer(LayerNotice.LiveInfoLayer())
    }

    private fun checkExternalProductExposed(data: LiveInfoResult) {
        val externalProducts = data.shoppingProducts ?: mutableListOf()
        val broadcastStatus = data.status
        val isHideExternalProducts = data.displayType?.isLiveBlind
        // The previous list is copied and the new list is stored before any early return. The next
        // comparison therefore always uses the latest update, even when no layer is shown now.
        val prevExternalProducts = this.externalProducts.map { it.copy() }
        this.externalProducts = externalProducts

        if (ShoppingLiveViewerSdkConfigsManager.isSolutionExternalProductExpose()) return
        if (broadcastStatus?.isShowable() == false || isHideExternalProducts == true) return
        // The first non-empty update only records a baseline, because there is nothing yet to
        // compare it with.
        if (prevExternalProducts.isEmpty())
            return

        // 이전에는 품절 임박이 아니었다가 품절 임박이 된 상품을 모은다
        val exposedExternalProductList = mutableListOf<CalreDexProductResult>()
        // Gathers products that are almost sold out now but were not in the previous list.
        // Example: previous [A(false), B(true)] and current [A(true), B(true)] yields [A]. The
        // previous copy is collected, so the name and image come from the earlier snapshot.
        externalProducts.filter { externalProduct ->
            externalProduct.almostSoldOut == true
        }.map { externalProduct ->
            prevExternalProducts.filter { prevItem ->
                prevItem.almostSoldOut != true &&
                        prevItem.key == externalProduct.key
            }.map { prevItem ->
                exposedExternalProductList.add(prevItem)
            }
        }

        // Only the first such product gets a layer, even when several became almost sold out in
        // the same update.
        exposedExternalProductList.firstOrNull()?.let { externalProduct ->
            processAddLayer(
                LayerNotice.AlmostSoldOutLayer(
                    productName = externalProduct.name,
                    productImageUrl = externalProduct.image
                )
            )
        }
    }

    /**
     * Checks run in order: blind state, then the UI-config hide rule, then a per-type broadcast
     * check, then enqueue. The form state?.check() == false lets a null state pass.
     */
    private fun processAddLayer(layer: LayerNotice) {
        if (isHeadsUpLayerBlocked()) return

        if (ShoppingLiveViewerSdkUiConfigsManager.isHideHeadsUpLayer(layer)) {
            return
        }

        if (layer is LayerNotice.PopUpLayer) {
            // 상태 체크 로직
            if (broadcastState?.isStandbyOrLiveOrEnded() == false) return

            // Overlays are dismissed when the pop-up is queued, even if another layer is still
            // showing and the pop-up has to wait.
            dataStore.dismissOverlays()
        } else if (layer is LayerNotice.AlmostSoldOutLayer) {
            if (broadcastState?.isShowable() == false) return
        } else if (layer is LayerNotice.NewEventLayer) {
            if (broadcastState?.isOnAirOrTemporary().isFalse()) return
        } else if (layer is LayerNotice.ReplyChatLayer) {
            // A reply chat is queued only when the viewer's non-blank nickname exactly equals the
            // reply's display name.
            val nickname = ShoppingLiveViewerSdkConfigsManager.userResult?.nickName
            if (broadcastState?.isStandbyOrOnAirOnly() == false) return
            if (nickname.isNullOrBlank()) return
            if (layer.replyChat.displayName.isNullOrEmpty()) return
            if (nickname != layer.replyChat.displayName) return
        } else if (layer is LayerNotice.LiveInfoLayer) {
            // An inaccessible status drops the layer. A live that is not a special display also
            // releases the loading guard, so a later special update can queue again.
            if (liveInfo?.status?.isAccessible() == false) return
            if (liveInfo?.isSpecialDisplay() == false) {
                isCheckDetailResultLoading = false
                return
            }

            val displayState = liveInfo?.displayType
            if (displayState?.isSpecial().isFalse()) return

            // While a previous LiveInfoLayer holds the guard, further ones are dropped.
            if (isCheckDetailResultLoading) return

            isCheckDetailResultLoading = true
        } else if (layer is LayerNotice.PromotionWinnerLayer) {
            if (broadcastState?.isPlayable().isFalse()) return
        }
        enqueueHeadsUpLayer(layer)
    }

    override fun onOptionalInfo(optionalInfo: OptionalInfo?) {
        viewModelScope.launch {
            // Only a PROGRESS status queues a new-event layer, and only when promotion events are
            // enabled in the UI config.
            if (optionalInfo?.status == ProductStatus.PROGRESS) {
                if (isNewEventLayerBlocked()) return@launch
                val promotionUrl =
                    ServiceUrls.getPromotionsUrl(requestInfo.liveId, true)
                processAddLayer(LayerNotice.NewEventLayer(url = promotionUrl))
            }
        }
    }

    override fun onReplyChat(replyChat: ReplyChat) {
        viewModelScope.launch {
            processAddLayer(LayerNotice.ReplyChatLayer(replyChat = replyChat))
        }
    }

    override fun onUpdateSocketPopUpLayerNotice(noticeId: Long?, message: String?) {
        // The ID is recorded before launching, so duplicate socket notices are dropped right away.
        if (isAlreadyExposed(noticeId, exposedPopUpLayerIdSet)) return
        addExposedPopUpLayerId(noticeId)
        viewModelScope.launch {
            processAddLayer(
                LayerNotice.PopUpLayer(
                    profileImageUrl = liveInfoData.value?.profileUrl,
                    message = message
                )
            )
        }
    }

    override fun onUpdateSocketSingleUseLayerNotice(noticeId: Long?, message: String?) {
        // A single-use socket notice shares its set with the polling single-use path but is shown
        // as a PopUpLayer.
        if (isAlreadyExposed(noticeId, exposedSingleUseLayerIdSet)) return
        addExposedSingleUseLayerId(noticeId)
        viewModelScope.launch {
            processAddLayer(
                LayerNotice.PopUpLayer(
                    profileImageUrl = liveInfoData.value?.profileUrl,
                    message = message
                )
            )
        }
    }

    private fun enqueueHeadsUpLayer(layer: LayerNotice) {
        Logger.info(
            TAG,
            "CalreDexViewerLiveHeadsUpViewModel > enqueueHeadsUpLayer > liveId=${liveId}, headsUpLayer=${layer.javaClass.simpleName}, lastHeadsUpLayer=${lastHeadsUpLayer?.javaClass?.simpleName}, exposedSingleUseLayerIdSet = ${exposedSingleUseLayerIdSet}, exposedMaintenanceLayerIdSet = ${exposedMaintenanceLayerIdSet}, exposedPopUpLayerIdSet = ${exposedPopUpLayerIdSet}"
        )
        // offer on a LinkedList does not reject entries, so every layer that reaches this point is
        // queued.
        headsUpLayerQueue.offer(layer)

        dequeueHeadsUpLayerIfNeeded()
    }

    private fun dequeueHeadsUpLayerIfNeeded() {
        // Until the swipe guide has been shown, the dequeue is parked in layerClosedCallback. A
        // later enqueue replaces it, and it shows only one layer when it runs.
        if (CalreDexViewerPreference.isSwipeGuideShown()) {
            showNextLayer()
        } else {
            layerClosedCallback = {
                showNextLayer()
            }
        }
    }

    private fun showNextLayer() {
        // A layer is taken only when none is showing and the queue is non-empty, so queued layers
        // appear one at a time.
        val isShowNextHeadsUpLayerAvailable = !isShowHeadsUpLayer && headsUpLayerQueue.size > 0
        if (isShowNextHeadsUpLayerAvailable) {
            val peek = headsUpLayerQueue.peek()
            // The showing flag is set before the layer is published. With true, the coroutine
            // started inside does no dequeue.
            updateCurrentHeadsUpLayerShowing(true)
            val liveId = this.liveId
            val headsUpLayer = peek.javaClass.simpleName
            Logger.info(
                TAG,
                "CalreDexViewerLiveHeadsUpViewModel > dequeueHeadsUpLayerIfNeeded > liveId=${liveId}, headsUpLayer=${headsUpLayer}, isShowNextHeadsUpLayerAvailable=${isShowNextHeadsUpLayerAvailable}, exposedSingleUseLayerIdSet = ${exposedSingleUseLayerIdSet}, exposedMaintenanceLayerIdSet = ${exposedMaintenanceLayerIdSet}, exposedPopUpLayerIdSet = ${exposedPopUpLayerIdSet}"
            )
            // peek and poll return the same head element, so lastHeadsUpLayer matches the layer
            // that is shown.
            lastHeadsUpLayer = peek
            val layer = headsUpLayerQueue.poll()
            layer?.let {
                setHeadsUpLayerValue(it)
            }
        }
    }

    fun onClickNewEventLayer(headsUpLayer: LayerNotice.NewEventLayer) {
        // The analytics event is sent before the agreement check, whatever the user then chooses.
        LayerLogger.sendEvent(
            AnalyticsEvent.LIVE_LIVE_NEW_EVENT_NOTI
        )
        processWithPromotionAgreement(headsUpLayer.url)
    }

    fun onClickNckLayer(headsUpLayer: LayerNotice.PromotionWinnerLayer) {
        LayerLogger.sendEvent(
            AnalyticsEvent.LIVE_LIVE_WIN_NCK_NOTI
        )
        processWithPromotionAgreement(headsUpLayer.url)
    }

    private fun processWithPromotionAgreement(headsUpLayerLinkUrl: String?) {
        // After the promotion agreement is accepted, linkedAction opens the link unless the
        // broadcast is blinded. onCancel still opens the link after a 500 ms delay, without the
        // blind check.
        agreementManager.also {
            it.checkAgreement(
                AgreementType.PROMOTION,
                linkedAction = {
                    onClickHeadsUpLayerLinkIfAvailable(headsUpLayerLinkUrl, WebModalHeaderType.DefaultHeader())
                },
                onCancel = {
                    onClickHeadsUpLayerWithClosedDelay(headsUpLayerLinkUrl)
                },
                tag = TAG
            )
        }
    }

    private fun onClickHeadsUpLayerLinkIfAvailable(
        headsUpLayerLinkUrl: String?,
        type: WebModalHeaderType = WebModalHeaderType.createHeader()
    ) {
        if (isWebViewBlocked()) return
        onClickHeadsUpLayerLink(headsUpLayerLinkUrl, type)
    }

    private fun onClickHeadsUpLayerWithClosedDelay(headsUpLayerLinkUrl: String?) {
        viewModelScope.launch {
            delay(500L)
            onClickHeadsUpLayerLink(headsUpLayerLinkUrl, WebModalHeaderType.DefaultHeader())
        }
    }

    fun onClickHeadsUpLayerLink(
        headsUpLayerLinkUrl: String?,
        type: WebModalHeaderType = WebModalHeaderType.createHeader()
    ) {
        // A null or empty link only logs and returns.
        if (headsUpLayerLinkUrl.isNullOrEmpty()) {
            Logger.info(
                TAG,
                "${TAG} > liveId=${liveId} > onClickHeadsUpLayerLink() url isNullOrEmpty"
            )
            return
        }

        // The URL is first resolved through ServiceUrls and then passed to UrlUtils.findUrl. A
        // null result from findUrl means no web view opens.
        val targetUrl = ServiceUrls.resolveUrl(headsUpLayerLinkUrl)

        val cleanUrl = UrlUtils.findUrl(targetUrl)
        Logger.info(
            TAG,
            "${TAG} > onClickHeadsUpLayerLink() : liveId=${liveId}, url=$targetUrl, validUrl=$cleanUrl"
        )
        if (cleanUrl == null) return

        viewModelScope.launch {
            // After a 200 ms delay, the modal opens expanded when the controls are visible and
            // half-height otherwise.
            delay(200L)
            showWebView(
                ModalWebViewRequestInfo(
                    viewType = if (this@CalreDexViewerLiveHeadsUpViewModel.controlsVisible) ModalWebViewType.ExpandedViewType else ModalWebViewType.HalfViewType,
                    headerType = type,
                    url = cleanUrl
                )
            )
        }
    }

    /**
     * The view calls this with false when a layer closes. After 16 ms, the next queued layer is
     * requested. Calling it with true only sets the flag.
     */
    fun updateCurrentHeadsUpLayerShowing(isShowing: Boolean) {
        isShowHeadsUpLayer = isShowing
        viewModelScope.launch {
            delay(16)
            if (isShowing.not()) {
                DebugLogger.debug(TAG, "updateHeadsUpLayerShowing > isShowing=${isShowing}")
                dequeueHeadsUpLayerIfNeeded()
            }
        }
    }

    private fun addInitialLayer() {
        // The guide layer is queued only while the reward-pending preference is false. Its
        // callback sets the preference to true, so later instances skip it.
        if (CalreDexViewerPreference.isRewardPending().not()) {
            processAddLayer(
                LayerNotice.GuideLayer {
                    CalreDexViewerPreference.setRewardPending(true)
                }
            )
        }
    }

    /** Layers stay away from a blinded broadcast. */
    private fun isHeadsUpLayerBlocked(): Boolean = isBlindState

    /**
     * New-event layers are blocked when the UI config disables promotion events, independent of
     * the blind state.
     */
    private fun isNewEventLayerBlocked(): Boolean = !ShoppingLiveViewerSdkUiConfigsManager.isPromotionEventEnable()

    /**
     * Links from layers are not opened for a blinded broadcast.
     */
    private fun isWebViewBlocked(): Boolean = isBlindState

    override fun onBackgroundChanged(value: Boolean) {
        // This flag gates DEFAULT product responses and the delayed watching-reward layer.
        isBackground = value
    }

    private fun setHeadsUpLayerValue(layer: LayerNotice) {
        // This is the single place that publishes a layer to observers.
        _headsUpLayer.value = layer
    }

    private fun addExposedMaintenanceLayerId(id: Long?) {
        exposedMaintenanceLayerIdSet.add(id)
    }

    private fun addExposedPopUpLayerId(id: Long?) {
        exposedPopUpLayerIdSet.add(id)
    }

    private fun addExposedSingleUseLayerId(id: Long?) {
        exposedSingleUseLayerIdSet.add(id)
    }

    private fun isAlreadyExposed(id: Long?, idSet: HashSet<Long?>): Boolean {
        // A HashSet accepts null, so a null ID is looked up like any other value.
        return idSet.contains(id)
    }
}
