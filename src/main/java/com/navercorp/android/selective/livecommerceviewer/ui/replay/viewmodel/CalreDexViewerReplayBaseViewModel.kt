/*
 * Base view model for a replay page. It exposes the page's DataStore as read-only LiveData
 * streams, with boolean getters that read each stream's current value and treat null as false.
 * Some derived streams are kept active by one no-op forever-observer, which is added when their
 * lazy property is first read and removed in onCleared. It also holds the loading flag and the
 * orientation and PiP requests as LiveData the view observes. Agreement checks go through a lazily
 * built AgreementManager whose callbacks call ViewerRemoteDataSource through requestApi and send
 * each result back to that same manager.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.replay.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.navercorp.android.selective.livecommerceviewer.data.common.model.BroadcastState
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerRequestInfo
import com.navercorp.android.selective.livecommerceviewer.data.common.model.ToastMessage
import com.navercorp.android.selective.livecommerceviewer.tools.extension.requestApi
import com.navercorp.android.selective.livecommerceviewer.tools.polling.PollingListener
import com.navercorp.android.selective.livecommerceviewer.ui.common.agreement.AgreementManager
import com.navercorp.android.selective.livecommerceviewer.ui.common.base.BaseLiveViewerState
import com.navercorp.android.selective.livecommerceviewer.ui.common.base.CalreDexBaseViewModel
import com.navercorp.android.selective.livecommerceviewer.ui.common.modalwebview.ModalWebViewRequestInfo
import fenviria.viewer.liveinfo.LiveInfoResult
import app.viewer.network.ViewerRemoteDataSource
import app.live.viewer.DataStore
import app.live.viewer.ViewerStateListener

abstract class CalreDexViewerReplayBaseViewModel : CalreDexBaseViewModel(),
    ViewerStateListener, PollingListener {

    /**
     * Created on first use and visible within the module; the lounge subclass also fetches lounges
     * through it.
     */
    internal val agreementRepository by lazy { ViewerRemoteDataSource() }
    /**
     * Written only through setLoadingState and exposed read-only as loadingStateLiveData.
     */
    private val loadingState = MutableLiveData<Boolean>()
    val loadingStateLiveData: LiveData<Boolean> = loadingState
    /**
     * Built on first read. Its callbacks refer back to this property, which is already set by the
     * time any request they start completes.
     */
    val agreementHelper by lazy {
        createAgreementHelper()
    }

    // The replay page's data store.
    protected abstract val dataStore: DataStore

    // The page's data store is the viewer state its view models share.
    override val shoppingViewModel: BaseLiveViewerState get() = dataStore


    /**
     * Getters like this one read dataStore on every access, so they always follow the store's
     * current objects and never cache them.
     */
    val liveId get(): Long = dataStore.requestInfo.liveId

    val broadcastLiveData get(): LiveData<LiveInfoResult?> = dataStore.broadcastLiveData
    /**
     * Null until the broadcast stream has published a value.
     */
    val liveInfo get(): LiveInfoResult? = broadcastLiveData.value

    val broadcastStateLiveData: LiveData<BroadcastState> by lazy { dataStore.alarmInfoLive.kept() }
    val visibilityState get(): BroadcastState? = broadcastStateLiveData.value
    /**
     * False both for any other state and when no state has been published yet.
     */
    val isBlind get() = visibilityState == BroadcastState.BLIND

    val enabledLiveData get(): LiveData<Boolean> = dataStore.enabledLive
    /**
     * A stream with no value yet reads as disabled.
     */
    val isFlagEnabled get(): Boolean {
        return enabledLiveData.value ?: false
    }

    val agreementAcceptedLiveData get(): LiveData<Boolean> = dataStore.agreementAcceptedLive
    /**
     * Null and false both read as not accepted.
     */
    val isAgreementAccepted get(): Boolean = agreementAcceptedLiveData.value == true


    val productLiveData get() = dataStore.productLive
    val playbackState2 get() = productLiveData.value
    /**
     * True once the product stream holds a non-null value.
     */
    val hasPlaybackState get() = playbackState2 != null


    /**
     * The page's screen state. Page selection is the ready stream (onReadyChanged), landscape the
     * stream the page's orientation is written to (onInBackgroundChanged), PiP the one the PiP mode
     * is written to (onClosedChanged); the rest are the replay store's own.
     */
    val isPageSelectedData: LiveData<Boolean> by lazy { dataStore.readyLive.kept() }
    /**
     * Each boolean getter here reads its stream's value at call time; a stream that has not
     * published yet reads as false.
     */
    val isPageSelected get() = isPageSelectedData.value == true
    val isLandscapeData: LiveData<Boolean> by lazy { hiddenLive.kept() }
    val isLandscape get() = isLandscapeData.value == true
    private val isInPipModeData by lazy { refreshingLive.kept() }
    val isInPipMode get() = isInPipModeData.value == true
    val isPopupShowingData get() = dataStore.popupShowing
    val isPopupShowing get() = isPopupShowingData.value == true
    val isErrorVisibleData get() = dataStore.errorVisible
    val isErrorVisible get() = isErrorVisibleData.value == true
    val isBottomSheetShowingData get() = dataStore.bottomSheetShowing
    val isBottomSheetShowing get() = isBottomSheetShowingData.value == true
    val isChatInputShowingData get() = dataStore.chatInputShowing
    val isChatInputShowing get() = isChatInputShowingData.value == true
    val isModalWebViewShowingData get() = dataStore.modalWebViewShowing
    val isModalWebViewShowing get() = isModalWebViewShowingData.value == true
    val isKeyboardShowingData get() = dataStore.keyboardShowing
    val isMinimizedData get() = dataStore.minimized
    val isMinimized get() = isMinimizedData.value == true
    val isSwipeGuideShowingData get() = dataStore.swipeGuideShowing
    val isSwipeGuideShowing get() = isSwipeGuideShowingData.value == true
    val isClearMode get() = dataStore.clearMode.value == true
    val isPlayerVisibleData get() = dataStore.playerVisible
    val isPlayerVisible get() = isPlayerVisibleData.value == true
    val isPlayerErrorData get() = dataStore.playerError
    val isLandscapeVideoData get() = dataStore.landscapeVideo
    val isLandscapeVideo get() = isLandscapeVideoData.value == true
    val isSpaceBottomNeededData get() = dataStore.spaceBottomNeeded
    val isSpaceBottomNeeded get() = isSpaceBottomNeededData.value == true
    /** Dolby playback: the stream the player's Dolby check writes (setVisible, onStartedChanged). */
    val isDolbyData: LiveData<Boolean> by lazy { dataStore.fullscreenLive.kept() }
    val isDolby get() = isDolbyData.value == true

    // Those streams are derived (distinctUntilChanged, map), so their values are only current
    // while observed: the page keeps them observed for its life.
    private val keepCurrent = Observer<Any?> {}
    /**
     * Adds keepCurrent forever and returns the same LiveData. observeForever must run on the main
     * thread, so each lazy stream that uses it must first be read there.
     */
    private fun <T> LiveData<T>.kept() = also { it.observeForever(keepCurrent) }

    override fun onCleared() {
        // Reading these lazy properties creates any stream not used yet, which adds the observer
        // and then removes it at once. A stream made with kept() but left out of this list stays
        // observed after the view model is cleared.
        listOf(broadcastStateLiveData, isPageSelectedData, isLandscapeData, isInPipModeData, isDolbyData).forEach {
            it.removeObserver(keepCurrent)
        }
        super.onCleared()
    }

    private val orientation = MutableLiveData<Boolean>()
    /** Landscape (true) or portrait (false), asked of the page's activity. */
    val orientationRequest: LiveData<Boolean> = orientation
    /**
     * Must be called on the main thread. LiveData keeps the last value, so an observer that
     * attaches later is handed the last requested orientation.
     */
    fun changeOrientation(isLandscape: Boolean) {
        orientation.value = isLandscape
    }

    private val pip = MutableLiveData<Unit>()
    val pipRequest: LiveData<Unit> = pip
    /**
     * Each call sets a new value, so observers are notified every time even though the value is
     * always Unit.
     */
    fun startPip() {
        pip.value = Unit
    }

    /**
     * Main-thread only, as with any direct LiveData value assignment.
     */
    fun setLoadingState(state: Boolean) {
        loadingState.value = state
    }

    private fun createAgreementHelper(): AgreementManager {
        // The manager drives the flow; this adapter only forwards UI actions to the view model and
        // runs the network calls it asks for.
        return AgreementManager(object : AgreementManager.AgreementViewModel {
            override fun showWebView(value: ModalWebViewRequestInfo) {
                this@CalreDexViewerReplayBaseViewModel.showWebView(value)
            }

            override fun dismissDialog(value: ToastMessage) {
                // A dialog's dismissal message becomes a command on the view model.
                this@CalreDexViewerReplayBaseViewModel.applyCommand(value)
            }

            override fun requestAgreementIsAccepted(tag: String) {
                // Runs getAgreementIsAccepted through requestApi, then hands the manager's own tag
                // back with either the result or the error.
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
                // Sends the given types to updateNoneNaverAuthAgreement; success and failure both
                // return the tag, the types and the onAccepted callback to the manager unchanged.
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

            // The manager reads the expanded view type from the view model's controlsVisible.
            override val isExpandedViewType: Boolean
                get() = this@CalreDexViewerReplayBaseViewModel.controlsVisible

            override fun launchLogin() {
                this@CalreDexViewerReplayBaseViewModel.isLoggedIn
            }
        })
    }


}
