package com.navercorp.android.selective.livecommerceviewer.prismplayer.pip.overlaypip

import api.ShoppingLiveViewerApiHolder
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkConfigsManager
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexVideoPlayBackResult
import com.navercorp.android.selective.livecommerceviewer.data.live.model.GroupLiveInfo
import com.navercorp.android.selective.livecommerceviewer.tools.extension.applyIoToMainCompletable
import com.navercorp.android.selective.livecommerceviewer.tools.extension.applyIoToMainSingle

import io.reactivex.Completable
import io.reactivex.Single

import shopping.live.result.LiveRequestParams
import shopping.live.result.CalreDexExtraResult
import fenviria.viewer.liveinfo.LiveInfoResult

/**
 * Each call wraps one API request with applyIoToMainSingle or applyIoToMainCompletable. The wrapped
 * request is passed through unchanged.
 */
class LiveRequestRepository {
    /**
     * The live id and tr are forwarded to the API as given.
     */
    fun requestLiveInfo2(liveId: Long, tr: String): Single<LiveInfoResult> {
        return ShoppingLiveViewerApiHolder.instance.getApiService()
                        .requestLiveInfo(liveId, tr).applyIoToMainSingle()
    }



    /**
     * Both the group id and the live id are passed, in that order.
     */
    fun requestGroupLiveInfo2(groupId: Long, liveId: Long): Single<GroupLiveInfo> {
        return ShoppingLiveViewerApiHolder.instance.getApiService().requestGroupLiveInfo(groupId, liveId).applyIoToMainSingle()
    }

    /**
     * Both this playback lookup by live id and requestVideoHlsUrl2 by vid return the same
     * CalreDexVideoPlayBackResult type.
     */
    fun requestLivePlayback2(liveId: Long): Single<CalreDexVideoPlayBackResult> {
        return ShoppingLiveViewerApiHolder.instance.getApiService().requestLivePlayback(liveId).applyIoToMainSingle()
    }

    fun requestVideoHlsUrl2(vid: String): Single<CalreDexVideoPlayBackResult> {
        return ShoppingLiveViewerApiHolder.instance.getApiService().requestVideoHlsUrl(vid).applyIoToMainSingle()
    }

    /**
     * The viewer service id is read from the configs manager at call time. sendPlayTimes defaults
     * to false when omitted.
     */
    fun requestDt2(liveId: Long, type: Int, statUniqueId: String, status: String, sendPlayTimes: Boolean = false): Completable {
        return ShoppingLiveViewerApiHolder.instance.getApiService()
                        .requestDt(liveId, type, statUniqueId, status, sendPlayTimes, ShoppingLiveViewerSdkConfigsManager.viewerServiceId).applyIoToMainCompletable()
    }



    fun requestLiveExtras2(
            liveId: Long,
            requestParams: LiveRequestParams
    ): Single<CalreDexExtraResult> {
        // The request params are spread into the API call in order, extraParam1 through
        // extraParam17, after the live id. Reordering them would shift every value to the wrong
        // position.
        return ShoppingLiveViewerApiHolder.instance.getApiService().requestLiveExtras(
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
                ).applyIoToMainSingle()
    }

}
