/*
 * Owns at most one running proxy at a time: start replaces any earlier one and stop shuts it down;
 * each request the proxy resolves opens a fresh upstream data source whose bytes stream into the
 * HTTP response body.
 */
package com.naver.prismplayer.player.proxy

import android.net.Uri
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DataSpec
import fi.iki.elonen.NanoHTTPD
import java.io.IOException
import java.io.InputStream
import java.net.ServerSocket

/**
 * Runs the loopback proxy of one stream: [start] serves the stream's host on [domain] and hands
 * back the proxy's address; requests are fetched upstream through the given data source factory.
 */
class DataCodec(private val domain: String) {
    private var server: NanoHTTPD? = null

    /**
     * The callback runs before start returns, with either the proxy uri and null, or an empty uri
     * and the failure.
     */
    fun start(uri: Uri, upstreamFactory: DataSource.Factory?, callback: (proxyUri: Uri, error: Throwable?) -> Unit) {
        // Stopping first means a restart never leaves the earlier server running.
        stop()
        val proxy = UpstreamProxy(uri, domain, upstreamFactory)
        try {
            // The second argument makes the server's threads daemons, so they do not keep the
            // process alive.
            proxy.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true)
        } catch (e: IOException) {
            callback(Uri.EMPTY, e)
            return
        }
        // Stored only after a successful start, so stop never acts on a server that failed to
        // bind.
        server = proxy
        callback(proxy.proxyUri, null)
    }

    fun stop() {
        server?.stop()
        server = null
    }

    private class UpstreamProxy(contentUri: Uri, domain: String, private val upstreamFactory: DataSource.Factory?) :
        LiveProxyServer(contentUri, domain) {
        override fun resolveResponse(url: Uri, startByte: Long, endByte: Long): Pair<Uri, NanoHTTPD.Response?>? {
            // Without an upstream factory, no response is made here.
            val factory = upstreamFactory ?: return null
            val dataSource = factory.createDataSource()
            // Reads from startByte to the end; the length open returns becomes the response's
            // content length.
            val length = dataSource.open(DataSpec(url, startByte, C.LENGTH_UNSET.toLong()))
            // A request that starts past byte 0 is answered with 206 Partial Content, otherwise
            // with 200.
            val status = if (startByte > 0) NanoHTTPD.Response.Status.PARTIAL_CONTENT else NanoHTTPD.Response.Status.OK
            return url to StreamResponse(status, dataSource, length)
        }
    }

    /** A response whose body is read from an opened data source, which it closes when done. */
    class StreamResponse(status: NanoHTTPD.Response.IStatus, dataSource: DataSource, length: Long) :
        NanoHTTPD.Response(status, null, DataSourceStream(dataSource), length)

    private class DataSourceStream(private val dataSource: DataSource) : InputStream() {
        override fun read(): Int {
            val one = ByteArray(1)
            // Masks to 0..255, as InputStream.read() requires, so a byte 0xff is not mistaken for
            // the end of the stream.
            return if (read(one, 0, 1) == -1) -1 else one[0].toInt() and 0xff
        }

        override fun read(buffer: ByteArray, offset: Int, length: Int): Int {
            val read = dataSource.read(buffer, offset, length)
            // ExoPlayer's end-of-input result becomes -1, the end marker InputStream uses.
            return if (read == C.RESULT_END_OF_INPUT) -1 else read
        }

        /**
         * Closing the response body closes the data source.
         */
        override fun close() = dataSource.close()
    }
}

/** Ports for loopback servers. */
object ProxyPorts {
    /** A port that is free on this machine now. */
    @JvmStatic
    fun defaultPort(): Int = ServerSocket(0).use { it.localPort }
}
