/*
 * Tests PreLoader and PreLoader2 against a local NanoHTTPD server that serves one three-segment
 * HLS playlist in three forms: plain video, video with a program date-time, and WebVTT subtitle
 * segments. The server records every path requested in served, which the tests read to show what
 * came from the cache rather than the network. The broken flag makes subtitle segments invalid.
 * stop releases the cache and the server after each test.
 */
package com.naver.exoplayer.preloader

import android.net.Uri
import android.os.Looper
import com.google.android.exoplayer2.database.StandaloneDatabaseProvider
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.upstream.cache.Cache
import com.google.android.exoplayer2.upstream.cache.CacheDataSource
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import com.naver.exoplayer.cache.ExoCacheFactory
import com.naver.exoplayer.preloader.DownloadTask.DownloadResult
import com.naver.prismplayer.DefaultEngineFactory
import com.naver.prismplayer.Media
import com.naver.prismplayer.MediaStream
import com.naver.prismplayer.MediaStreamSet
import com.naver.prismplayer.installFakeConfig
import com.naver.prismplayer.player.PrismPlayerApi
import com.naver.prismplayer.player.PrismPlayerApi.PlayerState
import com.naver.prismplayer.utils.CacheUtils
import fi.iki.elonen.NanoHTTPD
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Collections
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class PreLoaderTest {
    @get:Rule
    val tmp = TemporaryFolder()

    /**
     * Synchronized because the server's threads add to the list while the test thread reads and
     * clears it.
     */
    private val served: MutableList<String> = Collections.synchronizedList(mutableListOf())
    /** While set, subtitle segments come back broken. */
    @Volatile
    private var broken = false
    /**
     * Port 0 lets the system pick a free port, which listeningPort reports once the server has
     * started.
     */
    private val server = object : NanoHTTPD("127.0.0.1", 0) {
        override fun serve(session: IHTTPSession): Response {
            served += session.uri
            return when {
                session.uri == "/v/index.m3u8" -> newFixedLengthResponse(Response.Status.OK, "application/vnd.apple.mpegurl", PLAYLIST)
                session.uri == "/d/index.m3u8" -> newFixedLengthResponse(Response.Status.OK, "application/vnd.apple.mpegurl",
                    PLAYLIST.replaceFirst("#EXTINF", "#EXT-X-PROGRAM-DATE-TIME:2024-05-01T10:00:00.000Z\n#EXTINF"))
                // Every segment is 1000 zero bytes with a fixed length.
                session.uri.endsWith(".ts") -> newFixedLengthResponse(Response.Status.OK, "video/mp2t", ByteArray(1000).inputStream(), 1000)
                session.uri == "/t/index.m3u8" -> newFixedLengthResponse(Response.Status.OK, "application/vnd.apple.mpegurl", PLAYLIST.replace(".ts", ".vtt"))
                session.uri.endsWith(".vtt") -> newFixedLengthResponse(Response.Status.OK, "text/vtt",
                    if (broken) "broken" else "WEBVTT\n\n00:00:00.000 --> 00:00:01.000\nhello\n")
                else -> newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "")
            }
        }
    }.apply { start(NanoHTTPD.SOCKET_READ_TIMEOUT, true) }
    /**
     * create() is called by hand because field initializers run before the rule has set up the
     * folder.
     */
    private val cache = SimpleCache(tmp.apply { create() }.newFolder(), LruCacheEvictor(10_000_000), StandaloneDatabaseProvider(RuntimeEnvironment.getApplication()))

    @After
    fun stop() {
        cache.release()
        server.stop()
    }

    private fun source(path: String, durationMs: Long) = DownloadSource(
        "clip", Uri.parse("http://127.0.0.1:${server.listeningPort}$path"), 0, durationMs, cachingFactory(cache)
    )

    private fun cachingFactory(cache: Cache) = CacheDataSource.Factory()
        .setCache(cache)
        .setUpstreamDataSourceFactory(DefaultHttpDataSource.Factory())
        .setCacheKeyFactory(ExoCacheFactory.createCacheKeyFactory("clip"))
        .setCacheWriteDataSinkFactory(ExoCacheFactory.getCacheWriteSinkFactory(cache, 5L * 1024 * 1024))
        .setCacheReadDataSourceFactory(ExoCacheFactory.getCacheReadFactory())

    @Test
    fun preloadCachesThePlaylistAndOnlyTheSegmentsOfTheWindow() {
        // Segments are 2 s each, so a 1000 ms window needs only seg0. The playlist and seg0 are
        // cached, and seg1 is never requested.
        assertEquals(DownloadResult.Success, PreLoader(1).enqueueSource(source("/v/index.m3u8", 1000))!!.get())

        assertEquals(setOf("/v/index.m3u8?cache_content_id=clip", "/v/seg0.ts?cache_content_id=clip"), cache.keys)
        assertFalse("/v/seg1.ts" in served)

        // A playlist with program date-times (wall-clock times) is measured from its own start.
        assertEquals(DownloadResult.Success, PreLoader(1).enqueueSource(source("/d/index.m3u8", 1000))!!.get())
        assertTrue("/d/seg0.ts?cache_content_id=clip" in cache.keys)
    }

    @Test
    fun aPreloadedStreamPlaysFromTheCacheAndACacheErrorDropsItsEntries() {
        installFakeConfig().values["engineFactory"] = DefaultEngineFactory()
        val app = RuntimeEnvironment.getApplication()
        val uri = Uri.parse("http://127.0.0.1:${server.listeningPort}/t/index.m3u8")
        // The preloader's cache is the playback cache.
        val playbackCache = PreLoader2.createCache(app, tmp.newFolder(), 10_000_000, 0)
        val preLoader = PreLoader2(1)
        // Advances the main looper 20 ms at a time while other threads load media, giving up after
        // 30 s. The caller then checks the state the player ended in.
        fun PrismPlayerApi.runUntil(vararg states: PlayerState) {
            val end = System.currentTimeMillis() + 30_000
            while (state !in states && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS)
                Thread.sleep(5)
            }
        }
        fun preload(id: String) {
            preLoader.preload(id, uri, 0, 1000, PreLoader2.createDataSourceFactory(playbackCache, DefaultHttpDataSource.Factory(), id))
            // Polls until the preload has finished, then clears served so that only playback's
            // requests are counted.
            while (preLoader.isPreloading(id)) Thread.sleep(20)
            served.clear()
        }
        // Returns the final state, read before the player is released. If the 30 s limit runs out
        // first, it is whatever state the player was in then.
        fun playToEnd(cacheKey: String): PlayerState = PrismPlayerApi.create().run {
            setMedia(Media(listOf(MediaStreamSet(0, listOf(MediaStream(uri))))))
            runUntil(PlayerState.LOADED)
            // The content's cache key: the id it was preloaded under.
            playbackParams = playbackParams!!.copy(cacheKey = cacheKey)
            play()
            runUntil(PlayerState.FINISHED, PlayerState.ERROR)
            state.also { release() }
        }

        try {
            // What was preloaded (the playlist and its first segment) is not asked for again.
            preload("clip")
            assertEquals(PlayerState.FINISHED, playToEnd("clip"))
            // served was cleared after the preload, so any request made during playback would show
            // up here.
            assertEquals(emptyList<String>(), served.toList())

            // What was preloaded broken fails from the cache: its entries are dropped and the
            // source restarts from the network.
            broken = true
            preload("other")
            broken = false
            assertEquals(PlayerState.FINISHED, playToEnd("other"))
            assertEquals(listOf("/t/index.m3u8", "/t/seg0.vtt"), served.toList())
        } finally {
            playbackCache.release()
            // Resets the shared CacheUtils.cache so that it does not carry into other tests.
            CacheUtils.cache = null
        }
    }

    @Test
    fun preloadOfAMissingStreamReportsFailure() {
        // The server answers 404 for any other path, so the playlist fetch fails and the result is
        // a Failure.
        assertTrue(PreLoader(1).enqueueSource(source("/v/gone.m3u8", 1000))!!.get() is DownloadResult.Failure)
    }

    private companion object {
        /**
         * Three 2-second segments and an end tag: a complete 6 s playlist.
         */
        const val PLAYLIST = "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:2\n" +
            "#EXTINF:2.0,\nseg0.ts\n#EXTINF:2.0,\nseg1.ts\n#EXTINF:2.0,\nseg2.ts\n#EXT-X-ENDLIST\n"
    }
}
