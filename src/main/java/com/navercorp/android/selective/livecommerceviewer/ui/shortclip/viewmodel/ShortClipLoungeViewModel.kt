package com.navercorp.android.selective.livecommerceviewer.ui.shortclip.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.navercorp.android.selective.livecommerceviewer.data.common.model.Lounge
import com.navercorp.android.selective.livecommerceviewer.ui.common.base.BaseLiveViewerState
import com.navercorp.android.selective.livecommerceviewer.ui.common.lounge.LoungeInfoState
import com.navercorp.android.selective.livecommerceviewer.ui.common.lounge.LoungeObserver
import com.navercorp.android.selective.livecommerceviewer.ui.common.lounge.CalreDexViewerLoungeViewModelHelper
import datastore.ShortClipDataSource
import shortclip.ClipStatus
import shortclip.ShortClipResult

class ShortClipLoungeViewModel(private val dataStore: ShortClipDataSource) : ShortClipBaseViewModel(),
    LoungeInfoState, LoungeObserver {

    /**
     * The helper receives this view model as its LoungeInfoState and LoungeObserver, so the state
     * overrides below are what it reads.
     */
    private val loungeHelper = CalreDexViewerLoungeViewModelHelper(this)

    private val loungeEnabled: LiveData<Boolean> = loungeHelper.refreshingLive
    private val loungeInfo: LiveData<Lounge> = loungeHelper.loungeInfoLive
    val loungeNameLiveData: LiveData<String> = loungeHelper.loungeNameLive

    init {
        bindView()
    }

    override val viewLifecycle: ViewModel = this
    override val dataSource: ShortClipDataSource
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
        loungeHelper.onReadyChanged(ready)
    }

    override fun showProductList(value: ShortClipResult) {
        // Only the helper consumes the result; no other action is taken here.
        loungeHelper.showProductList(value)
    }

    override val refreshingLive: LiveData<Boolean>
        get() = loungeEnabled
    override val loungeName: String
        get() = requestInfo.loungeName
    override val timestamp: Long
        get() = requestInfo.timestamp
    override val title: String
        get() = loungeApiPath
    override val loungeInfoLive: LiveData<Lounge>
        get() = loungeInfo
    override val clipStatusLive: LiveData<ClipStatus>
        get() = dataSource.clipStatusLive
    override fun setToken(loungeName: String) {
        loungeHelper.setToken(loungeName)
    }
    override suspend fun requestLounge(timestamp: Long): Lounge {
        // The request goes to shortClipService; the timestamp is passed through unchanged.
        return shortClipService.requestLounge(timestamp)
    }

    fun reloadLounge() {
        loungeHelper.reloadLounge()
    }

    fun joinLounge() {
        loungeHelper.joinLounge()
    }

    fun leaveLounge() {
        loungeHelper.leaveLounge()
    }
}
