/*
 * Posts one recommendation click as a JSON body through a Retrofit API that is built on first use.
 * The class keeps nothing between calls except that API.
 */
package recommendlog

import app.url.ServiceUrls
import com.navercorp.android.selective.livecommerceviewer.data.common.api.groostar.CalreDexViewerGroostarApi
import com.navercorp.android.selective.livecommerceviewer.data.common.model.contents.RecommendLogRequest
import com.navercorp.android.selective.livecommerceviewer.tools.extension.toJsonRequestBody
import com.navercorp.android.selective.livecommerceviewer.tools.retrofit.BaseRetrofitHolder
import okhttp3.OkHttpClient
import retrofit2.converter.gson.GsonConverterFactory

/** Sends the clicks on recommended items to the collector (`log/recommend`). */
class RecommendLogRepository {
    /**
     * Built once, lazily, on the first send, with a new OkHttpClient and a Gson converter pointed
     * at the collector URL.
     */
    private val api by lazy {
        BaseRetrofitHolder.create(ServiceUrls.collectorUrl, OkHttpClient(), GsonConverterFactory.create())
            .create(CalreDexViewerGroostarApi::class.java)
    }

    suspend fun sendRecommendLog(request: RecommendLogRequest) {
        // requireNotNull throws IllegalArgumentException before anything is sent if the request
        // gives no body; there is no catch, so network errors reach the caller's coroutine.
        api.requestRecommendLog(requireNotNull(request.toJsonRequestBody()))
    }
}
