package com.navercorp.android.selective.livecommerceviewer.prismplayer.pip.overlaypip

import api.ShoppingLiveViewerApiHolder
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkConfigsManager
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexVideoPlayBackResult
import com.navercorp.android.selective.livecommerceviewer.data.live.model.GroupLiveInfo
import com.navercorp.android.selective.livecommerceviewer.tools.extension.applyIoToMainCompletable
import com.navercorp.android.selective.livecommerceviewer.tools.extension.applyIoToMainMaybe

import io.reactivex.k0_2

import shopping.live.result.LiveRequestParams
import shopping.live.result.CalreDexExtraResult
import fenviria.viewer.liveinfo.LiveInfoResult

/**
 * Each call wraps one API request with applyIoToMainMaybe or applyIoToMainCompletable. The wrapped
 * request is passed through unchanged.
 */
class LiveRequestRepository {
    /**
     * The live id and tr are forwarded to the API as given.
     */
    fun requestLiveInfo2(liveId: Long, tr: String): k0_2<LiveInfoResult> {
        return applyIoToMainMaybe(
                ShoppingLiveViewerApiHolder.instance.getApiService()
                        .requestLiveInfo(liveId, tr)
        )
    }



    /**
     * Both the group id and the live id are passed, in that order.
     */
    fun requestGroupLiveInfo2(groupId: Long, liveId: Long): k0_2<GroupLiveInfo> {
        return applyIoToMainMaybe(
                ShoppingLiveViewerApiHolder.instance.getApiService().requestGroupLiveInfo(groupId, liveId)
        )
    }

    /**
     * Both this playback lookup by live id and requestVideoHlsUrl2 by vid return the same
     * CalreDexVideoPlayBackResult type.
     */
    fun requestLivePlayback2(liveId: Long): k0_2<CalreDexVideoPlayBackResult> {
        return applyIoToMainMaybe(
                ShoppingLiveViewerApiHolder.instance.getApiService().requestLivePlayback(liveId)
        )
    }

    fun requestVideoHlsUrl2(vid: String): k0_2<CalreDexVideoPlayBackResult> {
        return applyIoToMainMaybe(
                ShoppingLiveViewerApiHolder.instance.getApiService().requestVideoHlsUrl(vid)
        )
    }

    /**
     * The viewer service id is read from the configs manager at call time. sendPlayTimes defaults
     * to false when omitted.
     */
    fun requestDt2(liveId: Long, type: Int, statUniqueId: String, status: String, sendPlayTimes: Boolean = false): io.reactivex.c_2 {
        return applyIoToMainCompletable(
                ShoppingLiveViewerApiHolder.instance.getApiService()
                        .requestDt(liveId, type, statUniqueId, status, sendPlayTimes, ShoppingLiveViewerSdkConfigsManager.viewerServiceId)
        )
    }



    fun requestLiveExtras2(
            liveId: Long,
            requestParams: LiveRequestParams
    ): k0_2<CalreDexExtraResult> {
        // The request params are spread into the API call in order, extraParam1 through
        // extraParam17, after the live id. Reordering them would shift every value to the wrong
        // position.
        return applyIoToMainMaybe(
                ShoppingLiveViewerApiHolder.instance.getApiService().requestLiveExtras(
                        liveId,
                        requestParams.extraParam1,
                        requestParams.extraParam2,
                        requestParams.extraParam3,
                        requestParams.extraParam4,
                        requestParams.extraParam5,
                        requestParams.extraParam6,
                        requestParams.extraParam7,
                        requestParams.extraParam8,
                        requestParams.extraParam9,
                        requestParams.extraParam10,
                        requestParams.extraParam11,
                        requestParams.extraParam12,
                        requestParams.extraParam13,
                        requestParams.extraParam14,
                        requestParams.extraParam15,
                        requestParams.extraParam16,
                        requestParams.extraParam17,
                )
        )
    }

}
