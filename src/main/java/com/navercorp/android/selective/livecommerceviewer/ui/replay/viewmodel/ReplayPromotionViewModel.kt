/*
 * Decides whether the replay promotion is visible and opens the promotion page when its button is
 * clicked. When the viewer becomes ready it fetches promotions for the current live id, but only
 * if the SDK config enables promotion events, and stores the response. When it stops being ready
 * it clears the response. A MediatorLiveData listens to the response, broadcast state, playback
 * flag, popup, chat input and page-selected sources. On any emission it recomputes visibility from
 * the current values through shouldShowPromotion.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.replay.viewmodel

import analytics.AnalyticsEvent
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.distinctUntilChanged
import app.live.viewer.DataStore
import app.url.ServiceUrls
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkUiConfigsManager
import com.navercorp.android.selective.livecommerceviewer.data.common.model.BroadcastState
import com.navercorp.android.selective.livecommerceviewer.data.common.model.PromotionResponse
import com.navercorp.android.selective.livecommerceviewer.tools.ClickLogger
import com.navercorp.android.selective.livecommerceviewer.tools.extension.isNullOrFalse
import com.navercorp.android.selective.livecommerceviewer.tools.extension.requestApi
import com.navercorp.android.selective.livecommerceviewer.ui.common.base.BaseLiveViewerState
import com.navercorp.android.selective.livecommerceviewer.ui.common.modalwebview.ModalWebViewRequestInfo
import com.navercorp.android.selective.livecommerceviewer.ui.common.modalwebview.ModalWebViewType
import com.navercorp.android.selective.livecommerceviewer.ui.common.modalwebview.WebModalHeaderType
import logging.DebugLogger
import logging.Logger

class ReplayPromotionViewModel(
    override val dataStore: DataStore,
) : CalreDexViewerReplayBaseViewModel() {

    /**
     * Null until a successful fetch and reset to null when ready turns false, and a null response
     * always makes the promotion hidden.
     */
    private val promotionResponse: MutableLiveData<PromotionResponse?> = MutableLiveData()
    private val promotionVisible: MediatorLiveData<Boolean> = MediatorLiveData()
    override val shoppingViewModel: BaseLiveViewerState
        get() = dataStore
    /**
     * Every source emission writes a value even when the result is unchanged, so
     * distinctUntilChanged passes on only actual true/false changes.
     */
    val promotionVisibleData: LiveData<Boolean> = promotionVisible.distinctUntilChanged()

    init {
        bindView()
        // MediatorLiveData observes its added sources only while it has an active observer, so no
        // recompute happens until something observes promotionVisibleData.
        initPromotionVisible()
    }

    private fun initPromotionVisible() {
        promotionVisible.apply {
            addSource(promotionResponse) {
                onPromotionResponseChanged(this@ReplayPromotionViewModel, it)
            }
            // shouldShowPromotion never reads the broadcast state itself; a change here only
            // triggers a recompute.
            addSource(broadcastStateLiveData) {
                onLiveInfoChanged(this@ReplayPromotionViewModel, it)
            }
            addSource(dataStore.playbackFlagLive) {
                onPlaybackFlagChanged(this@ReplayPromotionViewModel, it)
            }
            addSource(isPopupShowingData) {
                onEventFlagChanged(this@ReplayPromotionViewModel, it)
            }
            addSource(isChatInputShowingData) {
                onChatFlagChanged(this@ReplayPromotionViewModel, it)
            }
            addSource(isPageSelectedData) {
                onMutedFlagChanged(this@ReplayPromotionViewModel, it)
            }
        }
    }

    /**
     * Ready fetches promotions for requestInfo.liveId; not ready clears the response, which makes
     * the mediator emit false.
     */
    override fun onReadyChanged(ready: Boolean) {
        super.onReadyChanged(ready)
        if (ready) {
            requestPromotion(requestInfo.liveId)
        } else {
            promotionResponse.value = null
        }
    }

    private fun requestPromotion(liveId: Long) {
        // With the feature disabled no request is made, the response stays null and the promotion
        // stays hidden.
        if (!ShoppingLiveViewerSdkUiConfigsManager.isPromotionEventEnable()) {
            return
        }

        DebugLogger.d(TAG, "CalreDexViewerLivePromotionViewModel > requestPromotion() > liveId = ${requestInfo.liveId}")
        // Success stores the response, which triggers a visibility recompute; an error is only
        // logged and leaves the current response in place.
        requestApi(
            action = { agreementRepository.getPromotions(liveId) },
            onResult = { response ->
                Logger.d(TAG, "API 응답(성공) : v1/promotions - $TAG > requestPromotion() : \n(1) 요청데이터 : liveId=$liveId\n(2) 응답데이터 : response=$response")
                promotionResponse.value = response
            },
            onError = { error ->
                Logger.e(
                    TAG,
                    "API 응답(실패) : v1/promotions - $TAG > requestPromotion() : \n(1) 요청데이터 : liveId=$liveId\n(2) 응답에러 : errorCode=${error.errorCode}, message=${error.message}",
                    error.throwable
                )
            }
        )
    }

    fun onReplayButtonClick() {
        ClickLogger.logClick(AnalyticsEvent.LIVE_LIVE_REPLAY_EVENT_BT)
        // The click is logged before the login check, so it is recorded even when no page opens.
        if (isLoginRequired()) {
            return
        }

        // Uses the same live id as the promotion fetch.
        val url = ServiceUrls.getPromotionsUrl(requestInfo.liveId, false)
        showWebView(
            ModalWebViewRequestInfo(
                ModalWebViewType.ExpandedViewType,
                WebModalHeaderType.EmptyHeader(),
                url
            )
        )
    }

    companion object {
        private val TAG: String = ReplayPromotionViewModel::class.java.simpleName

        /**
         * All six handlers ignore their argument and read the target's current state, so the
         * result does not depend on which source fired or in what order.
         */
        private fun onPromotionResponseChanged(target: ReplayPromotionViewModel, response: PromotionResponse?) {
            val newValue = shouldShowPromotion(target)
            target.promotionVisible.value = newValue
        }

        private fun onLiveInfoChanged(target: ReplayPromotionViewModel, info: BroadcastState?) {
            val newValue = shouldShowPromotion(target)
            target.promotionVisible.value = newValue
        }

        private fun onPlaybackFlagChanged(target: ReplayPromotionViewModel, flag: Boolean?) {
            val newValue = shouldShowPromotion(target)
            target.promotionVisible.value = newValue
        }

        private fun onEventFlagChanged(target: ReplayPromotionViewModel, flag: Boolean?) {
            val newValue = shouldShowPromotion(target)
            target.promotionVisible.value = newValue
        }

        private fun onChatFlagChanged(target: ReplayPromotionViewModel, flag: Boolean?) {
            val newValue = shouldShowPromotion(target)
            target.promotionVisible.value = newValue
        }

        private fun onMutedFlagChanged(target: ReplayPromotionViewModel, flag: Boolean?) {
            val newValue = shouldShowPromotion(target)
            target.promotionVisible.value = newValue
        }

        // The promotion is shown only when there are promotions and no other state hides it.
        private fun shouldShowPromotion(target: ReplayPromotionViewModel): Boolean {
            // Only an explicit true hides the promotion here; null counts as the chat input not
            // showing.
            if (target.isChatInputShowingData.value == true) {
                return false
            }

            val list = target.promotionResponse.value?.promotions
            // Covers both a null response and a response whose promotion list is null or empty.
            if (list.isNullOrEmpty()) {
                return false
            }

            if (target.isPopupShowingData.value == true) {
                return false
            }

            // Only an explicit false hides; a null playback flag lets the promotion through.
            if (target.dataStore.playbackFlagLive.value == false) {
                return false
            }

            // visibilityState is not a mediator source, so a change to it takes effect only at the
            // next recompute triggered by another source.
            val visibilityState = target.visibilityState
            if (visibilityState != null && visibilityState.isBlind) {
                return false
            }

            // Unlike the checks above, a null value hides the promotion here, so the page must be
            // selected before it can appear.
            if (target.isPageSelectedData.value.isNullOrFalse()) {
                return false
            }

            // Example: chat input null, one promotion, popup false, playback flag null, visibility
            // state null and page selected true gives true; setting page selected to null turns
            // the result false.
            return true
        }
    }
}
