/*
 * Checks the loopback proxy. DataCodec serves a stream's host on a local address and fetches each
 * request through the given upstream factory, so interceptors and cookies apply. LiveProxyServer,
 * given no factory, fetches the rewritten address directly. Origin echoes the path, query and
 * cookie it received, so each response body shows what went upstream.
 */
package com.naver.prismplayer.player.proxy

import android.net.Uri
import com.naver.prismplayer.installFakeConfig
import com.naver.prismplayer.player.Interceptor
import com.naver.prismplayer.player.PrismPlayerApi
import com.naver.prismplayer.player.upstream.UpstreamFactory
import fi.iki.elonen.NanoHTTPD
import org.junit.After
import com.google.android.exoplayer2.upstream.DataSourceUtil
import com.google.android.exoplayer2.upstream.DataSpec
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.net.HttpURLConnection
import java.net.URL

/** The media host, played by a local server: it answers with the path, query and cookie it got. */
private class Origin : NanoHTTPD("127.0.0.1", 0) {
    /**
     * The echo follows an #EXTM3U line, so a body reads like a playlist.
     */
    override fun serve(session: IHTTPSession): Response =
        newFixedLengthResponse(Response.Status.OK, "application/vnd.apple.mpegurl",
            "#EXTM3U\n#${session.uri}?${session.queryParameterString}|${session.headers["cookie"]}")
}

@RunWith(RobolectricTestRunner::class)
class LoopbackProxyTest {

    private val origin = Origin()
    private val codec = DataCodec("127.0.0.1")

    @Before
    fun start() {
        installFakeConfig()
        // Port 0 takes a free port, read later as listeningPort; true runs the server as a daemon.
        origin.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true)
    }

    @After
    fun stop() {
        // The proxy stops before the origin it reads from.
        codec.stop()
        origin.stop()
    }

    /**
     * Opens a plain connection, optionally with a Range header, and returns the body as text.
     */
    private fun get(uri: Uri, range: String? = null) = (URL(uri.toString()).openConnection() as HttpURLConnection).run {
        range?.let { setRequestProperty("Range", it) }
        try { inputStream.bufferedReader().readText() } finally { disconnect() }
    }

    @Test
    fun theProxyServesTheStreamsHostOnLoopbackThroughTheUpstreamFactory() {
        // Cookies are installed per host for upstream requests.
        PrismPlayerApi.player.cookies = mapOf("127.0.0.1" to "sid=7")
        val interceptor = object : Interceptor {
            override fun intercept(request: Interceptor.Request, next: (Interceptor.Request) -> Interceptor.Response2) =
                next(request.copy(uri = request.uri.buildUpon().appendQueryParameter("token", "t1").build()))
        }
        val upstream = UpstreamFactory.createUpstreamFactory(RuntimeEnvironment.getApplication(), null, interceptors = listOf(interceptor))
        var proxyUri = Uri.EMPTY

        // proxyUri is read right after start, so the callback has run by then.
        codec.start(Uri.parse("http://127.0.0.1:${origin.listeningPort}/live/master.m3u8"), upstream) { uri, error ->
            assertEquals(null, error)
            proxyUri = uri
        }

        assertEquals("127.0.0.1", proxyUri.host)
        val body = get(proxyUri.buildUpon().path("/live/chunk.m3u8").encodedQuery("q=1").build())
        // The path and query pass through, the interceptor adds the token, and the installed
        // cookie is sent.
        assertEquals("#EXTM3U\n#/live/chunk.m3u8?q=1&token=t1|sid=7", body)
        // A range asked of the proxy is the range it fetches.
        assertEquals("#/live/chunk.m3u8?q=1&token=t1|sid=7", get(proxyUri.buildUpon().path("/live/chunk.m3u8").encodedQuery("q=1").build(), "bytes=8-"))

        // A stream's own cookie is sent in place of the installed ones.
        val own = UpstreamFactory.createUpstreamFactory(RuntimeEnvironment.getApplication(), null, mapOf("Cookie" to "own=1")).createDataSource()
        own.open(DataSpec(Uri.parse("http://127.0.0.1:${origin.listeningPort}/a.m3u8")))
        assertTrue(String(DataSourceUtil.readToEnd(own)).endsWith("|own=1"))
        own.close()
    }

    @Test
    fun withoutAnUpstreamFactoryTheProxyFetchesTheRewrittenAddressItself() {
        val server = LiveProxyServer(Uri.parse("http://127.0.0.1:${origin.listeningPort}/a.m3u8"))
        server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true)
        try {
            // No cookie reaches the origin, hence null, and there is no token since no interceptor
            // runs.
            assertEquals("#EXTM3U\n#/b.m3u8?x=2|null", get(server.proxyUri.buildUpon().path("/b.m3u8").encodedQuery("x=2").build()))
        } finally {
            server.stop()
        }
    }
}
