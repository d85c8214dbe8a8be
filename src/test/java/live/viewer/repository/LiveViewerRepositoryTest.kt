/*
 * Runs LiveViewerRepository against a local NanoHTTPD server to check the exact requests it sends
 * and how it reads the answers. The server records the method, path, query and POST body of every
 * request. It answers fixed JSON for the extras and comment paths and 404 for anything else.
 * Before each test, the API base address is pointed at the server's port and CalreDexApiClient is
 * reset, so the next call uses that address.
 */
package live.viewer.repository

import app.live.api.CalreDexApiClient
import app.url.ServiceUrls
import com.navercorp.android.selective.livecommerceviewer.LocalViewerApi
import fi.iki.elonen.NanoHTTPD
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import shopping.live.result.LiveRequestParams
import shopping.live.result.RequestParamsType
import java.util.Collections

@RunWith(RobolectricTestRunner::class)
class LiveViewerRepositoryTest {

    /**
     * The list is synchronized because the server records requests on its own threads while the
     * test reads them.
     */
    private val requests: MutableList<String> = Collections.synchronizedList(mutableListOf())

    /**
     * Port 0 lets the system pick a free port, read later as listeningPort. The server is started
     * as a daemon so it cannot keep the JVM alive.
     */
    private val server = object : NanoHTTPD("localhost", 0) {
        override fun serve(session: IHTTPSession): Response {
            // parseBody puts a raw POST body under postData. A GET leaves that key out, so its
            // body is recorded as an empty string.
            val body = HashMap<String, String>().also { session.parseBody(it) }["postData"].orEmpty()
            requests += "${session.method} ${session.uri}?${session.queryParameterString.orEmpty()} $body"
            val json = when {
                session.uri.endsWith("/extras") -> """{"eventSupplied":true,"extraCount":{"viewerCount":12,"likeCount":3}}"""
                session.uri.endsWith("/comment") -> """{"commentNo":5,"message":"hi"}"""
                else -> return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "")
            }
            return newFixedLengthResponse(Response.Status.OK, "application/json", json)
        }
    }.apply { start(NanoHTTPD.SOCKET_READ_TIMEOUT, true) }

    private val repository = LiveViewerRepository()

    @Before
    fun pointTheApiAtTheLocalServer() {
        ServiceUrls.localApiUrl = "http://localhost:${server.listeningPort}/"
        CalreDexApiClient.reset()
    }

    @After
    fun tearDown() {
        LocalViewerApi.stop(server)
    }

    @Test
    fun extrasAskOnlyForTheRequestedGroups() = runBlocking {
        val result = repository.getLiveExtras(9L, LiveRequestParams(RequestParamsType.POLLING, eventSupplied = true, extraCount = true))

        // Only the groups set in the params appear as query flags, in the order eventSupplied then
        // extraCount. The trailing space shows that the GET carried no body.
        assertEquals("GET /v1/broadcast/9/extras?eventSupplied=true&extraCount=true ", requests.single())
        assertEquals(true, result!!.eventSupplied)
        assertEquals(12L, result.extraCount!!.viewerCount)
    }

    @Test
    fun aChatIsPostedWithItsTypeAndTheViewersId() = runBlocking {
        repository.createChat(9L, "hi", "stat-1", "QUESTION")

        // The text and commentType go in the JSON body, while stat-1 goes in the query as
        // statUniqueId.
        assertEquals("POST /v1/broadcast/9/comment?statUniqueId=stat-1 {\"comment\":\"hi\",\"commentType\":\"QUESTION\"}", requests.single())
    }
}
