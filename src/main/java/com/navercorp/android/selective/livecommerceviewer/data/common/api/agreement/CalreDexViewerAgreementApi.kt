/*
 * One suspend PUT that records agreements. Retrofit sends each element of types as its own types
 * query parameter.
 */
package com.navercorp.android.selective.livecommerceviewer.data.common.api.agreement

import retrofit2.http.PUT
import retrofit2.http.Query

/** The terms an external (non-portal) viewer user accepts before a job that needs them. */
interface CalreDexViewerAgreementApi {
    @PUT("v2/user/agreement")
    suspend fun requestNoneNaverAuthTypeAgreementUpdate(@Query("types") types: Array<String>)
}
