/*
 * Runs the live page's lounge features by delegating state and lounge requests to
 * CalreDexViewerLoungeViewModelHelper. The helper gets an adapter that exposes this view model's
 * streams, lounge request and UI actions. Readiness changes and foreground live info are forwarded
 * to the helper, and the helper's lounge info and name are re-exposed as LiveData.
 * checkLoungeRegistered asks the helper for the lounge and either opens the join page or runs the
 * caller's action. Pending lounge dialogs travel through a StateFlow that the view clears once it
 * shows them.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.live.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.navercorp.android.selective.livecommerceviewer.data.common.model.BroadcastState
import shortclip.ClipStatus
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkConfigsManager
import com.navercorp.android.selective.livecommerceviewer.data.common.model.ChannelOpenRequest
import com.navercorp.android.selective.livecommerceviewer.data.common.model.Lounge
import com.navercorp.android.selective.livecommerceviewer.tools.extension.isTrue
import com.navercorp.android.selective.livecommerceviewer.ui.common.lounge.LoungeViewerState
import com.navercorp.android.selective.livecommerceviewer.ui.common.lounge.CalreDexViewerLoungeViewModelHelper
import com.navercorp.android.selective.livecommerceviewer.ui.common.modalwebview.ModalWebViewRequestInfo
import fenviria.viewer.ChatDataStoreOwner
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import fenviria.viewer.liveinfo.LiveInfoResult
import logging.Logger

// 라이브 라운지 ViewModel
internal class CalreDexViewerLoungeViewModel constructor(
    override val dataStore: ChatDataStoreOwner
) : CalreDexViewerLiveBaseViewModel() {

    companion object {
        private val LOG_TAG = CalreDexViewerLoungeViewModel::class.java.simpleName
    }

    /**
     * The adapter's getters read this view model's properties only when the helper calls them, not
     * when the helper is built.
     */
    private val loungeViewModelHelper = CalreDexViewerLoungeViewModelHelper(loungeState())

    /**
     * The page as the lounge helper reads it: the page's state streams come from the store, whose
     * getters the helper's Java interface names as this base class's properties.
     */
    private fun loungeState() = object : LoungeViewerState {
        override fun handleEvent(event: ChannelOpenRequest) = this@CalreDexViewerLoungeViewModel.handleEvent(event)
        // The alarm, muted and lounge streams are not provided and return null.
        override fun getAlarmInfoLive(): LiveData<BroadcastState>? = null
        override fun getEnabledLive(): LiveData<Boolean>? = enabledFlagData
        override fun getMutedLive(): LiveData<Boolean>? = null
        override fun getLoungeLive(): LiveData<ClipStatus>? = null
        override fun getHiddenLive(): LiveData<Boolean> = this@CalreDexViewerLoungeViewModel.hiddenLive
        override fun getLoadingLive(): LiveData<Boolean> = this@CalreDexViewerLoungeViewModel.loadingLive
        override fun getReadyLive(): LiveData<Boolean> = this@CalreDexViewerLoungeViewModel.readyLive
        override suspend fun requestLounge(broadcastId: Long): Lounge? = this@CalreDexViewerLoungeViewModel.requestLounge(broadcastId)
        // Supplies liveId as the timestamp, through getTimestamp.
        override fun getTimestamp(): Long = this@CalreDexViewerLoungeViewModel.getTimestamp()
        override fun getViewLifecycle(): ViewModel = this@CalreDexViewerLoungeViewModel
        override fun getLoungeName(): String = this@CalreDexViewerLoungeViewModel.getLoungeName()
        // Empty until liveInfo is loaded.
        override fun getTitle(): String = liveInfo?.title.orEmpty()
        override fun showMessage(message: String) = this@CalreDexViewerLoungeViewModel.showMessage(message)
        override fun showWebView(modalWebViewRequestInfo: ModalWebViewRequestInfo) =
            this@CalreDexViewerLoungeViewModel.showWebView(modalWebViewRequestInfo)
    }

    /**
     * Mirrors the helper's isLoungeShown.
     */
    val joinedLive: LiveData<Boolean> = loungeViewModelHelper.isLoungeShown

    // 라운지 기본정보 및 라운지 이름
    val loungeInfoLive: LiveData<Lounge?> = loungeViewModelHelper.loungeInfoLive
    val loungeNameLive: LiveData<String> = loungeViewModelHelper.loungeNameLive

    init {
        bindView()
    }

    val loungeApiPath = "v1/broadcast/{broadcastId}/lounge"

    fun getLoungeName(): String {
        // Empty before the helper has a lounge name.
        return loungeNameLive.value.orEmpty()
    }

    fun getTimestamp(): Long {
        // Returns liveId, not a clock time.
        return liveId
    }

    fun checkLoungeRegistered(doOnLoungeRegistered: () -> Unit) {
        // isTrue treats null as false, so a null lounge runs doOnLoungeRegistered as if already
        // registered; a joinable lounge opens the join page and the action is not run.
        loungeViewModelHelper.requestLounge {
            if (it?.isJoinable.isTrue()) {
                showLoungeRegisterWebView(it)
            } else {
                doOnLoungeRegistered()
            }
        }
    }

    fun setLoungeName(loungeName: String) {
        loungeViewModelHelper.onLoungeNameClicked(loungeName)
    }
    /**
     * Defaults to the current lounge info; its joinId is used as the page URL.
     */
    private fun showLoungeRegisterWebView(lounge: Lounge? = loungeInfoLive.value) {
        val webUrl = lounge?.joinId

        if (webUrl != null) {
            // An external viewer shows the page in a modal web view; otherwise a
            // ChannelOpenRequest is handed to handleEvent.
            if (ShoppingLiveViewerSdkConfigsManager.isExternalViewer()) {
                showWebView(ModalWebViewRequestInfo(url = webUrl))
            } else {
                handleEvent(ChannelOpenRequest(url = webUrl))
            }
        } else {
            // With no URL, nothing opens and only a warning is logged.
            val loungeResult = this@CalreDexViewerLoungeViewModel.loungeInfoLive.value
            val loungeName = this@CalreDexViewerLoungeViewModel.getLoungeName()
            Logger.warn(
                LOG_TAG,
                "$LOG_TAG > showLoungeRegisterWebView() > " +
                    "invalid url, loungeResult.value = $loungeResult > $loungeName"
            )
        }
    }

    /**
     * 라운지 정보 갱신
     */
    fun refreshLounge() {
        loungeViewModelHelper.requestLounge()
    }

    override fun onLiveInfoChanged(
        result: LiveInfoResult,
        isForeground: Boolean
    ) {
        // Live-info updates that arrive while in the background never reach the helper.
        if (!isForeground) {
            return
        }

        loungeViewModelHelper.onLoungeInfoChanged(result)
    }

    /**
     * [LOUNGE] 라운지 API 요청
     */
    suspend fun requestLounge(broadcastId: Long): Lounge? =
        repository.getLounge(broadcastId)

    fun onLoungeEnded() {
        // Reopens the register page using the current lounge info.
        showLoungeRegisterWebView()
    }

    override fun onReadyChanged(ready: Boolean) {
        super.onReadyChanged(ready)
        // The helper's visibility follows readiness, after the base class has handled it.
        loungeViewModelHelper.onVisibilityChanged(ready)
    }

    fun leaveLounge() {
        loungeViewModelHelper.onCancelClicked()
    }

    /**
     * 라운지 정보 노출
     */
    fun showLoungeInfo() {
        // Nothing happens without a homeId; otherwise the homeId becomes the dialog's loungeUrl.
        loungeInfoLive.value?.homeId?.let { _dialogInfo.value = LoungeDialogInfo(it) }
    }

    /** The lounge page that the live page shows in its lounge dialog, until it is shown. */
    private val _dialogInfo = MutableStateFlow<LoungeDialogInfo?>(null)
    /**
     * StateFlow keeps the value for late collectors, but it drops equal values: setting the same
     * LoungeDialogInfo twice with no clear in between emits only once.
     */
    val dialogInfo: StateFlow<LoungeDialogInfo?> = _dialogInfo

    fun onShowedLoungeDialog() {
        // Clearing stops a re-collecting view from showing the dialog again and lets the same URL
        // emit next time.
        _dialogInfo.value = null
    }

    fun onClickLoungeDialogRegisterButton() = loungeViewModelHelper.onJoinClicked()

    fun onClickLoungeDialogLookAroundButton() = loungeViewModelHelper.onHomeClicked()

    /**
     * Cancel behaves the same as leaveLounge.
     */
    fun onClickLoungeDialogCancelButton() = leaveLounge()

    /** What the store asks before a lounge coupon: the lounge check, then the coupon. */
    override fun onLoungeCallbackRegistered(doOnLoungeRegistered: () -> Unit) = checkLoungeRegistered(doOnLoungeRegistered)

    /** A coupon message's join: the lounge's dialog shows. */
    override fun onLoungeJoinRequested() = showLoungeInfo()

    /**
     * Data-class equality by loungeUrl decides whether the StateFlow emits a new dialog.
     */
    data class LoungeDialogInfo(val loungeUrl: String)

}
