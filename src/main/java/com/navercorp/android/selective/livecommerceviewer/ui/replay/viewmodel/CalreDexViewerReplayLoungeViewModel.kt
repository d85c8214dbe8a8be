/*
 * Replay page view model that adds the lounge banner and dialog to the base. It adapts itself into
 * a LoungeDetailViewModel for CalreDexViewerLoungeViewModelHelper, which owns the lounge info,
 * name and shown-state streams. This class exposes those streams again and forwards live info
 * changes, page readiness, and dialog and banner taps to the helper. Lounges are fetched through
 * the base's agreementRepository.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.replay.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import com.navercorp.android.selective.livecommerceviewer.data.common.model.BroadcastState
import com.navercorp.android.selective.livecommerceviewer.data.common.model.ChannelOpenRequest
import com.navercorp.android.selective.livecommerceviewer.data.common.model.Lounge
import com.navercorp.android.selective.livecommerceviewer.ui.common.lounge.LoungeDetailViewModel
import com.navercorp.android.selective.livecommerceviewer.ui.common.lounge.LoungeObserver
import com.navercorp.android.selective.livecommerceviewer.ui.common.lounge.CalreDexViewerLoungeViewModelHelper
import com.navercorp.android.selective.livecommerceviewer.ui.common.modalwebview.ModalWebViewRequestInfo
import fenviria.viewer.liveinfo.LiveInfoResult
import shortclip.ClipStatus
import app.live.viewer.DataStore

class CalreDexViewerReplayLoungeViewModel(
    override val dataStore: DataStore,
) : CalreDexViewerReplayBaseViewModel() {

    /**
     * The page as the lounge helper reads it (its Java contract, whose getters share the names of
     * the base view model's properties): the page's state streams, the lounge request and the
     * messages and pages it shows.
     */
    private fun loungeState() = object : LoungeDetailViewModel {
        override fun handleEvent(event: ChannelOpenRequest) = this@CalreDexViewerReplayLoungeViewModel.handleEvent(event)
        override fun getAlarmInfoLive(): LiveData<BroadcastState>? = this@CalreDexViewerReplayLoungeViewModel.dataStore.alarmInfoLive
        // Each pageSelectedLive call makes a separate mapped stream. All five gates mirror page
        // selection, but each one updates only while it is observed.
        private val enabled = pageSelectedLive()
        private val muted = pageSelectedLive()
        private val hidden = pageSelectedLive()
        private val loading = pageSelectedLive()
        private val ready = pageSelectedLive()
        override fun getEnabledLive(): LiveData<Boolean>? = enabled
        override fun getMutedLive(): LiveData<Boolean>? = muted
        override fun getLoungeLive(): LiveData<ClipStatus>? = null
        override fun getHiddenLive(): LiveData<Boolean> = hidden
        override fun getLoadingLive(): LiveData<Boolean> = loading
        override fun getReadyLive(): LiveData<Boolean> = ready
        // The helper's suspend fetch goes to this class's requestLounge, which calls the remote
        // data source.
        override suspend fun requestLounge(broadcastId: Long): Lounge? =
            this@CalreDexViewerReplayLoungeViewModel.requestLounge(broadcastId)
        override fun getTimestamp(): Long = this@CalreDexViewerReplayLoungeViewModel.getTimestamp()
        override fun getViewLifecycle(): ViewModel = this@CalreDexViewerReplayLoungeViewModel.viewLifecycle
        override fun getLoungeName(): String = this@CalreDexViewerReplayLoungeViewModel.getLoungeName()
        override fun getTitle(): String = this@CalreDexViewerReplayLoungeViewModel.url
        override fun showMessage(message: String) = this@CalreDexViewerReplayLoungeViewModel.showMessage(message)
        override fun showWebView(modalWebViewRequestInfo: ModalWebViewRequestInfo) =
            this@CalreDexViewerReplayLoungeViewModel.showWebView(modalWebViewRequestInfo)
    }

    /** The page's selection gates the lounge banner (each of its gates): it shows on the page being watched. */
    private fun pageSelectedLive(): LiveData<Boolean> = isPageSelectedData.map { it }

    /**
     * The adapter is built once, here. The helper must be declared before the three streams below,
     * because Kotlin runs property initializers in order, and those streams read it.
     */
    private val helper = CalreDexViewerLoungeViewModelHelper(loungeState())
    
    private val _loungeEnabledData:LiveData<Boolean> = helper.isLoungeShown
    private val _loungeStateData:LiveData<Lounge?> = helper.loungeInfoLive
    private val _loungeNameData:LiveData<String> = helper.loungeNameLive

    /**
     * bindView runs once helper and the three streams above are set. Properties declared below
     * this block, such as viewLifecycle, url and loungeObserver, are not yet assigned while it
     * runs.
     */
    init {
        bindView()
    }

    /**
     * The view model itself, handed to the helper through getViewLifecycle.
     */
    val viewLifecycle: ViewModel = this

    /**
     * Lounge API path template.
     */
    val url: String = "v1/broadcast/{broadcastId}/lounge"

    /**
     * Each new live info result is passed on so the helper can update the lounge it shows.
     */
    override fun onLiveInfoChanged(value: LiveInfoResult) {
        helper.onLoungeInfoChanged(value)
    }

    /**
     * Called by the banner's tap through loungeObserver; the name goes to the helper's
     * onLoungeNameClicked.
     */
    fun setToken(loungeName: String) {
        helper.onLoungeNameClicked(loungeName)
    }

    /**
     * The base handling runs first, then the helper learns whether the page is ready.
     */
    override fun onReadyChanged(isReady: Boolean) {
        super.onReadyChanged(isReady)
        helper.onVisibilityChanged(isReady)
    }

    fun getLoungeName(): String {
        // A name that has not been published yet reads as an empty string.
        return loungeNameLiveData.value.orEmpty()
    }

    suspend fun requestLounge(broadcastId: Long): Lounge {
        // Errors are not caught here, so they reach the helper that called it.
        return agreementRepository.getLounge(broadcastId)
    }

    fun getTimestamp(): Long {
        return liveId
    }

    /**
     * These three map to the helper's join, home and cancel handlers, and the dialog buttons below
     * call them.
     */
    fun enterLounge() {
        helper.onJoinClicked()
    }

    fun resumeLounge() {
        helper.onHomeClicked()
    }

    fun pauseLounge() {
        helper.onCancelClicked()
    }

    // The lounge dialog's buttons: join, look around, cancel.
    fun onClickLoungeDialogRegisterButton() = enterLounge()

    fun onClickLoungeDialogLookAroundButton() = resumeLounge()

    fun onClickLoungeDialogCancelButton() = pauseLounge()

    /**
     * Read-only views of the helper's name and lounge streams.
     */
    val loungeNameLiveData: LiveData<String>
        get() = _loungeNameData
    val loungeInfoLive: LiveData<Lounge?>
        get() = _loungeStateData

    /**
     * The page's lounge banner reads the lounge through this: its shown state is exposed as the
     * refreshing state, and the banner's tap hands the lounge's name back.
     */
    val loungeObserver: LoungeObserver = object : LoungeObserver {
        override fun getLoungeInfoLive(): LiveData<Lounge?> = _loungeStateData
        // The helper's shown flag is what the banner observes as refreshing.
        override fun getRefreshingLive(): LiveData<Boolean> = _loungeEnabledData
        override fun setToken(token: String) = this@CalreDexViewerReplayLoungeViewModel.setToken(token)
    }
}
