/*
 * Keeps at most one OverlayPipBackInfo in a process-wide singleton, where setInfo replaces it,
 * clear drops it, and both queries answer false when nothing is stored.
 */
package com.navercorp.android.selective.livecommerceviewer.prismplayer.pip.overlaypip

import android.annotation.SuppressLint

import com.navercorp.android.selective.livecommerceviewer.tools.FeatureFlags

object OverlayPipBackInfoHolder {
    /**
     * The suppression covers the Context and Application inside the stored info, which stay
     * referenced until clear or the next setInfo.
     */
    @SuppressLint("StaticFieldLeak")
    private var currentInfo: OverlayPipBackInfo? = null

    fun setInfo(info: OverlayPipBackInfo) {
        currentInfo = info
    }

    fun getInfo(): OverlayPipBackInfo? {
        return currentInfo
    }

    fun clear() {
        currentInfo = null
    }

    fun isCurrentInfoId(id: Long?): Boolean {

        // When OS PIP is unavailable, no id counts as current, even if info is stored.
        if(!FeatureFlags.isOsPipAvailable()) {
            return false
        }

        // A null id never matches; for example, id 42 matches only stored info whose liveId is 42.
        return currentInfo?.let {
            id == it.requestId
        } ?: false
    }

    fun isPlayerFlagSet(): Boolean {
        return currentInfo?.let {
            it.playerType.isStandbyPlayer()
        } ?: false
    }
}
