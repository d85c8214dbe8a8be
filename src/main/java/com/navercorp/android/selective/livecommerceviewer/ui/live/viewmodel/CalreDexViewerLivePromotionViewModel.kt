/*
 * Drives the live viewer's promotion entry button and the winner congrats dialog from LiveData
 * flags and player callbacks. When the player reports ready, the promotions API response is stored
 * in the data store and four internal flags are written. MediatorLiveData sources recompute button
 * visibility whenever a flag or the broadcast state changes. A second mediator recomputes entry
 * visibility from loading, promotion data and broadcast state. Winner notices from
 * onPromotionResult are matched against the current user id and become a dialog; while busy, that
 * dialog is queued once and replayed 300 ms after onHiddenChanged.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.live.viewmodel

import analytics.AnalyticsEvent
import analytics.ClickArea
import app.url.ServiceUrls
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.distinctUntilChanged
import androidx.lifecycle.viewModelScope
import com.naver.prismplayer.player.PlayerListener
import com.naver.prismplayer.ui.listener.PlayerEventListener
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkConfigsManager
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkUiConfigsManager
import com.navercorp.android.selective.livecommerceviewer.data.common.model.AgreementType
import com.navercorp.android.selective.livecommerceviewer.data.common.model.BroadcastState
import com.navercorp.android.selective.livecommerceviewer.data.common.model.ChannelOpenRequest
import com.navercorp.android.selective.livecommerceviewer.data.common.model.OptionalInfo
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexSessionIoPromotionWinnerDataResult
import com.navercorp.android.selective.livecommerceviewer.data.common.model.isInProgress
import com.navercorp.android.selective.livecommerceviewer.data.common.model.upsertProduct
import com.navercorp.android.selective.livecommerceviewer.data.live.model.LiveEventType
import com.navercorp.android.selective.livecommerceviewer.tools.LayerLogger
import com.navercorp.android.selective.livecommerceviewer.tools.extension.addTo
import com.navercorp.android.selective.livecommerceviewer.tools.extension.applyIoToMainSingle
import com.navercorp.android.selective.livecommerceviewer.tools.extension.isTrue
import com.navercorp.android.selective.livecommerceviewer.tools.extension.isTrueValue
import com.navercorp.android.selective.livecommerceviewer.tools.extension.requestApi
import com.navercorp.android.selective.livecommerceviewer.ui.common.modalwebview.ModalWebViewRequestInfo
import com.navercorp.android.selective.livecommerceviewer.ui.common.modalwebview.ModalWebViewType
import com.navercorp.android.selective.livecommerceviewer.ui.common.modalwebview.WebModalHeaderType
import logging.DebugLogger
import logging.Logger
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import java.util.LinkedList
import java.util.Queue
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import fenviria.viewer.CalreDexViewerAnimDialogData
import fenviria.viewer.ViewerStatusListener

/**
 * 쇼핑라이브 플레이어 내부 이벤트 ViewModel
 */
internal class CalreDexViewerLivePromotionViewModel(
    override val dataStore: ViewerStatusListener,
) : CalreDexViewerLiveBaseViewModel(), PlayerListener, PlayerEventListener {

    companion object {
        private val TAG = CalreDexViewerLivePromotionViewModel::class.java.simpleName

        /**
         * Pause before queued winner dialogs are replayed in showPromotionEntryOnWinnerDelayed.
         */
        private const val DISPATCH_DELAY_MILLIS = 300L

        /**
         * Wait between confirming the winner dialog and opening the reward url.
         */
        private const val PROMOTION_WINNER_DELAY_MILLIS = 1000L
    }

    /**
     * 가시성 플래그 - 외부 노출용 LiveData
     */
    private val mutableVisibility = MediatorLiveData<Boolean?>()

    /**
     * distinctUntilChanged drops repeated equal values, so several sources computing the same
     * visibility emit only once per real change.
     */
    val visibility: LiveData<Boolean?> = mutableVisibility.distinctUntilChanged()

    /**
     * 내부 스트림
     */
    private val mutablePromotionButtonVisible = MediatorLiveData<Boolean>()

    /**
     * Feeds animateLive; like visibility, consecutive equal values are not re-emitted.
     */
    val promotionButtonVisible =
        mutablePromotionButtonVisible.distinctUntilChanged()

    /** The promotion button's layout: the entry shows while [visibility], bounces on [promotionButtonVisible], and sits at the end in landscape (the store's orientation flag). */
    val visibleLive: LiveData<Boolean?> get() = visibility
    val animateLive: LiveData<Boolean> get() = promotionButtonVisible
    val alignLive: LiveData<Boolean> get() = hiddenLive

    private val mutablePromotionData = MutableLiveData<CalreDexViewerAnimDialogData?>()

    /**
     * Read-only view of the dialog data, written only through updatePromotionData; a null value
     * clears the dialog.
     */
    val winnerDialogData: LiveData<CalreDexViewerAnimDialogData?> = mutablePromotionData

    /**
     * Holds pending LiveEventType entries while busy; enqueueEvent keeps at most one entry per
     * type, and the dialog data travels in the queued constant's payload.
     */
    private val winnerQueue: Queue<LiveEventType> by lazy {
        LinkedList()
    }

    /* 내부 상태 스트림 */
    private val mutableCanOpenPromotion = MutableLiveData<Boolean>()
    /**
     * Together with mutableCanOpenPromotion these are inputs to computePromotionButtonVisible; the
     * first three are reset to false as they are consumed, while the in-progress flag is only
     * read.
     */
    private val mutableIsPromotionClosed = MutableLiveData<Boolean>()
    private val mutablePromotionDialogShown = MutableLiveData<Boolean?>()
    private val mutablePromotionInProgress = MutableLiveData<Boolean?>()

    /**
     * MediatorLiveData evaluates its sources only while it has an active observer, so none of the
     * callbacks wired here compute anything until the view observes the exposed streams.
     */
    init {
        bindView()
        observeVisibility()
        observeMutableFlags()
    }

    /** 내부 상태 변경 시 스트림 반영 */
    private fun observeMutableFlags() {
        // Every source runs the same recomputation, so the button reflects the combined flags
        // whichever one changed; broadcastStateData is included so going on or off air
        // re-evaluates it.
        mutablePromotionButtonVisible.addSource(mutableIsPromotionClosed) { _ ->
            setPromotionButtonVisible(computePromotionButtonVisible())
        }
        mutablePromotionButtonVisible.addSource(mutableCanOpenPromotion) {
            setPromotionButtonVisible(computePromotionButtonVisible())
        }
        mutablePromotionButtonVisible.addSource(mutablePromotionDialogShown) {
            setPromotionButtonVisible(computePromotionButtonVisible())
        }
        mutablePromotionButtonVisible.addSource(broadcastStateData) {
            setPromotionButtonVisible(computePromotionButtonVisible())
        }
        mutablePromotionButtonVisible.addSource(mutablePromotionInProgress) {
            setPromotionButtonVisible(computePromotionButtonVisible())
        }
    }

    /** 가시성 스트림 구성 */
    private fun observeVisibility() {
        // Six sources feed one predicate; a change in any of them re-runs shouldShowPromotionEntry
        // over the current values of all of them.
        mutableVisibility.addSource(promotionData) {
            // 프로모션 데이터 변화 시
            setVisibility(shouldShowPromotionEntry())
        }
        mutableVisibility.addSource(broadcastStateData) {
            // 방송 상태 변화 시
            setVisibility(shouldShowPromotionEntry())
        }
        mutableVisibility.addSource(enabledFlagData) {
            setVisibility(shouldShowPromotionEntry())
        }
        mutableVisibility.addSource(dataStore.loading) {
            setVisibility(shouldShowPromotionEntry())
        }
        mutableVisibility.addSource(exposeFlagData) {
            setVisibility(shouldShowPromotionEntry())
        }
        mutableVisibility.addSource(loadingLive) {
            setVisibility(shouldShowPromotionEntry())
        }
    }

    /** 진입 버튼 노출 여부 */
    private fun shouldShowPromotionEntry(): Boolean {
        // Checks run in order and the first hiding condition wins; e.g. loadingLive true hides the
        // entry even when promotions are present.
        if (loadingLive.value == true) {
            return false // 로딩 중일 때는 숨김
        }

        val hasPromotionData = !(currentPromotionResponse()?.promotions.isNullOrEmpty())
        if (hasPromotionData.not()) {
            return false // 프로모션 데이터 없으면 숨김
        }

        // Hidden while the data store's loading value is true.
        val isLiveReady = dataStore.loading.value == true
        if (isLiveReady) {
            return false // 라이브 준비 중일 때는 숨김
        }

        // Only an explicit false hides the entry; a null value lets the check pass.
        val keepStreaming = enabledFlagData.value == false
        if (keepStreaming) {
            return false
        }

        // Only an explicit true hides the entry; null or false pass on to the broadcast check.
        val isLivePlaying = exposeFlagData.value == true
        if (isLivePlaying) {
            return false // 현재 라이브 재생 중일 때는 숨김
        }

        // 방송 상태에 따른 가시성 결정
        return broadcastState?.isBlind.isTrue().not() // 블라인드가 아니면 보임
    }

    /** 프로모션 버튼 노출 여부 계산 */
    private fun computePromotionButtonVisible(): Boolean = when {
        // Branches are checked top to bottom, and the matching flag is reset as it is read so it
        // counts once: canOpen=true with isOnAir=true returns true and clears canOpen, while
        // canOpen=true off air falls through to the closed flag.
        mutableCanOpenPromotion.value == true && broadcastStateData.value?.isOnAir == true -> {
            setCanOpenPromotion(false)
            true
        }

        mutableIsPromotionClosed.value == true -> {
            setPromotionClosed(false)
            true
        }

        // The shown flag is cleared, and the button stays visible only on air; a null isOnAir
        // counts as off air.
        mutablePromotionDialogShown.value == true -> {
            setPromotionDialogShown(false)
            broadcastStateData.value?.isOnAir == true
        }

        // This flag is not reset here; it stays in effect until applyPromotionStates writes a new
        // value.
        mutablePromotionInProgress.value == true -> {
            broadcastStateData.value?.isOnAir == true
        }

        else -> false
    }

    /** 온에어 상태면 닫힘 플래그를 초기화하고 true 반환 */
    private fun handleOnAirBroadcast(broadcastState: BroadcastState?): Boolean {
        // Example: ONAIR with the closed flag null or true clears it and returns true; ONAIR with
        // closed false, or any other state, returns false without touching the flag.
        when {
            broadcastState != BroadcastState.ONAIR -> return false // 온에어가 아니면 false 반환

            mutableIsPromotionClosed.value == false -> return false
        }
        setPromotionClosed(false)
        return true
    }

    /** 당첨 결과 처리 */
    private fun handleWinnerResult(
        isWinner: Boolean,
        winner: CalreDexSessionIoPromotionWinnerDataResult,
    ) {
        // Non-winners get nothing; the result is dropped without a dialog.
        if (isWinner) {
            // Runs when the user confirms the congrats dialog: analytics is sent on every confirm,
            // and the delayed open step runs only when the url is non-null.
            val winnerUrlCallback: (String?) -> Unit = { url: String? ->
                LayerLogger.sendEvent(AnalyticsEvent.LIVE_LIVE_DLV_INFO_BT)

                url?.let {
                    // The timer runs on the io scheduler and then re-emits the url through
                    // applyIoToMainSingle for the open step; the subscription is tracked in
                    // disposables.
                    Completable.timer(PROMOTION_WINNER_DELAY_MILLIS, TimeUnit.MILLISECONDS)
                        .subscribeOn(Schedulers.io())
                        .andThen(Single.just(url))
                        .applyIoToMainSingle()
                        .subscribe(
                            {
                                Logger.info(
                                    TAG,
                                    "CalreDexViewerLivePromotionViewModel > onSuccessPromotionIsWinnerResult > url: $it"
                                )

                                // Inside the app the url goes out as a ChannelOpenRequest event;
                                // elsewhere it opens in an expanded modal web view with a header
                                // built from the url.
                                if (ShoppingLiveViewerSdkConfigsManager.isNaverApp()) {
                                    handleEvent(ChannelOpenRequest(it))
                                } else {
                                    showWebView(
                                        ModalWebViewRequestInfo(
                                            ModalWebViewType.ExpandedViewType,
                                            WebModalHeaderType.createHeader(it),
                                            it
                                        )
                                    )
                                }
                            },
                            {
                                Logger.error(
                                    TAG,
                                    "CalreDexViewerLivePromotionViewModel > onSuccessPromotionIsWinnerResult > onError: ${it.message}",
                                    it
                                )
                            }
                        )
                        .addTo(disposables)
                }
            }

            // The user from the SDK config is shown as the winner and the result's rewardValue as
            // the product, with the url callback as the confirm action.
            showPromotionData(
                CalreDexViewerAnimDialogData.WinnerCongratsItem(
                    winner = ShoppingLiveViewerSdkConfigsManager.userResult,
                    product = winner.rewardValue,
                    onConfirm = winnerUrlCallback
                )
            )
        }
    }

    /** 프로모션 요청/갱신 */
    private fun requestPromotion(liveId: Long) {
        // With promotion events disabled, no request is made and the flags keep their current
        // values.
        if (ShoppingLiveViewerSdkUiConfigsManager.isPromotionEventEnable().not()) {
            return // promotions 미사용
        }

        DebugLogger.debug(
            TAG,
            "CalreDexViewerLivePromotionViewModel > requestPromotion() > liveId = ${requestInfo.liveId}"
        )

        // On success a non-null response replaces the data store status, then all four flags are
        // written: canOpen true, closed from handleOnAirBroadcast, dialogShown from isUserWinner
        // (null for a null response), inProgress null. Errors are only logged.
        requestApi(
            { repository.getPromotions(liveId) },
            onResult = { res ->
                Logger.info(
                    TAG,
                    "API 응답(성공) : v1/promotions - $TAG > requestPromotion() : \n" +
                            "(1) 요청데이터 : liveId=$liveId" +
                            "\n(2) 응답데이터 : response=$res"
                )

                res?.let(dataStore::setStatus)

                applyPromotionStates(
                    canOpen = true,
                    closed = handleOnAirBroadcast(broadcastStateData.value),
                    dialogShown = res?.isUserWinner(),
                    inProgress = null,
                )
            },
            onError = { e ->
                Logger.error(
                    TAG,
                    "API 응답(실패) : v1/promotions - $TAG > requestPromotion() : \n" +
                            "(1) 요청데이터 : liveId=$liveId" +
                            "\n(2) 응답에러 : errorCode=${e.errorCode}, message=${e.message}",
                    e.throwable
                )
            },
        )
    }

    /** 지연 오픈 -0.5s */
    private fun showPromotionEntryDialogDelayed(url: String) {
        // Launched in viewModelScope, so the pending open is cancelled if the view model is
        // cleared before the 500 ms pass.
        this.viewModelScope.launch {
            delay(500)
            showPromotionEntryDialog(url)
        }
    }

    /** 프로모션 다이얼로그 오픈 */
    private fun showPromotionEntryDialog(url: String) =
        showWebView(
            ModalWebViewRequestInfo(
                ModalWebViewType.ExpandedViewType,
                WebModalHeaderType.EmptyHeader(),
                url
            )
        )

    /** 승리 다이얼로그 오픈 */
    private fun showPromotionData(data: CalreDexViewerAnimDialogData?) {
        // A blinded broadcast suppresses the dialog outright. It is neither queued nor shown.
        val blocked = broadcastStateData.value?.isBlind.isTrue()
        if (blocked) {
            return
        }

        // Only one winner event may wait; a second winner arriving while one is queued is
        // discarded, not merged.
        if (isEventQueued(LiveEventType.PROMOTION_WINNER)) {
            return // 중복 큐 금지
        }

        // While busy, the data rides on the PROMOTION_WINNER constant's payload until
        // showPromotionEntryOnWinnerDelayed replays the queue.
        if (busy) {
            val queued = LiveEventType.PROMOTION_WINNER.apply { this.payload = data }
            enqueueEvent(queued)
            return
        }

        updatePromotionData(data)
    }

    /* --- 이벤트 Action ---------------------------------------------------- */
    fun onPromotionClicked() {
        LayerLogger.sendEventSet(ClickArea.LIVE_EVENT_BT)

        val url = ServiceUrls.getPromotionsUrl(
            itemId = requestInfo.liveId,
            isLive = true
        )

        // Accepting the agreement opens the entry page at once; cancelling still opens it,
        // immediately in an external viewer and after 500 ms otherwise.
        agreementManager.checkAgreement(
            startType = AgreementType.PROMOTION,
            linkedAction = { showPromotionEntryDialog(url) },
            onCancel = {
                if (ShoppingLiveViewerSdkConfigsManager.isExternalViewer()) {

                    showPromotionEntryDialog(url)
                } else {

                    showPromotionEntryDialogDelayed(url)
                }
            },
            tag = TAG
        )
    }

    /* --- LiveData Stream -------------------------------------------------- */

    /** 준비 완료 시 promotions 호출 */
    override fun onReadyChanged(ready: Boolean) {
        // The base handling runs first; every transition to ready issues a fresh promotions
        // request, so repeated ready events request again.
        super.onReadyChanged(ready)

        if (ready) {
            requestPromotion(requestInfo.liveId)
        }
    }

    /** 당첨자 알림 - promotions 재호출 없음 */
    override fun onPromotionResult(result: CalreDexSessionIoPromotionWinnerDataResult) {
        // Runs in a coroutine on viewModelScope; a blind broadcast or an empty result id ends it
        // without a dialog.
        viewModelScope.launch {
            val blocked = isTrueValue(broadcastStateData.value?.isBlind)
            if (blocked) {
                return@launch
            }

            if (result.idValue.isNullOrEmpty()) {
                return@launch
            }

            val currentUserId = ShoppingLiveViewerSdkConfigsManager.userResult?.userId
            val winners = result.winnerIdNos

            // Example: winners [a, b] with current user b gives true; a null or blank user id, or
            // a null winner list, gives false.
            val isUserWinner =
                winners != null &&
                        currentUserId.isNullOrBlank().not() &&
                        winners.contains(currentUserId)

            handleWinnerResult(isUserWinner, result)
        }
    }

    /** 프로모션 정보 갱신 */
    override fun onOptionalInfo(optionalInfo: OptionalInfo?) {
        if (ShoppingLiveViewerSdkUiConfigsManager.isPromotionEventEnable().not()) {
            return
        }

        viewModelScope.launch {
            // upsertProduct merges optionalInfo into the current promotions; a null result means
            // there is nothing to apply, and the flags stay as they are.
            val updated = upsertProduct(promotionData.value, optionalInfo)
                ?: return@launch

            // The previous response is captured before setStatus so that hasChanged compares the
            // new response with the old one.
            val prev = currentPromotionResponse()

            dataStore.setStatus(updated)

            val hasChanged = currentPromotionResponse()?.hasChanged(prev)

            // Unlike requestPromotion, canOpen is false here; dialogShown follows whether
            // optionalInfo is in progress, and inProgress is the change result, null when there is
            // no current response.
            applyPromotionStates(
                canOpen = false,
                closed = this@CalreDexViewerLivePromotionViewModel.handleOnAirBroadcast(
                    broadcastStateData.value
                ),
                dialogShown = optionalInfo.isInProgress(),
                inProgress = hasChanged,
            )
        }
    }

    /** -- mutable 변경 ---------------------------------------- */

    private fun setPromotionClosed(value: Boolean) {
        mutableIsPromotionClosed.value = value
    }

    private fun setCanOpenPromotion(value: Boolean) {
        mutableCanOpenPromotion.value = value
    }

    private fun setPromotionInProgress(value: Boolean?) {
        mutablePromotionInProgress.value = value
    }

    private fun setPromotionDialogShown(value: Boolean?) {
        mutablePromotionDialogShown.value = value
    }

    private fun applyPromotionStates(
        canOpen: Boolean,
        closed: Boolean,
        dialogShown: Boolean?,
        inProgress: Boolean?,
    ) {
        // While observed, each setter fires the button mediator in turn, so the button is
        // recomputed after each of the four writes, not once at the end.
        setCanOpenPromotion(canOpen)
        setPromotionClosed(closed)
        setPromotionDialogShown(dialogShown)
        setPromotionInProgress(inProgress)
    }

    private fun setVisibility(value: Boolean) {
        mutableVisibility.value = value
    }

    private fun setPromotionButtonVisible(value: Boolean) {
        mutablePromotionButtonVisible.value = value
    }

    private fun updatePromotionData(data: CalreDexViewerAnimDialogData?) {
        // Non-null data is also handed to the data store as a notice before the dialog LiveData
        // changes; null only clears the dialog.
        data?.let(dataStore::setNotice)

        mutablePromotionData.value = data
    }

    /** 대기 중인 이벤트 지연 실행 */
    private fun showPromotionEntryOnWinnerDelayed() {
        // Waits DISPATCH_DELAY_MILLIS, then walks the queue; only PROMOTION_WINNER entries whose
        // payload casts to CalreDexViewerAnimDialogData reach updatePromotionData.
        this.viewModelScope.launch {
            delay(DISPATCH_DELAY_MILLIS)
            winnerQueue.forEach { event ->
                if (event == LiveEventType.PROMOTION_WINNER) {
                    val data = event.payload as? CalreDexViewerAnimDialogData
                    data?.let { updatePromotionData(it) }
                }
                winnerQueue.poll()
            }
        }
    }

    /**
     * Compares by LiveEventType alone, so any queued PROMOTION_WINNER matches whatever its
     * payload.
     */
    private fun isEventQueued(eventType: LiveEventType): Boolean =
        winnerQueue.contains(eventType)

    private fun enqueueEvent(eventType: LiveEventType) {
        // A type already waiting is ignored, so the queue never holds the same type twice.
        if (isEventQueued(eventType)) {
            return
        }
        winnerQueue.offer(eventType)
    }

    /**
     * The qualified super call selects the base view model's implementation among the class's
     * supertypes.
     */
    override fun onLoadingChanged(value: Boolean) = super<CalreDexViewerLiveBaseViewModel>.onLoadingChanged(value)

    override fun onHiddenChanged(hidden: Boolean) {
        // The hidden value is ignored; every change, to hidden or to shown, schedules the
        // queued-winner replay.
        showPromotionEntryOnWinnerDelayed()
    }

    /**
     * Reads promotionData at call time; a null value is treated by shouldShowPromotionEntry as
     * having no promotions.
     */
    private fun currentPromotionResponse() =
        promotionData.value
}
