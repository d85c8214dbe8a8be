package service

import app.live.api.CalreDexApiClient
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexVideoPlayBackResult
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerSubscribeResult
import com.navercorp.android.selective.livecommerceviewer.data.common.model.Lounge
import com.navercorp.android.selective.livecommerceviewer.data.shortclip.CalreDexViewerShortClipApi
import like.LikeResponse
import okhttp3.RequestBody
import retrofit2.Response
import shortclip.ShortClipResult

/**
 * The short-clip page's calls to the viewer API: the clip (`v1/shortclip/{id}`), its video URL,
 * its viewing time, the channel subscription and the lounge, over [CalreDexViewerShortClipApi]
 * on the viewer API's Retrofit. The interface declares each result nullable.
 */
class ShortClipService(
    private val api: CalreDexViewerShortClipApi =
        CalreDexApiClient.retrofit.create(CalreDexViewerShortClipApi::class.java)
) {
    suspend fun requestShortClipInfo(shortClipId: Long, tr: String): ShortClipResult? =
        api.requestShortClipInfo(shortClipId, tr)

    suspend fun requestVideoHlsUrl(vid: String): CalreDexVideoPlayBackResult? = api.requestVideoHlsUrl(vid)

    suspend fun requestDt(requestBody: RequestBody): Response<Unit> = requireNotNull(api.requestDt(requestBody))

    suspend fun requestLike(shortClipId: Long, requestBody: RequestBody): LikeResponse =
        requireNotNull(api.requestLike(shortClipId, requestBody))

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

    suspend fun requestLounge(shortClipId: Long): Lounge? = api.requestShortClipLounge(shortClipId)
}
