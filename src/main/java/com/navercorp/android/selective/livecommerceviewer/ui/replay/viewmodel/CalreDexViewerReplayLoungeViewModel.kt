package com.navercorp.android.selective.livecommerceviewer.ui.replay.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.h1_2
import com.navercorp.android.selective.livecommerceviewer.data.common.model.Lounge
import com.navercorp.android.selective.livecommerceviewer.ui.common.lounge.LoungeDetailViewModel
import com.navercorp.android.selective.livecommerceviewer.ui.common.lounge.LoungeObserver
import com.navercorp.android.selective.livecommerceviewer.ui.common.lounge.CalreDexViewerLoungeViewModelHelper
import fenviria.viewer.liveinfo.LiveInfoResult
import app.live.viewer.DataStore

class CalreDexViewerReplayLoungeViewModel(
    override val dataStore: DataStore,
) : CalreDexViewerReplayBaseViewModel(),
    LoungeObserver,
    LoungeDetailViewModel {

    /**
     * Must be declared before the three fields below, which read its LiveData during
     * initialization; moving it later would read an uninitialized helper.
     */
    private val helper = CalreDexViewerLoungeViewModelHelper(this)
    
    private val _loungeEnabledData:LiveData<Boolean> = helper.enabledLive
    private val _loungeStateData:LiveData<Lounge?> = helper.loungeStateLive
    private val _loungeNameData:LiveData<String?> = helper.loungeNameLive

    /**
     * Runs after the fields above are set, so bindView can use the helper and its LiveData.
     */
    init {
        bindView()
    }

    override val viewLifecycle: h1_2 = this

    /**
     * Lounge API path template.
     */
    override val url: String = "v1/broadcast/{broadcastId}/lounge"

    override fun onLiveInfoChanged(value: LiveInfoResult) {
        helper.updateLiveInfo(value)
    }

    override fun setToken(loungeName: String) {
        helper.updateLoungeName(loungeName)
    }

    override fun onReadyChanged(isReady: Boolean) {
        // The base handling runs first, then the helper is updated with the same flag.
        super.onReadyChanged(isReady)
        helper.muted = isReady
    }

    override fun getLoungeName(): String {
        return getRequestInfo().loungeName
    }

    /**
     * Suspends until the repository returns the lounge for the given broadcast id.
     */
    override suspend fun requestLounge(broadcastId: Long): Lounge {
        return agreementRepository.getLounge(broadcastId)
    }

    /**
     * The lounge timestamp is the replay's elapsed time taken from the request info, not the wall
     * clock.
     */
    override fun getTimestamp(): Long {
        return liveId
    }

    fun enterLounge() {
        helper.enterLounge()
    }

    fun resumeLounge() {
        helper.resumeLounge()
    }

    fun pauseLounge() {
        helper.pauseLounge()
    }

    val loungeNameLiveData: LiveData<String?>
        get() = _loungeNameData
    override val loungeInfoLive: LiveData<Lounge?>
        get() = _loungeStateData
    /**
     * Refreshing state is exposed from the helper's enabled LiveData.
     */
    override val refreshingLive: LiveData<Boolean>
        get() = _loungeEnabledData
}
