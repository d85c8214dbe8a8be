/*
 * Wraps a private Retrofit service for the video pager endpoint, so callers pass plain arguments
 * and get back a PagerResponse.
 */
package v4

import app.live.api.CalreDexApiClient
import com.navercorp.android.selective.livecommerceviewer.data.common.model.PagerResponse
import retrofit2.Retrofit
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

/** The viewer's pager API on the viewer API host: the broadcasts and clips to swipe through. */
class PagerApi(retrofit: Retrofit = CalreDexApiClient.retrofit) {

    private interface Service {
        @GET("v1/video-pager/{id}")
        suspend fun requestPager(
            @Path("id") pagerId: Long,
            @Query("beforeMin") beforeMin: Int?,
            @Query("playableStatus") playableStatus: String,
            @Query("duration") duration: String,
            @Query("nextToken") nextToken: String?,
            @Query("sortType") sortType: String,
            @Query("swipeType") swipeType: String,
            @Query("linkInfo") linkInfo: String?,
        ): PagerResponse
    }

    /**
     * Built from whichever Retrofit the constructor received, the shared viewer client by default.
     */
    private val service = retrofit.create(Service::class.java)

    /**
     * Passes every argument through in the same order; a failed call is not caught here and
     * reaches the caller.
     */
    suspend fun requestPager(
        pagerId: Long,
        beforeMin: Int?,
        playableStatus: String,
        duration: String,
        nextToken: String?,
        sortType: String,
        swipeType: String,
        linkInfo: String?,
    ): PagerResponse =
        service.requestPager(pagerId, beforeMin, playableStatus, duration, nextToken, sortType, swipeType, linkInfo)
}
