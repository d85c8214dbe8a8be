/*
 * Exposes the live viewer's remote calls as RxJava types, getting the shared API service from
 * ShoppingLiveViewerApiHolder inside a coroutine builder. Because of that builder, nothing is sent
 * until a subscriber arrives, and each subscription sends a fresh request. The repository keeps no
 * state of its own, so its methods can be called in any order.
 */
package com.navercorp.android.selective.livecommerceviewer.prismplayer.pip.overlaypip

import api.ShoppingLiveViewerApiHolder
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkConfigsManager
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexVideoPlayBackResult
import com.navercorp.android.selective.livecommerceviewer.data.live.model.GroupLiveInfo
import com.navercorp.android.selective.livecommerceviewer.tools.extension.applyIoToMainCompletable
import com.navercorp.android.selective.livecommerceviewer.tools.extension.applyIoToMainSingle

import io.reactivex.Completable
import io.reactivex.Single
import kotlinx.coroutines.rx2.rxCompletable
import kotlinx.coroutines.rx2.rxSingle

import shopping.live.result.LiveRequestParams
import shopping.live.result.CalreDexExtraResult
import fenviria.viewer.liveinfo.LiveInfoResult

/**
 * Each call wraps one API request with applyIoToMainSingle or applyIoToMainCompletable. The wrapped
 * request is passed through unchanged (the API's suspending call, as a Single or Completable).
 */
class LiveRequestRepository {
    fun requestLiveInfo2(liveId: Long, tr: String): Single<LiveInfoResult> {
        // requireNotNull turns a null response into an IllegalArgumentException, which rxSingle
        // delivers as onError. Subscribers therefore get either a non-null LiveInfoResult or an
        // error, never a null success.
        return rxSingle { requireNotNull(ShoppingLiveViewerApiHolder.instance.getApiService()
                        .requestLiveInfo(liveId, tr)) }.applyIoToMainSingle()
    }



    /**
     * Follows the same null-to-error rule as requestLiveInfo2, passing groupId before liveId to
     * the API.
     */
    fun requestGroupLiveInfo2(groupId: Long, liveId: Long): Single<GroupLiveInfo> {
        return rxSingle { requireNotNull(ShoppingLiveViewerApiHolder.instance.getApiService().requestGroupLiveInfo(groupId, liveId)) }.applyIoToMainSingle()
    }

    /**
     * Both this playback lookup by live id and requestVideoHlsUrl2 by vid return the same
     * CalreDexVideoPlayBackResult type.
     */
    fun requestLivePlayback2(liveId: Long): Single<CalreDexVideoPlayBackResult> {
        return rxSingle { requireNotNull(ShoppingLiveViewerApiHolder.instance.getApiService().requestLivePlayback(liveId)) }.applyIoToMainSingle()
    }

    /**
     * Looks up playback by a string vid rather than a numeric live id, and a null response fails
     * the Single as the other lookups do.
     */
    fun requestVideoHlsUrl2(vid: String): Single<CalreDexVideoPlayBackResult> {
        return rxSingle { requireNotNull(ShoppingLiveViewerApiHolder.instance.getApiService().requestVideoHlsUrl(vid)) }.applyIoToMainSingle()
    }

    /**
     * rxCompletable discards whatever requestDt returns, so unlike the Single methods a null
     * response is not an error here and only a thrown exception fails the Completable.
     * sendPlayTimes defaults to false, and orEmpty stops a null viewerServiceId from being passed
     * through.
     */
    fun requestDt2(liveId: Long, type: Int, statUniqueId: String, status: String, sendPlayTimes: Boolean = false): Completable {
        return rxCompletable { ShoppingLiveViewerApiHolder.instance.getApiService()
                        .requestDt(liveId, type, statUniqueId, status, sendPlayTimes, ShoppingLiveViewerSdkConfigsManager.viewerServiceId.orEmpty()) }.applyIoToMainCompletable()
    }



    fun requestLiveExtras2(
            liveId: Long,
            requestParams: LiveRequestParams
    ): Single<CalreDexExtraResult> {
        // The arguments are positional and must follow requestLiveExtras' parameter order exactly.
        // A swap compiles wherever neighbouring types agree, yet sends values under the wrong
        // parameters. liveId comes from the method argument, not from requestParams.
        return rxSingle { requireNotNull(ShoppingLiveViewerApiHolder.instance.getApiService().requestLiveExtras(
                        liveId,
                        requestParams.coupons,
                        requestParams.couponConfig,
                        requestParams.eventSupplied,
                        requestParams.extraAuthority,
                        requestParams.extraCount,
                        requestParams.hasBridge,
                        requestParams.recentNotice,
                        requestParams.rewardConfig,
                        requestParams.shareRebatePolicy,
                        requestParams.benefits,
                        requestParams.liveSubscribeInfo,
                        requestParams.replyCommentCount,
                        requestParams.polling,
                        requestParams.extraPollingInterval,
                        requestParams.commentPollingInterval,
                        requestParams.groupLivePollingIntervalInMillis,
                        requestParams.groupLiveCountPollingIntervalInMillis,
                )) }.applyIoToMainSingle()
    }

}
