/*
 * Provides Retrofit access to CalreDexViewerApi as a singleton. createRetrofit pairs
 * ServiceUrls.apiUrl with an OkHttp client and a Gson converter, and api builds service proxies
 * from the inherited retrofit.
 */
package app.live.api

import app.url.ServiceUrls
import com.navercorp.android.selective.livecommerceviewer.data.common.api.CalreDexViewerApi
import com.navercorp.android.selective.livecommerceviewer.tools.retrofit.BaseRetrofitHolder
import com.navercorp.android.selective.livecommerceviewer.tools.retrofit.HttpLogLevel
import com.navercorp.android.selective.livecommerceviewer.tools.retrofit.OkHttpClientBuilder
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object CalreDexApiClient : BaseRetrofitHolder() {

    override fun createRetrofit(): Retrofit {
        // The host is read on each call, so a changed apiUrl applies to the next Retrofit built.
        val host = ServiceUrls.apiUrl
        val okHttpClient: OkHttpClient = OkHttpClientBuilder.build(
            true,
            "https://viewer.example/android",
            HttpLogLevel.DEFAULT
        )

        // The Gson converter maps JSON bodies to and from the CalreDexViewerApi model types.
        return BaseRetrofitHolder.create(
            host,
            okHttpClient,
            GsonConverterFactory.create()
        )
    }

    override fun reset() {
        super.reset()
        createRetrofit()
    }

    /**
     * Builds a new CalreDexViewerApi proxy on every read, so callers get one bound to the
     * current retrofit.
     */
    val api: CalreDexViewerApi
        get() = retrofit.create(CalreDexViewerApi::class.java)
}
