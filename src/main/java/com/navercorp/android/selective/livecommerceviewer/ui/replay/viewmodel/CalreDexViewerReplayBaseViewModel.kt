package com.navercorp.android.selective.livecommerceviewer.ui.replay.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.navercorp.android.selective.livecommerceviewer.data.common.model.BroadcastState
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerRequestInfo
import com.navercorp.android.selective.livecommerceviewer.data.common.model.ToastMessage
import com.navercorp.android.selective.livecommerceviewer.tools.extension.requestApi
import com.navercorp.android.selective.livecommerceviewer.tools.polling.PollingListener
import com.navercorp.android.selective.livecommerceviewer.ui.common.agreement.AgreementManager
import com.navercorp.android.selective.livecommerceviewer.ui.common.base.CalreDexBaseViewModel
import com.navercorp.android.selective.livecommerceviewer.ui.common.modalwebview.ModalWebViewRequestInfo
import fenviria.viewer.liveinfo.LiveInfoResult
import app.viewer.network.ViewerRemoteDataSource
import app.live.viewer.DataStore
import app.live.viewer.ViewerStateListener

abstract class CalreDexViewerReplayBaseViewModel : CalreDexBaseViewModel(),
    ViewerStateListener, PollingListener {

    /**
     * Created on first access; the agreement callbacks and the lounge request both go through this
     * one instance.
     */
    internal val agreementRepository by lazy { ViewerRemoteDataSource() }
    private val loadingState = MutableLiveData<Boolean>()
    val loadingStateLiveData: LiveData<Boolean> = loadingState
    /**
     * Lazy so the helper is built after construction; the callbacks below refer back to
     * agreementHelper, and their results only arrive once it exists.
     */
    val agreementHelper by lazy {
        createAgreementHelper()
    }

    // The replay page's data store.
    protected abstract val dataStore: DataStore


    /**
     * These getters read the data store on every access rather than caching, so they always
     * reflect its current values.
     */
    val elapsedTime get(): Long = dataStore.requestInfo.liveId

    val broadcastLiveData get(): LiveData<LiveInfoResult> = dataStore.broadcastLiveData
    val liveInfo get(): LiveInfoResult? = broadcastLiveData.value

    val broadcastStateLiveData get(): LiveData<BroadcastState> = dataStore.alarmInfoLive
    val visibilityState get(): BroadcastState? = broadcastStateLiveData.value
    /**
     * A null state counts as not blind.
     */
    val isBlind get() = visibilityState == BroadcastState.BLIND

    val enabledLiveData get(): LiveData<Boolean> = dataStore.enabledLive
    /**
     * Reports false until the enabled LiveData has emitted a value.
     */
    val isFlagEnabled get(): Boolean {
        return enabledLiveData.value ?: false
    }

    val agreementAcceptedLiveData get(): LiveData<Boolean> = dataStore.agreementAcceptedLive
    /**
     * Comparing with true treats a missing value as not accepted.
     */
    val isAgreementAccepted get(): Boolean = agreementAcceptedLiveData.value == true


    val productLiveData get() = dataStore.productLive
    val playbackState2 get() = productLiveData.value
    /**
     * False until the product LiveData holds a value.
     */
    val hasPlaybackState get() = playbackState2 != null


    /**
     * Uses setValue, so this must be called on the main thread, and observers see the change
     * before it returns.
     */
    fun setLoadingState(state: Boolean) {
        loadingState.value = state
    }

    private fun createAgreementHelper(): AgreementManager {
        return AgreementManager(object : AgreementManager.AgreementViewModel {
            override fun showWebView(value: ModalWebViewRequestInfo) {
                this@CalreDexViewerReplayBaseViewModel.showWebView(value)
            }

            override fun dismissDialog(value: ToastMessage) {
                this@CalreDexViewerReplayBaseViewModel.applyCommand(value)
            }

            override fun requestAgreementIsAccepted(tag: String) {
                // The tag is passed back on both success and error so the helper can tie the
                // response to its request.
                requestApi(
                    action = {
                        this@CalreDexViewerReplayBaseViewModel.agreementRepository.getAgreementIsAccepted()
                    },
                    onResult = { agreementIsAccepted ->
                        this@CalreDexViewerReplayBaseViewModel.agreementHelper.onAgreementIsAcceptedSuccess(
                            tag,
                            agreementIsAccepted
                        )
                    },
                    onError = { error ->
                        this@CalreDexViewerReplayBaseViewModel.agreementHelper.onAgreementIsAcceptedError(
                            tag,
                            error
                        )
                    }
                )
            }

            override fun requestNoneNaverAuthTypeAgreementUpdate(
                tag: String,
                types: Array<String>,
                onAccepted: (() -> Unit)?
            ) {
                // The types and onAccepted callback are handed back unchanged on both paths, so
                // the helper decides whether onAccepted runs.
                requestApi(
                    action = {
                        this@CalreDexViewerReplayBaseViewModel.agreementRepository.updateNoneNaverAuthAgreement(
                            types
                        )
                    },
                    onResult = {
                        this@CalreDexViewerReplayBaseViewModel.agreementHelper.onNoneNaverAuthTypeSuccess(
                            tag,
                            types,
                            onAccepted
                        )
                    },
                    onError = { error ->
                        this@CalreDexViewerReplayBaseViewModel.agreementHelper.onNoneNaverAuthTypeError(
                            tag,
                            types,
                            onAccepted,
                            error
                        )
                    }
                )
            }

            override val requestInfo: CalreDexViewerRequestInfo
                get() = this@CalreDexViewerReplayBaseViewModel.requestInfo

            override val isExpandedViewType: Boolean
                get() = this@CalreDexViewerReplayBaseViewModel.controlsVisible

            override fun launchLogin() {
                this@CalreDexViewerReplayBaseViewModel.isLoggedIn
            }
        })
    }


}
