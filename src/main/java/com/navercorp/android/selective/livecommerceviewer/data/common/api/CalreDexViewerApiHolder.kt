/*
 * Hands out the viewer's Retrofit API interfaces, all built from the single shared
 * CalreDexApiClient.retrofit. Each getter calls create again, so callers get a fresh proxy every
 * time rather than a cached one.
 */
package com.navercorp.android.selective.livecommerceviewer.data.common.api

import app.live.api.CalreDexApiClient
import com.navercorp.android.selective.livecommerceviewer.data.common.api.agreement.CalreDexViewerAgreementApi
import com.navercorp.android.selective.livecommerceviewer.data.common.api.contents.CalreDexViewerContentsApi
import com.navercorp.android.selective.livecommerceviewer.data.common.api.sandbox.CalreDexViewerSandBoxApi
import com.navercorp.android.selective.livecommerceviewer.data.replay.CalreDexViewerReplayApi

/** The viewer API services, on the viewer API's Retrofit (CalreDexApiClient). */
object CalreDexViewerApiHolder {
    /**
     * Named main, but typed as the replay API interface.
     */
    fun getMainApi(): CalreDexViewerReplayApi =
        CalreDexApiClient.retrofit.create(CalreDexViewerReplayApi::class.java)

    fun getAgreementApi(): CalreDexViewerAgreementApi =
        CalreDexApiClient.retrofit.create(CalreDexViewerAgreementApi::class.java)

    fun getContentsApi(): CalreDexViewerContentsApi =
        CalreDexApiClient.retrofit.create(CalreDexViewerContentsApi::class.java)

    fun getSandBoxApi(): CalreDexViewerSandBoxApi =
        CalreDexApiClient.retrofit.create(CalreDexViewerSandBoxApi::class.java)
}
