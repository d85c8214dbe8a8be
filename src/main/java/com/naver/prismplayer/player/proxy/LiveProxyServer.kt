/*
 * Runs a local NanoHTTPD server that answers GET requests for a live stream by rebuilding the
 * content URI from the request path and query. It then either returns a response chosen by a
 * subclass or streams the upstream body through a DefaultHttpDataSource. The request's Range
 * header is parsed into start and end bytes, and both are handed to resolveResponse. proxyUri
 * gives clients the local address to request, and subclasses override findResponse or
 * resolveResponse to intercept individual URLs.
 */
package com.naver.prismplayer.player.proxy

import android.net.Uri
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.naver.prismplayer.utils.Base64Utils
import fi.iki.elonen.NanoHTTPD as ProxyHttpServer
import fi.iki.elonen.NanoHTTPD.IHTTPSession as HttpSession
import fi.iki.elonen.NanoHTTPD.Method
import fi.iki.elonen.NanoHTTPD.Response

internal open class LiveProxyServer(
    val contentUri: Uri,
    domain: String = "127.0.0.1",
    port: Int = ProxyPorts.defaultPort()
) : ProxyHttpServer(domain, port) {

    val proxyUri: Uri = contentUri.buildUpon()
        .scheme("http")
        .encodedAuthority("$domain:$port")
        .build()

    private val httpFactory = DefaultHttpDataSource.Factory().apply {
        setUserAgent("Secure-Live")
    }

    /**
     * The default finds nothing, so every request falls through to the upstream fetch in serve.
     */
    protected open fun findResponse(url: Uri): Pair<Uri, Response?>? = null

    protected open fun resolveResponse(
        url: Uri,
        startByte: Long,
        endByte: Long
    ): Pair<Uri, Response?>? = findResponse(url)

    override fun serve(session: HttpSession): Response {
        val path = session.uri
        val query = session.queryParameterString
        // Only GET is proxied; every other method gets NanoHTTPD's own handling.
        if (session.method != Method.GET) {
            return super.serve(session)
        }

        val contentUri = Base64Utils.rewriteUri(this.contentUri) {
            encodedPath(path)
            if (!query.isNullOrEmpty()) {
                encodedQuery(query)
            }
        }

        // NanoHTTPD hands header names in lower case.
        val range = session.headers["range"]
            ?.trim()
            ?.let { range ->
                if (range.startsWith("bytes=")) {
                    // For "bytes=100-" the split gives "100" and "", so the pair is (100, null),
                    // while "bytes=-500" gives (null, 500).
                    range.substring(6)
                        .split('-')
                        .let {
                            val first = it[0].toLongOrNull()
                            val second = it.getOrNull(1)?.toLongOrNull()
                            first to second
                        }
                } else {
                    null
                }
            }

        // A missing or unparsable bound widens to the whole resource, from 0 up to Long.MAX_VALUE.
        val startByte = range?.first ?: 0
        val endByte = range?.second ?: Long.MAX_VALUE

        // With no subclass match the rebuilt URI is fetched upstream, and a pair with a null
        // response fetches the URI the subclass supplied instead.
        val (stringUri, response) = resolveResponse(contentUri, startByte, endByte) ?: (contentUri to null)
        if (response != null) {
            return response
        }

        val dataSource = httpFactory.createDataSource()
        // TODO Support endByte
        val length = dataSource.open(
            DataSpec(stringUri, 0L, C.LENGTH_UNSET.toLong(), null, 0)
        ).let { openedLength ->
            when {
                // Chunked replies have no known length, so the stream length is left unset.
                dataSource.responseHeaders["Transfer-Encoding"]?.contains("chunked") == true -> {
                    C.LENGTH_UNSET.toLong()
                }
                else -> {
                    dataSource.responseHeaders["Content-Length"]?.get(0)
                        ?.toLong()
                        ?: openedLength
                }
            }
        }
        val result = DataCodec.StreamResponse(Response.Status.OK, dataSource, length)
        dataSource.responseHeaders.forEach {
            val key = it.key
            val value = it.value
            // Only the first value of each upstream header is copied, and entries with a null key
            // are skipped.
            if (key != null && value.size >= 1) {
                result.addHeader(key, value[0])
            }
        }
        return result
    }

    /**
     * requestStatus가 nanohttp의 응답코드에 있는 경우
     */
    protected fun createStatusResponse(requestStatus: Int): Response {
        // Maps a numeric code onto NanoHTTPD's Status table, so a code missing from it, such as
        // 999, becomes NOT_FOUND, and the body is that status's description as text/plain.
        val status = Response.Status.values()
            .firstOrNull { it.requestStatus == requestStatus }
            ?: Response.Status.NOT_FOUND
        return ProxyHttpServer.newFixedLengthResponse(status, "text/plain", status.description)
    }

}
