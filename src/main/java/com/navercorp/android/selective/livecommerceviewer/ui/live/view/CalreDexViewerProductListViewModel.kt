/*
 * Shares one nullable rolling-banner `BroadcastInfo` among the pages of a pager through
 * `LiveData`; setting a new value replaces the old one, and null clears it.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.live.view

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.navercorp.android.selective.livecommerceviewer.data.live.model.BroadcastInfo

/**
 * The product list that the pages under one pager share (the live page scopes it to the pager
 * fragment): it holds the rolling banner of the live shown, which the live page hands on.
 */
internal class CalreDexViewerProductListViewModel : ViewModel() {
    private val _rollingBannerInfo = MutableLiveData<BroadcastInfo?>()
    val rollingBannerInfo: LiveData<BroadcastInfo?> = _rollingBannerInfo

    /**
     * Uses `setValue`, so it must be called on the main thread; observers receive only the latest
     * value.
     */
    fun setRollingBannerInfo(info: BroadcastInfo?) {
        _rollingBannerInfo.value = info
    }
}
