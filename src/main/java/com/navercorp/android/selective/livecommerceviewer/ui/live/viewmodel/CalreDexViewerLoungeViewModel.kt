package com.navercorp.android.selective.livecommerceviewer.ui.live.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkConfigsManager
import com.navercorp.android.selective.livecommerceviewer.data.common.model.ChannelOpenRequest
import com.navercorp.android.selective.livecommerceviewer.data.common.model.Lounge
import com.navercorp.android.selective.livecommerceviewer.tools.extension.isTrue
import com.navercorp.android.selective.livecommerceviewer.ui.common.lounge.LoungeObserver
import com.navercorp.android.selective.livecommerceviewer.ui.common.lounge.LoungeViewerState
import com.navercorp.android.selective.livecommerceviewer.ui.common.lounge.CalreDexViewerLoungeViewModelHelper
import com.navercorp.android.selective.livecommerceviewer.ui.common.modalwebview.ModalWebViewRequestInfo
import fenviria.viewer.ChatDataStoreOwner
import fenviria.viewer.liveinfo.LiveInfoResult
import logging.Logger

// 라이브 라운지 ViewModel
class CalreDexViewerLoungeViewModel constructor(
    private val dataStore: ChatDataStoreOwner
) : CalreDexViewerLiveBaseViewModel(), LoungeViewerState, LoungeObserver {

    companion object {
        private val LOG_TAG = CalreDexViewerLoungeViewModel::class.java.simpleName
    }

    /**
     * The helper receives this ViewModel as its LoungeViewerState, which supplies the API path,
     * name, timestamp and request function.
     */
    private val loungeViewModelHelper = CalreDexViewerLoungeViewModelHelper(this)

    override val joinedLive: LiveData<Boolean> = loungeViewModelHelper.joinedLive

    // 라운지 기본정보 및 라운지 이름
    override val loungeInfoLive: LiveData<Lounge> = loungeViewModelHelper.loungeInfoLive
    val loungeNameLive: LiveData<String> = loungeViewModelHelper.loungeNameLive

    init {
        observeDataStore()
    }

    /**
     * The placeholder in braces is kept as written in the path string.
     */
    override val loungeApiPath = "v1/broadcast/{broadcastId}/lounge"
    override val viewLifecycle: ViewModel = this

    override fun getLoungeName(): String {
        return getViewerInfo().loungeName
    }

    /**
     * The live id is what this class returns as the timestamp.
     */
    override fun getTimestamp(): Long {
        return getLiveId()
    }

    /**
     * If the lounge reports needRegister, the registration page is shown instead of running
     * doOnLoungeRegistered. The callback then does not run for this call.
     */
    override fun checkLoungeRegistered(doOnLoungeRegistered: () -> Unit) {
        loungeViewModelHelper.requestLoungeInfo {
            if (it.needRegister.isTrue()) {
                showLoungeRegisterWebView()
            } else {
                doOnLoungeRegistered()
            }
        }
    }

    override fun setLoungeName(loungeName: String) {
        loungeViewModelHelper.updateLoungeName(loungeName)
    }
    private fun showLoungeRegisterWebView() {
        val webUrl = this@CalreDexViewerLoungeViewModel.loungeInfoLive.value?.registerUrl

        if (webUrl != null) {
            // External viewers open the URL in a modal web view. Otherwise it is sent as a
            // channel-open event.
            if (ShoppingLiveViewerSdkConfigsManager.isExternalViewer()) {
                showWebView(ModalWebViewRequestInfo(url = webUrl))
            } else {
                handleEvent(ChannelOpenRequest(url = webUrl))
            }
        } else {
            // With no register URL nothing is shown, and only the current lounge value and name
            // are logged.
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
        loungeViewModelHelper.refreshLounge()
    }

    override fun onLiveInfoChanged(
        result: LiveInfoResult,
        isForeground: Boolean
    ) {
        // Live info received while in the background is ignored, so the lounge state updates only
        // in the foreground.
        if (!isForeground) {
            return
        }

        loungeViewModelHelper.onLiveInfoChanged(result)
    }

    /**
     * [LOUNGE] 라운지 API 요청
     */
    override suspend fun requestLounge(broadcastId: Long): Lounge? =
        getRepository().getLounge(broadcastId)

    /**
     * When the lounge ends, the same registration flow as an unregistered lounge is shown.
     */
    override fun onLoungeEnded() {
        showLoungeRegisterWebView()
    }

    override fun onReadyChanged(ready: Boolean) {
        super.onReadyChanged(ready)
        // The base class handles the ready change first, then the helper.
        loungeViewModelHelper.onReadyChanged(ready)
    }

    fun leaveLounge() {
        loungeViewModelHelper.leaveLounge()
    }

    /**
     * 라운지 정보 노출
     */
    fun showLoungeInfo() {
        loungeViewModelHelper.showLoungeInfo()
    }

    override fun getDataStore(): ChatDataStoreOwner {
        return this.dataStore
    }
}
