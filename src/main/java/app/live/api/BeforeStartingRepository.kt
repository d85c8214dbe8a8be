/*
 * Forwards each call to the sandbox API and returns its RxJava Single unchanged, so the caller
 * decides when to subscribe and how to handle errors. The API defaults to one created from
 * CalreDexApiClient's Retrofit, and a caller or test can pass in another.
 */
package app.live.api

import com.navercorp.android.selective.livecommerceviewer.data.common.api.sandbox.CalreDexViewerSandBoxApi
import com.navercorp.android.selective.livecommerceviewer.data.common.model.ExternalLinkTrack
import com.navercorp.android.selective.livecommerceviewer.data.common.model.UserResult
import io.reactivex.Single

/** The calls a viewer page makes before it starts: the external link track (sl context) and the user. */
class BeforeStartingRepository(
    private val api: CalreDexViewerSandBoxApi = CalreDexApiClient.retrofit.create(CalreDexViewerSandBoxApi::class.java)
) {
    /**
     * Passes all four nullable values on in the same order, without changing them.
     */
    fun requestExternalLinkTrack(fm: String?, sn: String?, ea: String?, slCtx: String?): Single<ExternalLinkTrack> =
        api.requestExternalLinkTrack(fm, sn, ea, slCtx)

    /**
     * Takes no arguments and hands the API's Single straight back.
     */
    fun requestUsers(): Single<UserResult> = api.requestUsers()
}
