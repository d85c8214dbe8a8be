/*
 * Runs ViewerRemoteDataSource against a local NanoHTTPD server to check the HTTP requests it sends
 * and how it reads the JSON replies. Before each test, the API base is pointed at the server's
 * port and CalreDexApiClient.reset is called so the client uses that base. The server records
 * every request as one line of method, path, query and body.
 */
package app.viewer.network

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
import java.util.Collections

@RunWith(RobolectricTestRunner::class)
class ViewerRemoteDataSourceTest {

    /**
     * Synchronized because the server adds to it on its own threads while the test reads it.
     */
    private val requests: MutableList<String> = Collections.synchronizedList(mutableListOf())

    /**
     * Port 0 lets the system pick a free port, which is read back through listeningPort.
     */
    private val server = object : NanoHTTPD("localhost", 0) {
        override fun serve(session: IHTTPSession): Response {
            // parseBody puts a raw request body under postData; a GET has none, so the recorded
            // body is empty.
            val body = HashMap<String, String>().also { session.parseBody(it) }["postData"].orEmpty()
            requests += "${session.method} ${session.uri}?${session.queryParameterString.orEmpty()} $body"
            val json = when {
                session.uri.endsWith("/like") -> """{"likeCount":42}"""
                session.uri.endsWith("/replays/products") ->
                    """{"list":[{"createdAtMilli":5000,"products":[{"key":"p1","name":"Bag","broadcastProductStatus":"ONSALE"}]}],"next":9}"""
                else -> return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "")
            }
            return newFixedLengthResponse(Response.Status.OK, "application/json", json)
        }
    }.apply { start(NanoHTTPD.SOCKET_READ_TIMEOUT, true) }

    private val dataSource = ViewerRemoteDataSource()

    @Before
    fun pointTheApiAtTheLocalServer() {
        ServiceUrls.localApiUrl = "http://localhost:${server.listeningPort}/"
        // Reset after the base changes, so requests go to this test's server.
        CalreDexApiClient.reset()
    }

    @After
    fun tearDown() {
        LocalViewerApi.stop(server)
    }

    @Test
    fun likeIsPostedAsJsonAndItsCountRead() = runBlocking {
        val response = dataSource.sendLike(7L, 3, "heart")

        assertEquals(42L, response.likeCount)
        // The like is sent as a POST with an empty query and a JSON body holding count and key.
        assertEquals("POST /v1/broadcast/7/like? {\"count\":3,\"key\":\"heart\"}", requests.single())
    }

    @Test
    fun replayProductsAreAskedFromTheirTimeAndReadIntoProducts() = runBlocking {
        val result = dataSource.getReplayProducts(7L, true, 120L, "tr1")

        // includeBefore, next and tr are sent as query parameters, in that order.
        assertEquals("GET /v2/broadcast/7/replays/products?includeBefore=true&next=120&tr=tr1 ", requests.single())
        // createdAtMilli of 5000 becomes firstCreatedSecond 5, so milliseconds are divided by
        // 1000.
        assertEquals(5L, result.firstCreatedSecond)
        val product = result.list!!.single().products!!.single()
        assertEquals("p1", product.getProductKey())
        // A broadcastProductStatus of ONSALE makes isOnSale true.
        assertEquals(true, product.isOnSale())
    }
}
