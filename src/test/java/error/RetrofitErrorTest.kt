/*
 * Tests how ApiErrorConverter turns Retrofit HTTP failures, network exceptions and other
 * throwables into one error object. That object carries a status, a code, a message and predicate
 * helpers, and the file also checks how MessageType reads message codes. HTTP failures are built
 * from Retrofit's Response.error with a JSON or non-JSON body, so body parsing runs without a
 * network. Before each test, setUp hands ShoppingLiveViewerSdkManager the Robolectric application,
 * because an expected default message is a string resource.
 */
package error

import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkManager
import com.navercorp.android.selective.livecommerceviewer.tools.retrofit.ApiErrorConverter
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import retrofit2.HttpException
import retrofit2.Response
import java.net.SocketTimeoutException
import java.net.UnknownHostException

@RunWith(RobolectricTestRunner::class)
class RetrofitErrorTest {

    @Before
    fun setUp() {
        ShoppingLiveViewerSdkManager.applicationContext = RuntimeEnvironment.getApplication()
    }

    /**
     * Builds the HttpException that Retrofit throws for an error response, with the body typed as
     * JSON. Response.error only accepts codes of 400 or more.
     */
    private fun http(code: Int, body: String) =
        HttpException(Response.error<Any>(code, body.toResponseBody("application/json".toMediaType())))

    @Test
    fun anHttpErrorKeepsItsStatusAndTheCodeAndMessageOfItsBody() {
        // The status comes from the response while the code and message come from the JSON body.
        // Because 1081 is positive, hasPositiveErrorCode holds alongside the specific check.
        val error = ApiErrorConverter.convert(http(400, """{"errorCode":1081,"message":"sold out"}"""))

        assertEquals(400, error.statusCode)
        assertEquals(1081, error.errorCode)
        assertEquals("sold out", error.message)
        assertTrue(error.isErrorCode1081())
        assertTrue(error.hasPositiveErrorCode())
    }

    @Test
    fun aBodyWithoutACodeLeavesTheCodeNullAndTheDefaultMessage() {
        // A body that is not JSON must not throw. The code stays null and the message falls back
        // to the temporary-error string, which a 400 with no code then reports through
        // isNotFoundOrBadRequestNoCode.
        val error = ApiErrorConverter.convert(http(400, "not json"))

        assertNull(error.errorCode)
        assertEquals(RuntimeEnvironment.getApplication().getString(resources.R.string.shopping_live_error_temporary), error.message)
        assertTrue(error.isNotFoundOrBadRequestNoCode())
        assertFalse(error.isErrorCode1081())
    }

    @Test
    fun networkFailuresGetTheStatusAndTypeOfTheirKind() {
        // Timeouts and unknown hosts are told apart: a timeout is marked by its status, an unknown
        // host by its error code.
        val timeout = ApiErrorConverter.convert(SocketTimeoutException())
        assertTrue(timeout.isTimeout())
        assertEquals(HttpStatus.TIMEOUT.code, timeout.statusCode)

        val host = ApiErrorConverter.convert(UnknownHostException())
        assertEquals(NetworkErrorType.UNKNOWN_HOST.code, host.errorCode)
        assertFalse(host.isTimeout())

        // Any other throwable maps to the UNKNOWN status, and its message is still kept for checks
        // such as hasPageNotSelectedMessage.
        val unknown = ApiErrorConverter.convert(IllegalStateException("PAGE_NOT_SELECTED"))
        assertEquals(HttpStatus.UNKNOWN.code, unknown.statusCode)
        assertTrue(unknown.hasPageNotSelectedMessage())
    }

    @Test
    fun unknownOrBlankMessageCodesAreUnknown() {
        // A blank code and an unrecognised code both fall back to UNKNOWN rather than failing.
        assertEquals(MessageType.UNKNOWN, MessageType.fromCode(" "))
        assertEquals(MessageType.UNKNOWN, MessageType.fromCode("42"))
    }
}
