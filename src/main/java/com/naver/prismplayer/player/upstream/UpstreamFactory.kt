/*
 * Both entry points build the same HTTP factory. create adds the stream's headers and cookies and,
 * when the playback cache applies, wraps the result in the preloader's caching factory. Each
 * request then passes through resolve, which runs the interceptor chain and fills in a cookie
 * header, before DefaultDataSource opens it. The headers given here are therefore both the factory
 * defaults and part of what the interceptors see.
 */
package com.naver.prismplayer.player.upstream

import android.content.Context
import android.net.Uri
import com.google.android.exoplayer2.upstream.BandwidthMeter
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.DefaultDataSource
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.upstream.ResolvingDataSource
import com.naver.exoplayer.preloader.PreLoader2
import com.naver.prismplayer.EventListener
import com.naver.prismplayer.MediaStream
import com.naver.prismplayer.player.AccessMode
import com.naver.prismplayer.utils.CacheUtils
import com.naver.prismplayer.net.cookieHeader
import com.naver.prismplayer.player.Interceptor
import com.naver.prismplayer.player.MediaStreamSource
import com.naver.prismplayer.player.PlaybackParams
import com.naver.prismplayer.player.PrismPlayerApi

/**
 * Builds the data sources media is fetched through: HTTP with the installed user agent, the
 * stream's headers and cookies (and the installed cookies of the request's domain), metered by
 * the bandwidth meter, each request passed through the interceptors first.
 */
object UpstreamFactory {
    /**
     * Used when reading the player's user agent throws or gives null.
     */
    private const val DEFAULT_USER_AGENT = "PrismPlayer"

    /** Gives the key a stream's address is known by in the manifest (its address by default). */
    fun interface UrlKeyProvider {
        fun getKey(uri: Uri): String?
    }

    @JvmStatic
    var urlKeyProvider: UrlKeyProvider = UrlKeyProvider { it.toString() }

    @JvmStatic
    @JvmOverloads
    fun create(
        context: Context,
        source: MediaStreamSource,
        playbackParams: PlaybackParams,
        bandwidthMeter: BandwidthMeter?,
        stream: MediaStream,
        cacheKey: String?,
        textTrackName: () -> String?,
        interceptors: List<Interceptor>? = null
    ): DataSource.Factory {
        // Keeps insertion order. A "Cookie" entry from stream.cookies replaces one with exactly
        // that name in stream.headers.
        val headers = LinkedHashMap<String, String>()
        stream.headers?.let { headers.putAll(it) }
        stream.cookies?.let { headers["Cookie"] = it }
        val upstream = createUpstreamFactory(context, bandwidthMeter, headers, interceptors)
        // A source with the playback cache plays through the cache the preloader fills, under its
        // cache key (the content id the preloader tags its entries with).
        val key = playbackParams.cacheKey ?: cacheKey
        val cache = CacheUtils.cache
        // All four conditions must hold. Otherwise, for example with no cache set up or with
        // AccessMode.NONE, media comes straight from the network.
        return if (cache != null && key != null && EventListener.PLAYBACK_CACHE in source.features && playbackParams.accessMode != AccessMode.NONE) {
            PreLoader2.createCachingFactory(cache, upstream, key)
        } else upstream
    }

    @JvmStatic
    @JvmOverloads
    fun createUpstreamFactory(
        context: Context,
        bandwidthMeter: BandwidthMeter?,
        headers: Map<String, String> = emptyMap(),
        interceptors: List<Interceptor>? = null
    ): DataSource.Factory {
        // runCatching turns an exception while reading the player's user agent into the same
        // fallback as a null one.
        val userAgent = runCatching { PrismPlayerApi.player.userAgent }.getOrNull() ?: DEFAULT_USER_AGENT
        val http = DefaultHttpDataSource.Factory()
            .setUserAgent(userAgent)
            .setAllowCrossProtocolRedirects(true)
            .setDefaultRequestProperties(headers)
            .setTransferListener(bandwidthMeter?.transferListener)
        // Each DataSpec is rewritten by resolve just before it is opened. DefaultDataSource sends
        // http and https to the HTTP factory and opens other schemes itself.
        return ResolvingDataSource.Factory(DefaultDataSource.Factory(context, http)) { dataSpec ->
            resolve(dataSpec.withAdditionalHeaders(headers), interceptors.orEmpty())
        }
    }

    /** Runs the request through the interceptors, then adds the installed cookies of its domain. */
    private fun resolve(dataSpec: DataSpec, interceptors: List<Interceptor>): DataSpec {
        // The end of the chain, reached when every interceptor passes the request on; it builds
        // the response from the request as it stands.
        val terminal: (Interceptor.Request) -> Interceptor.Response2 = { Interceptor.Response2(it) }
        // foldRight makes the first interceptor the outermost. For [a, b], a request goes to a,
        // then b, then terminal, and each may change it or answer without calling next.
        val chain = interceptors.foldRight(terminal) { interceptor, next ->
            { request -> interceptor.intercept(request, next) }
        }
        val response = chain(Interceptor.Request(dataSpec.uri, dataSpec.httpRequestHeaders))
        val headers = LinkedHashMap(response.headers)
        // Installed cookies are added only for http(s) addresses, and only when no Cookie header
        // exists in any letter case. A cookie from the stream or an interceptor therefore wins.
        if (response.uri.scheme?.startsWith("http") == true && headers.keys.none { it.equals("Cookie", true) }) {
            cookieHeader(response.uri)?.let { headers["Cookie"] = it }
        }
        // The response's address and headers replace the request's, so an interceptor can redirect
        // a request or drop a header.
        return dataSpec.buildUpon().setUri(response.uri).setHttpRequestHeaders(headers).build()
    }
}
