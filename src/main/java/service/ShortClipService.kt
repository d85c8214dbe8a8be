/*
 * Wraps the short-clip Retrofit interface in suspend calls that pass their arguments straight
 * through. Five calls (viewing time, like, rewards, reward request and live info) go through
 * requireNotNull, which turns a null answer into an IllegalArgumentException in the calling
 * coroutine. The other calls hand null back for the caller to handle. The api defaults to one
 * created from CalreDexApiClient.retrofit, and a caller can pass its own. No state is kept between
 * calls, so they can run in any order.
 */
package service

import app.live.api.CalreDexApiClient
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexVideoPlayBackResult
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerSubscribeResult
import com.navercorp.android.selective.livecommerceviewer.data.common.model.Lounge
import com.navercorp.android.selective.livecommerceviewer.data.shortclip.CalreDexViewerShortClipApi
import com.navercorp.android.selective.livecommerceviewer.data.shortclip.model.rewards.ShortClipRewardResult
import com.navercorp.android.selective.livecommerceviewer.tools.extension.toJsonRequestBody
import externalproduct.ProductSourceType
import fenviria.viewer.liveinfo.LiveInfoResult
import like.LikeResponse
import rewards.ShortClipRewardResponse
import rewards.ShortClipRewardType
import okhttp3.RequestBody
import retrofit2.Response
import shortclip.ShortClipCountResult
import shortclip.ShortClipResult

/**
 * The short-clip page's calls to the viewer API: the clip (`v1/shortclip/{id}`), its video URL,
 * its viewing time, the channel subscription, the lounge, its rewards and its channel's live, over [CalreDexViewerShortClipApi]
 * on the viewer API's Retrofit. The interface declares each result nullable.
 */
class ShortClipService(
    private val api: CalreDexViewerShortClipApi =
        CalreDexApiClient.retrofit.create(CalreDexViewerShortClipApi::class.java)
) {
    /**
     * tr is passed along unchanged with the id; a null answer comes back as null.
     */
    suspend fun requestShortClipInfo(shortClipId: Long, tr: String): ShortClipResult? =
        api.requestShortClipInfo(shortClipId, tr)

    /**
     * The clip's counts, or null when the API answers with nothing.
     */
    suspend fun requestShortClipCount(shortClipId: Long): ShortClipCountResult? = api.requestShortClipCount(shortClipId)

    /**
     * Looks up playback by vid, a String video id that is separate from the numeric clip id.
     */
    suspend fun requestVideoHlsUrl(vid: String): CalreDexVideoPlayBackResult? = api.requestVideoHlsUrl(vid)

    /**
     * The caller builds the viewing-time body. The raw Response comes back, so the caller checks
     * its HTTP status; a null Response throws.
     */
    suspend fun requestDt(requestBody: RequestBody): Response<Unit> = requireNotNull(api.requestDt(requestBody))

    /**
     * Throws IllegalArgumentException instead of returning null when no like answer comes back.
     */
    suspend fun requestLike(shortClipId: Long, requestBody: RequestBody): LikeResponse =
        requireNotNull(api.requestLike(shortClipId, requestBody))

    /**
     * Null means no subscription answer came back, not that the user is unsubscribed.
     */
    suspend fun fetchSubscribeResult(channelId: Long): CalreDexViewerSubscribeResult? = api.requestIsSubscribe(channelId)

    /** Turns the channel's alarm off. */
    suspend fun postStatus(channelId: Long, broadcastId: Long?, shortClipId: Long?) =
        api.requestSubscribeOff(channelId, broadcastId, shortClipId)

    /** Turns the channel's alarm on, with the night-push and smart-notification choices. */
    suspend fun postStatusDetailed(
        channelId: Long,
        broadcastId: Long?,
        shortClipId: Long?,
        nightPushAccepted: Boolean,
        smartNotificationAccepted: Boolean,
    ) = api.requestSubscribeOn(channelId, broadcastId, shortClipId, nightPushAccepted, smartNotificationAccepted)

    /**
     * Null when the clip has no lounge answer.
     */
    suspend fun requestLounge(shortClipId: Long): Lounge? = api.requestShortClipLounge(shortClipId)

    /** The clip's rewards and how far the viewer is with each. */
    suspend fun requestShortClipRewards(shortClipId: Long): ShortClipRewardResponse =
        requireNotNull(api.requestShortClipRewards(shortClipId))

    /** Asks for the clip's reward of [type] (a product click's with the product's key and type). */
    suspend fun postShortClipRewards(
        shortClipId: Long,
        type: ShortClipRewardType,
        productKey: String?,
        productType: ProductSourceType?,
    ): ShortClipRewardResult {
        // The body comes from the private ShortClipRewardRequest; requireNotNull throws before any
        // request is sent if the conversion gives no body.
        val body = requireNotNull(ShortClipRewardRequest(type, productKey, productType).toJsonRequestBody())
        // A null reward answer throws as well, so callers get either a result or an exception.
        return requireNotNull(api.requestPostShortClipRewards(shortClipId, body))
    }

    /** The live of the clip's channel (`v1/broadcast/{id}`). */
    suspend fun requestLiveInfo(liveId: Long): LiveInfoResult = requireNotNull(api.requestLiveInfo(liveId))

    /** The body of a reward request. */
    private data class ShortClipRewardRequest(
        val type: ShortClipRewardType,
        val productKey: String?,
        val productType: ProductSourceType?,
    )
}
