/*
 * Checks that HttpUtils.postRequest sends the body gzipped (LogServer unzips it) and returns the
 * reply text. An error status such as 503 becomes a ResponseException carrying that code. A closed
 * port or a malformed URL becomes a NetworkException.
 */
package com.naver.nelo.sdk.android.utils

import com.naver.nelo.sdk.android.LogServer
import exception.NetworkException
import exception.ResponseException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class HttpUtilsTest {

    @Test
    fun postSendsGzipBodyAndReturnsTheAnswer() {
        LogServer().use { server ->
            assertEquals("ok", HttpUtils.postRequest(server.url, "[{\"body\":\"hi\"}]"))
            assertEquals("[{\"body\":\"hi\"}]", server.next())
        }
    }

    @Test
    fun failuresMapToResponseOrNetworkException() {
        LogServer(code = 503).use { server ->
            val e = assertThrows(ResponseException::class.java) { HttpUtils.postRequest(server.url, "[]") }
            assertEquals(503, e.responseCode)
        }
        // Binding port 0 and closing the socket at once gives a port with most likely nothing
        // listening, so the connection is refused.
        val closedPort = ServerSocket(0).use { it.localPort }
        assertThrows(NetworkException::class.java) { HttpUtils.postRequest("http://127.0.0.1:$closedPort/log", "[]") }
        assertThrows(NetworkException::class.java) { HttpUtils.postRequest("not a url", "[]") }
    }
}
