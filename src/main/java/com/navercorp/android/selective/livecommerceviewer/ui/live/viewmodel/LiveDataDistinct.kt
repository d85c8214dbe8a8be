/*
 * Wraps a live-info LiveData in a MediatorLiveData that forwards a value only when its status, its
 * product list or its broadcast banner differs from the last forwarded value. distinctLiveData
 * builds the mediator and a holder for that last value. Each source emission goes through
 * onLiveDataChanged to updateIfChanged, which compares with isSameLiveData and, on a difference,
 * stores and publishes the value.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.live.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkConfigsManager
import fenviria.viewer.liveinfo.LiveInfoResult
import kotlin.jvm.internal.Ref.ObjectRef

fun distinctLiveData(data: LiveData<out LiveInfoResult?>): LiveData<LiveInfoResult?> {
    val mediatorLiveData = MediatorLiveData<LiveInfoResult?>()
    // One holder is shared by all emissions of this mediator and starts as null. So a first
    // emission of null is dropped as unchanged, as is a first value whose status, products and
    // banner are all null.
    val oldItem = ObjectRef<LiveInfoResult?>()
    mediatorLiveData.addSource(data) { liveInfo ->
        onLiveDataChanged(oldItem, mediatorLiveData, liveInfo)
    }

    return mediatorLiveData
}

private fun isSameLiveData(current: LiveInfoResult?, previous: LiveInfoResult?): Boolean {
    // The config is read on every comparison, so only the list currently used for display counts.
    // With external expose on, a change in shoppingProducts alone is not forwarded.
    val sameProducts = if (ShoppingLiveViewerSdkConfigsManager.isSolutionExternalProductExpose())
        current?.externalProducts == previous?.externalProducts
    else
        current?.shoppingProducts ==
                previous?.shoppingProducts
    return current?.status == previous?.status &&
            sameProducts &&
            current?.broadcastBanner == previous?.broadcastBanner
}

private fun onLiveDataChanged(
    oldItem: ObjectRef<LiveInfoResult?>,
    mediatorLiveData: MediatorLiveData<LiveInfoResult?>,
    liveInfo: LiveInfoResult?,
) {
    updateIfChanged(oldItem, mediatorLiveData, liveInfo)
}

private fun updateIfChanged(
    oldItem: ObjectRef<LiveInfoResult?>,
    mediatorLiveData: MediatorLiveData<LiveInfoResult?>,
    liveInfo: LiveInfoResult?,
) {
    if (!isSameLiveData(liveInfo, oldItem.element)) {
        oldItem.element = liveInfo
        mediatorLiveData.value = liveInfo
    }
}
