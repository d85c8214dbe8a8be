/*
 * Base ViewModel for one live viewer page. It reads the page's player and broadcast state from a
 * shared state object that subclasses supply, and exposes that state both as LiveData and as
 * Boolean snapshots. It also keeps its own LiveData channels that carry UI requests to the view:
 * web views, toasts, page messages, errors and clear, refresh or reload signals. bindView
 * registers the ViewModel with the shared state. onReadyChanged(false) stops the page's Rx and
 * coroutine work but leaves the ViewModel reusable, while onCleared tears everything down for
 * good.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common.base

import androidx.annotation.CallSuper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.naver.prismplayer.player.PrismPlayerApi
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkConfigsManager
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkUiConfigsManager
import com.navercorp.android.selective.livecommerceviewer.data.common.model.ChannelOpenRequest
import com.navercorp.android.selective.livecommerceviewer.data.common.model.ErrorInfo
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerRequestInfo
import com.navercorp.android.selective.livecommerceviewer.data.common.model.ToastMessage
import com.navercorp.android.selective.livecommerceviewer.prismplayer.CalreDexPrismPlayerManager
import com.navercorp.android.selective.livecommerceviewer.prismplayer.pip.overlaypip.OverlayPipBackInfoHolder
import com.navercorp.android.selective.livecommerceviewer.tools.DialogHelper
import com.navercorp.android.selective.livecommerceviewer.tools.SingleEvent
import com.navercorp.android.selective.livecommerceviewer.tools.utils.ResourceUtils
import com.navercorp.android.selective.livecommerceviewer.ui.common.modalwebview.ModalWebViewRequestInfo
import com.navercorp.android.selective.livecommerceviewer.ui.common.pager.PagerHelper
import io.reactivex.disposables.CompositeDisposable
import java.util.concurrent.CancellationException
import kotlinx.coroutines.cancelChildren
import logging.Logger
import resources.ChatStrings

/**
 * Subclasses supply the state holder, and this class implements the LiveViewerListener callback
 * onReadyChanged.
 */
abstract class CalreDexBaseViewModel : ViewModel(), LiveViewerListener {

    /**
     * One container holds every Rx subscription of the page, so a single clear or dispose call can
     * stop all of them together.
     */
    val disposables: CompositeDisposable by lazy { CompositeDisposable() }

    /**
     * Nearly every getter, bindView and onCleared read this, so a subclass must have it ready
     * before any of them is used.
     */
    protected abstract val shoppingViewModel: BaseLiveViewerState

    val requestInfo: CalreDexViewerRequestInfo
        get() = shoppingViewModel.requestInfo

    /**
     * Before the player has posted any state, this reports IDLE instead of null.
     */
    val playbackState: PrismPlayerApi.PlayerState
        get() = playbackStateLiveData.value ?: PrismPlayerApi.PlayerState.IDLE

    /**
     * The "== true" comparison turns an unset (null) value into false, and the Boolean snapshots
     * below follow the same rule.
     */
    val active: Boolean
        get() = shoppingViewModel.activatedLive.value == true

    val visible: Boolean
        get() = buffering

    val live: Boolean
        get() = shoppingViewModel.isLive

    fun isLoading(): Boolean = loadingLive.value ?: false

    val audioEnabled: Boolean
        get() = finishedLive.value == false

    val controlsVisible: Boolean
        get() = hiddenLive.value == true

    val networkAvailable: Boolean
        get() = shoppingViewModel.standbyLive.value == true

    val broadcastStarted: Boolean
        get() = broadcastLive.value == true

    val playerReadyNow: Boolean
        get() = playerReady.value == true

    val liveEnded: Boolean
        get() = liveEndedState.value == true

    /**
     * This is true when playingLive is true; otherwise it follows activeLive, and a null value in
     * either counts as false.
     */
    val busy: Boolean
        get() = when (shoppingViewModel.playingLive.value == true) {
            true -> true
            false -> shoppingViewModel.activeLive.value == true
        }

    val pageActive: Boolean
        get() = pageActiveLive.value == true

    val commandLive
        get() = shoppingViewModel.commandLive

    val playerInfo
        get() = playerStatus.value

    val buffering: Boolean
        get() = readyLive.value ?: false

    val speedFixedVolume: Boolean
        get() = speedState.value == true

    val finished: Boolean
        get() = shoppingViewModel.playerStateLive.value == PrismPlayerApi.PlayerState.FINISHED

    /**
     * The current state is checked for membership in the manager's set of active states.
     */
    val playerRunning: Boolean
        get() = playbackStateLiveData.value in CalreDexPrismPlayerManager.activeStates

    private val modalWebViewLiveData = MutableLiveData<ModalWebViewRequestInfo>()
    val modalWebViewState: LiveData<ModalWebViewRequestInfo> get() = this.modalWebViewLiveData
    /**
     * The value is set with setValue, so this must be called on the main thread.
     */
    fun showWebView(requestInfo: ModalWebViewRequestInfo) {
        this.modalWebViewLiveData.value = requestInfo
    }

    private val commandCheckLiveData = MutableLiveData<ToastMessage>()
    val dialogState: LiveData<ToastMessage> get() = this.commandCheckLiveData
    fun applyCommand(state: ToastMessage) {
        this.commandCheckLiveData.value = state
    }

    private val statusLiveData = MutableLiveData<ChannelOpenRequest>()
    fun openWebView(state: ChannelOpenRequest) {
        this.statusLiveData.value = state
    }
    /**
     * Unlike its neighbours, this is a stored field rather than a getter, but it exposes the same
     * LiveData object that openWebView writes to.
     */
    val statusState: LiveData<ChannelOpenRequest> = this.statusLiveData

    private val openLiveData = MutableLiveData<ChannelOpenRequest>()
    fun handleEvent(state: ChannelOpenRequest) {
        this.openLiveData.value = state
    }
    val mainStateLiveData: LiveData<ChannelOpenRequest> get() = this.openLiveData

    private val pageMessageLiveData: MutableLiveData<String> = MutableLiveData()
    val pageMessageState: LiveData<String> get() = this.pageMessageLiveData
    fun showMessage(message: String) {
        this.pageMessageLiveData.value = message
    }

    private val requestInfoLiveData = MutableLiveData<CalreDexViewerRequestInfo>()
    val requestInfoState: LiveData<CalreDexViewerRequestInfo> get() = this.requestInfoLiveData

    private val errorLiveData = MutableLiveData<ErrorInfo>()
    val errorState: LiveData<ErrorInfo> get() = this.errorLiveData

    private val externalRequestLiveData = MutableLiveData<CalreDexViewerRequestInfo>()
    val externalRequestState: LiveData<CalreDexViewerRequestInfo> get() = this.externalRequestLiveData

    /**
     * When busy is true, the request is also stored in requestInfoState. In every case it is then
     * delivered on externalRequestState, so while playing, observers of both streams receive the
     * same object.
     */
    fun requestExternalInfo(requestInfo: CalreDexViewerRequestInfo) {
        if (busy) {
            postRequestInfo(requestInfo)
        }
        this.externalRequestLiveData.value = requestInfo
    }

    private val clearLiveData = MutableLiveData<Unit>()
    val clearState: LiveData<Unit> get() = this.clearLiveData
    /**
     * LiveData notifies observers on every setValue, so posting Unit again still triggers
     * observers even though the value is unchanged.
     */
    fun postClear() {
        this.clearLiveData.value = Unit
    }

    private val refreshingLiveData = MutableLiveData<Unit>()
    val refreshState: LiveData<Unit>
        get() = refreshingLiveData
    fun postRefresh() {
        this.refreshingLiveData.value = Unit
    }

    private val reloadingLiveData = MutableLiveData<Unit>()
    val reloadState: LiveData<Unit> get() = this.reloadingLiveData
    fun postReload() {
        this.reloadingLiveData.value = Unit
    }

    /**
     * postEvent wraps each emission in a new SingleEvent instance, so every post is a distinct
     * value.
     */
    private val eventLiveData: MutableLiveData<SingleEvent<Unit>> = MutableLiveData()

    fun getEventLiveData(): LiveData<SingleEvent<Unit>> {
        return eventLiveData
    }

    fun postEvent() {
        eventLiveData.setValue(SingleEvent(Unit))
    }

    /**
     * Subscriptions are disposed first, then the shared state is reset, and the framework cleanup
     * runs last. Subclasses that override this must call super.
     */
    @CallSuper
    override fun onCleared() {
        disposables.dispose()
        shoppingViewModel.reset()
        super.onCleared()
    }

    private fun postRequestInfo(requestInfo: CalreDexViewerRequestInfo) {
        requestInfoLiveData.value = requestInfo
    }

    fun bindView() {
        // The ViewModel passes itself, as a LiveViewerListener, to the shared state.
        shoppingViewModel.addChildState(this)
    }

    // Stops pending work of this page once it is no longer selected.
    @CallSuper
    override fun onReadyChanged(playWhenReady: Boolean) {
        if (!playWhenReady) {
            // clear() disposes the current subscriptions but keeps the container usable for new
            // ones, whereas onCleared uses dispose().
            disposables.clear()
            // Only the scope's running coroutines are cancelled, so the page can start new work
            // when it is selected again. The reason string lets handlers tell this stop apart from
            // other cancellations.
            viewModelScope.coroutineContext.cancelChildren(CancellationException(pageNotSelectedReason))
            // The overlay PiP back-navigation info is also dropped when the page is deselected.
            OverlayPipBackInfoHolder.clear()
        }
    }


    @CallSuper
    open fun updateErrorDialog(error: ErrorInfo) {
        // While the pager is swiping, the error is logged together with the viewer id and type.
        // The error is posted to errorState in both cases.
        if (PagerHelper.isSwipping()) {
            Logger.log(
                TAG,
                ("$TAG > updateShowErrorDialog()"
                        + " > 스와이프중에 뷰어 이탈 발생"
                        + " > error:$error"
                        + " > viewerId:" + requestInfo.viewerId
                        + " > type:" + requestInfo.viewerType)
            )
        }

        this.errorLiveData.value = error
    }


    /**
     * The isLoggedIn getter also has a side effect: when the user is not logged in, it
     * posts a login message. The result is true when the UI config demands login and the
     * user is not logged in.
     */
    fun requireLoginForProductDetail(): Boolean {
        // If the config flag is false, isLoggedIn is never read, so no login message is posted and
        // the result is false. If the flag is true and the user is logged out, the result is true
        // and the message is shown.
        var result = false
        if (ShoppingLiveViewerSdkUiConfigsManager.isExternalProductDetailNeedToLogin) {
            result = !isLoggedIn
        }
        return result
    }

    /**
     * Reading isLoggedIn here can post the login message to pageMessageState as a side effect.
     */
    fun isLoginRequired(): Boolean = !isLoggedIn

    fun showToast(toastMessage: ToastMessage) = applyCommand(toastMessage)

    // Shows a login message through the page message when the user is not logged in.
    val isLoggedIn: Boolean
        get() = if (ShoppingLiveViewerSdkConfigsManager.isExternalViewer()) {
            DialogHelper.checkExternalLogin {
                showMessage(ShoppingLiveViewerSdkConfigsManager.loginDialogText)
            }
        } else {
            DialogHelper.checkLogin {
                showMessage(ResourceUtils.getString(ChatStrings.StringResIds.loginRequired))
            }
        }

    /**
     * This and the getters below read shoppingViewModel on every access without caching, and some
     * expose a field under a different name. For example, readyLive returns completedLive and
     * liveEndedState returns readyLive.
     */
    val playbackStateLiveData: LiveData<PrismPlayerApi.PlayerState>
        get() = shoppingViewModel.playerStateLive

    val playerStatus
        get() = shoppingViewModel.playerConfigLive

    val playerReady: LiveData<Boolean>
        get() = shoppingViewModel.visibleLive

    val pageActiveLive: LiveData<Boolean>
        get() = shoppingViewModel.fullscreenLive

    val playerEvent
        get() = shoppingViewModel.liveInfoLive

    val hiddenLive: LiveData<Boolean>
        get() = shoppingViewModel.hiddenLive

    val readyLive: LiveData<Boolean>
        get() = shoppingViewModel.completedLive

    val muteState: LiveData<Boolean>
        get() = shoppingViewModel.transitionLive

    val finishedLive: LiveData<Boolean>
        get() = shoppingViewModel.activeLive

    val refreshingLive: LiveData<Boolean>
        get() = shoppingViewModel.soundOnLive

    val loadingLive: LiveData<Boolean>
        get() = shoppingViewModel.bufferingLive

    val networkState: LiveData<Boolean>
        get() = shoppingViewModel.standbyLive

    val speedState: LiveData<Boolean>
        get() = shoppingViewModel.fixedSpeedLive

    val broadcastLive: LiveData<Boolean>
        get() = shoppingViewModel.broadcastLive

    val liveEndedState: LiveData<Boolean>
        get() = shoppingViewModel.readyLive

    val playingLive: LiveData<Boolean>
        get() = shoppingViewModel.playingLive

    val seekableState: LiveData<Boolean>
        get() = shoppingViewModel.seekableLive

    companion object {
        private val TAG = CalreDexBaseViewModel::class.java.simpleName
        /**
         * The reason string is attached to the CancellationException used in onReadyChanged, and
         * it is public so other code can compare against it.
         */
        const val pageNotSelectedReason = "PAGE_NOT_SELECTED"
    }
}
