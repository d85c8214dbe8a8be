/*
 * Abstract base for a live viewer's view model. It exposes a chat data store, supplied by the
 * subclass, as read-only LiveData and derived flags, and builds an agreement manager whose
 * callbacks lead back into this view model. Most properties read through dataStore on each access,
 * so they report the store's current values rather than a snapshot. The agreement manager is
 * created on first access; its API callbacks run requests through requestApi and pass each outcome
 * back to the same manager.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.live.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.navercorp.android.selective.livecommerceviewer.data.common.model.BroadcastState
import com.navercorp.android.selective.livecommerceviewer.data.common.model.PromotionResponse
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerRequestInfo
import com.navercorp.android.selective.livecommerceviewer.data.common.model.ToastMessage
import com.navercorp.android.selective.livecommerceviewer.prismplayer.CalreDexPlayerStateCache
import com.navercorp.android.selective.livecommerceviewer.prismplayer.isActiveState
import com.navercorp.android.selective.livecommerceviewer.tools.extension.isTrue
import com.navercorp.android.selective.livecommerceviewer.tools.extension.requestApi
import com.navercorp.android.selective.livecommerceviewer.tools.polling.PollingListener
import com.navercorp.android.selective.livecommerceviewer.tools.socket.SocketEventListener
import com.navercorp.android.selective.livecommerceviewer.ui.common.agreement.AgreementManager
import com.navercorp.android.selective.livecommerceviewer.ui.common.base.BaseLiveViewerState
import com.navercorp.android.selective.livecommerceviewer.ui.common.base.CalreDexBaseViewModel
import com.navercorp.android.selective.livecommerceviewer.ui.common.modalwebview.ModalWebViewRequestInfo
import fenviria.viewer.liveinfo.LiveInfoResult
import app.live.session.CalreDexViewerSessionIoNoticeResult
import live.viewer.repository.LiveViewerRepository
import shopping.live.result.CalreDexExtraResult
import fenviria.viewer.ChatDataStoreOwner
import fenviria.viewer.ViewerEventReceiver

internal abstract class CalreDexViewerLiveBaseViewModel :
    CalreDexBaseViewModel(),
    ViewerEventReceiver,
    SocketEventListener,
    PollingListener {

    /**
     * Subclasses must supply this store; shoppingViewModel returns the same object, so both names
     * see the same state.
     */
    protected abstract val dataStore: ChatDataStoreOwner
    override val shoppingViewModel: BaseLiveViewerState get() = dataStore
    /**
     * Built on first access and then reused for every agreement request below.
     */
    val repository: LiveViewerRepository by lazy { LiveViewerRepository() }
    /**
     * Private and writable only through setFlag; observers get the read-only flag view.
     */
    private val mutableFlag = MutableLiveData<Boolean>()
    val flag: LiveData<Boolean> = mutableFlag

    /**
     * The callbacks refer back to agreementManager, but they run only after a request starts, so
     * by then the lazy value has been created.
     */
    val agreementManager: AgreementManager by lazy { initAgreementHelper() }

    private fun initAgreementHelper(): AgreementManager {
        return AgreementManager(object : AgreementManager.AgreementViewModel {
            override fun showWebView(value: ModalWebViewRequestInfo) {
                this@CalreDexViewerLiveBaseViewModel.showWebView(value)
            }

            override fun dismissDialog(value: ToastMessage) {
                applyCommand(value)
            }

            // The tag goes to both outcomes so the manager can tell which request finished; a null
            // result becomes an empty value through orEmpty before it is handed over.
            override fun requestAgreementIsAccepted(tag: String) {
                this@CalreDexViewerLiveBaseViewModel.requestApi(
                    action = {
                        repository.getAgreementAccepted()
                    },
                    onResult = {
                        agreementManager.onAgreementIsAcceptedSuccess(tag, it.orEmpty())
                    },
                    onError = {
                        agreementManager.onAgreementIsAcceptedError(tag, it)
                    }
                )
            }

            // The same types and optional callback go to both the success and the error handler,
            // so the manager decides whether the callback runs on failure.
            override fun requestNoneNaverAuthTypeAgreementUpdate(
                tag: String,
                types: Array<String>,
                callback: (() -> Unit)?
            ) {
                this@CalreDexViewerLiveBaseViewModel.requestApi(
                    action = {
                        repository.updateNoneNaverAuthTypeAgreement(types)
                    },
                    onResult = {
                        agreementManager.onNoneNaverAuthTypeSuccess(tag, types, callback)
                    },
                    onError = {
                        agreementManager.onNoneNaverAuthTypeError(tag, types, callback, it)
                    }
                )
            }

            override val requestInfo: CalreDexViewerRequestInfo
                get() = this@CalreDexViewerLiveBaseViewModel.requestInfo

            // The expanded view type is taken from this view model's controlsVisible flag.
            override val isExpandedViewType: Boolean
                get() = this@CalreDexViewerLiveBaseViewModel.controlsVisible

            override fun launchLogin() {
                // Reads isLoggedIn, which asks for the login when it is missing; launchLogin starts nothing beyond that call.
                this@CalreDexViewerLiveBaseViewModel.isLoggedIn
            }
        })
    }

    /**
     * True when the broadcast is ONAIR and the seekable value is not true (null counts as not
     * seekable). It is also true when the player state cache holds this session id as a string and
     * the state is not blind. A null broadcast state fails both branches, so the result is false.
     */
    val isLiveSessionActive: Boolean
        get() {
            val broadcastState = dataStore.broadcastState
            return (broadcastState == BroadcastState.ONAIR && seekableState.value != true) ||
                (CalreDexPlayerStateCache.isCached(liveSessionId.toString()) && broadcastState?.isBlind() == false)
        }

    /**
     * Null until the store has posted an extra result.
     */
    val extraResult: CalreDexExtraResult?
        get() = extraResultData.value

    val liveId: Long
        get() = requestInfo.liveId

    /**
     * Converted to a string when it is looked up in the player state cache above.
     */
    val liveSessionId: Long
        get() = dataStore.liveSessionInfo.sessionId

    // ***************************** DataStore *****************************
    val liveInfoData: LiveData<LiveInfoResult> get() = dataStore.liveInfoData
    val liveInfo: LiveInfoResult? get() = liveInfoData.value
    val broadcastStateData: LiveData<BroadcastState> get() = dataStore.broadcastStateData
    /**
     * Reads the LiveData's current value, while broadcastState reads the store's own property.
     */
    val broadcastStateValue: BroadcastState? get() = broadcastStateData.value
    val broadcastState: BroadcastState? get() = dataStore.broadcastState
    val promotionData: LiveData<PromotionResponse> get() = dataStore.promotionData
    val noticeData: LiveData<CalreDexViewerSessionIoNoticeResult> get() = dataStore.noticeData
    val noticeResultData: LiveData<CalreDexViewerSessionIoNoticeResult> get() = dataStore.noticeResultData
    /**
     * A null notice value means no notice is present.
     */
    val existNoticeData: Boolean get() = noticeData.value != null
    val existNoticeResultData: Boolean get() = noticeResultData.value != null
    /**
     * A null state counts as not blind.
     */
    val isBlindState: Boolean get() = broadcastStateValue?.isBlind() == true

    val exposeFlagData: LiveData<Boolean> get() = dataStore.playingData
    val isPlayingFlag: Boolean get() = exposeFlagData.value.isTrue()

    val enabledFlagData: LiveData<Boolean> get() = dataStore.enabledData
    /**
     * A null enabled value counts as false.
     */
    val isEnabledFlag: Boolean get() = dataStore.enabledData.value == true
    val closedData: LiveData<Boolean> get() = dataStore.closedData

    val bannerVisibleData: LiveData<Boolean> get() = dataStore.bannerVisibleData
    /**
     * A null banner value counts as hidden.
     */
    val isBannerVisible: Boolean get() = bannerVisibleData.value ?: false
    val isBannerVisibleNow: Boolean get() = bannerVisibleData.value ?: false

    /**
     * Writes LiveData.value directly, so it must be called on the main thread.
     */
    fun setFlag(bool: Boolean) {
        mutableFlag.value = bool
    }

    val extraResultData: LiveData<CalreDexExtraResult> get() = dataStore.extraResultData
    /**
     * False while the playback state is null or not active.
     */
    val isPlayerStateActive: Boolean get() = playbackStateLiveData.value?.isActiveState() == true
}
