package com.navercorp.android.selective.livecommerceviewer.ui.shortclip.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import app.replay.view.ReplayProductViewModel
import com.navercorp.android.selective.livecommerceviewer.data.common.model.BroadcastState
import com.navercorp.android.selective.livecommerceviewer.data.common.model.ChannelOpenRequest
import com.navercorp.android.selective.livecommerceviewer.data.common.model.Lounge
import com.navercorp.android.selective.livecommerceviewer.ui.common.base.BaseLiveViewerState
import com.navercorp.android.selective.livecommerceviewer.ui.common.lounge.LoungeInfoState
import com.navercorp.android.selective.livecommerceviewer.ui.common.lounge.LoungeObserver
import com.navercorp.android.selective.livecommerceviewer.ui.common.lounge.CalreDexViewerLoungeViewModelHelper
import com.navercorp.android.selective.livecommerceviewer.ui.common.modalwebview.ModalWebViewRequestInfo
import shortclip.ClipStatus
import shortclip.ShortClipResult

internal class ShortClipLoungeViewModel(private val dataStore: ReplayProductViewModel) : ShortClipBaseViewModel() {

    /**
     * The page as the lounge helper reads it (its Java contract, whose getters share the names of
     * the base view model's properties): the clip's status, the page's selection, the lounge
     * request and the messages and pages it shows.
     */
    private fun loungeState() = object : LoungeInfoState {
        override fun handleEvent(event: ChannelOpenRequest) = this@ShortClipLoungeViewModel.handleEvent(event)
        override fun getAlarmInfoLive(): LiveData<BroadcastState>? = null
        override fun getEnabledLive(): LiveData<Boolean>? = pageSelectedGates[0]
        override fun getMutedLive(): LiveData<Boolean>? = pageSelectedGates[1]
        @Suppress("UNCHECKED_CAST")
        override fun getLoungeLive(): LiveData<ClipStatus>? = clipStatusLive as LiveData<ClipStatus>
        override fun getHiddenLive(): LiveData<Boolean> = pageSelectedGates[2]
        override fun getLoadingLive(): LiveData<Boolean> = pageSelectedGates[3]
        override fun getReadyLive(): LiveData<Boolean> = dataStore.readyLive
        override suspend fun requestLounge(j: Long): Lounge? = this@ShortClipLoungeViewModel.requestLounge(j)
        override fun getTimestamp(): Long = this@ShortClipLoungeViewModel.timestamp
        override fun getViewLifecycle(): ViewModel = this@ShortClipLoungeViewModel.viewLifecycle
        override fun getLoungeName(): String = this@ShortClipLoungeViewModel.loungeName
        override fun getTitle(): String = this@ShortClipLoungeViewModel.title
        override fun showMessage(message: String) = this@ShortClipLoungeViewModel.showMessage(message)
        override fun showWebView(modalWebViewRequestInfo: ModalWebViewRequestInfo) =
            this@ShortClipLoungeViewModel.showWebView(modalWebViewRequestInfo)
    }

    /**
     * The page's selection gates the lounge banner: it shows on the clip being watched. Each of
     * the helper's gates reads it through its own stream (a stream is a source of the helper once).
     */
    private val pageSelectedGates: List<LiveData<Boolean>> = List(4) { dataStore.readyLive.map { it } }

    /**
     * The helper receives this view model's page as its LoungeInfoState, so the state members
     * below are what it reads.
     */
    private val loungeHelper = CalreDexViewerLoungeViewModelHelper(loungeState())

    private val loungeEnabled: LiveData<Boolean> = loungeHelper.isLoungeShown
    private val loungeInfo: LiveData<Lounge?> = loungeHelper.loungeInfoLive
    val loungeNameLiveData: LiveData<String> = loungeHelper.loungeNameLive

    init {
        bindView()
    }

    val viewLifecycle: ViewModel = this
    override val dataSource: ReplayProductViewModel
        get() = dataStore
    override val shoppingViewModel: BaseLiveViewerState
        get() = dataSource
    /**
     * The unfilled shortclipId placeholder is exposed as-is through title; nothing here
     * substitutes it.
     */
    private val loungeApiPath: String = "v1/shortclip/{shortclipId}/lounge"

    override fun onReadyChanged(ready: Boolean) {
        super.onReadyChanged(ready)
        // super runs first so the base state changes before the helper reacts to the same ready
        // value.
        loungeHelper.onVisibilityChanged(ready)
    }

    override fun showProductList(value: ShortClipResult) {
        // Only the helper consumes the result: a clip with a lounge loads it.
        loungeHelper.onLoungeInfoChanged(value)
    }

    /**
     * The page's lounge banner reads the lounge through this: its shown state is exposed as the
     * refreshing state, and the banner's tap hands the lounge's name back.
     */
    val loungeObserver: LoungeObserver = object : LoungeObserver {
        override fun getRefreshingLive(): LiveData<Boolean> = loungeEnabled
        override fun getLoungeInfoLive(): LiveData<Lounge?> = loungeInfo
        override fun setToken(token: String) = this@ShortClipLoungeViewModel.setToken(token)
    }

    /** The lounge is asked for by the clip's id. */
    val timestamp: Long
        get() = requestInfo.viewerId
    val loungeName: String
        get() = loungeNameLiveData.value.orEmpty()
    val title: String
        get() = loungeApiPath
    val loungeInfoLive: LiveData<Lounge?>
        get() = loungeInfo
    val clipStatusLive: LiveData<ClipStatus?>
        get() = dataSource.clipStatus
    fun setToken(loungeName: String) {
        loungeHelper.onLoungeNameClicked(loungeName)
    }
    suspend fun requestLounge(timestamp: Long): Lounge? {
        // The request goes to shortClipService; the store keeps the lounge's name for the clip's
        // layer notice.
        return shortClipService.requestLounge(timestamp).also { dataStore.setLoungeName(it?.token) }
    }

    fun reloadLounge() {
        loungeHelper.requestLounge()
    }

    fun joinLounge() {
        loungeHelper.onJoinClicked()
    }

    fun leaveLounge() {
        loungeHelper.onCancelClicked()
    }

    // The lounge dialog's buttons: join, look around, cancel.
    fun onClickLoungeDialogRegisterButton() = joinLounge()

    fun onClickLoungeDialogLookAroundButton() = loungeHelper.onHomeClicked()

    fun onClickLoungeDialogCancelButton() = leaveLounge()
}
