/*
 * Checks how ErrorInfo.from classifies a failure after ApiErrorConverter has converted it. A 401
 * becomes a login-required error with its own title, an UnknownHostException becomes the shared
 * NETWORK_ERROR, and a 500 becomes the shared SERVICE_ERROR.
 */
package com.navercorp.android.selective.livecommerceviewer.data.common.model

import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkManager
import com.navercorp.android.selective.livecommerceviewer.tools.retrofit.ApiErrorConverter
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import retrofit2.HttpException
import retrofit2.Response
import java.net.UnknownHostException

@RunWith(RobolectricTestRunner::class)
class ErrorInfoTest {

    @Before
    fun setUp() {
        // The expected login title text is resolved through this context, so it must be set before
        // any error is converted.
        ShoppingLiveViewerSdkManager.applicationContext = RuntimeEnvironment.getApplication()
    }

    /**
     * Builds a Retrofit HttpException with the given status and an empty JSON object as its body,
     * then converts it the way a failed call would be converted.
     */
    private fun http(code: Int) =
        ApiErrorConverter.convert(HttpException(Response.error<Any>(code, "{}".toResponseBody("application/json".toMediaType()))))

    @Test
    fun aFailedCallMapsToLoginNetworkOrServiceError() {
        val login = ErrorInfo.from(http(401))!!
        assertTrue(login.isLoginRequired())
        assertEquals("Log in to continue.", login.liveType?.title)
        assertEquals(ErrorInfo.NETWORK_ERROR, ErrorInfo.from(ApiErrorConverter.convert(UnknownHostException())))
        assertEquals(ErrorInfo.SERVICE_ERROR, ErrorInfo.from(http(500)))
    }
}
