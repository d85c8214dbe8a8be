/*
 * Offers one shared holder whose properties build the live viewer's Retrofit services from
 * CalreDexApiClient's Retrofit.
 */
package api

import app.live.api.CalreDexApiClient
import com.navercorp.android.selective.livecommerceviewer.data.common.api.agreement.CalreDexViewerAgreementApi

/** The live viewer's API services, on the viewer API's Retrofit (CalreDexApiClient). */
class ShoppingLiveViewerApiHolder private constructor() {
    /**
     * There is no backing field, so every read calls create again and no service is cached.
     */
    val liveApi: ShoppingLiveViewerLiveApi
        get() = CalreDexApiClient.retrofit.create(ShoppingLiveViewerLiveApi::class.java)

    val authApi: CalreDexViewerAgreementApi
        get() = CalreDexApiClient.retrofit.create(CalreDexViewerAgreementApi::class.java)

    /**
     * Returns the same as reading liveApi.
     */
    fun getApiService(): ShoppingLiveViewerLiveApi = liveApi

    companion object {
        /**
         * The constructor is private, so this is the only instance.
         */
        val instance = ShoppingLiveViewerApiHolder()
    }
}
