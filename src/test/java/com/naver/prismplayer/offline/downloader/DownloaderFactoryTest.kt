/*
 * Checks that DownloaderFactory chooses its downloader from the JSON meta carried in a
 * DownloadRequest's data. A local NanoHTTPD server always returns the same content and records
 * each request's x-token header. The assertions then look at the output file or the download
 * cache, so the server must be started before any download runs.
 */
package com.naver.prismplayer.offline.downloader

import android.net.Uri
import com.google.android.exoplayer2.offline.DownloadRequest
import com.naver.exoplayer.cache.ExoCacheFactory
import com.naver.prismplayer.installFakeConfig
import fi.iki.elonen.NanoHTTPD
import java.io.File
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DownloaderFactoryTest {

    @get:Rule
    val folder = TemporaryFolder()

    /**
     * 5000 bytes that repeat every 127, so any byte out of place shows in the comparisons.
     */
    private val content = ByteArray(5000) { (it % 127).toByte() }
    private val headers = mutableListOf<String?>()
    private lateinit var server: NanoHTTPD
    private val uri get() = Uri.parse("http://127.0.0.1:${server.listeningPort}/a.mp4")

    @Before
    fun setUp() {
        installFakeConfig()
        server = object : NanoHTTPD("127.0.0.1", 0) {
            override fun serve(session: IHTTPSession): Response {
                // null is recorded when a request carries no x-token header.
                headers += session.headers["x-token"]
                return newFixedLengthResponse(Response.Status.OK, "video/mp4", content.inputStream(), content.size.toLong())
            }
        }.apply { start(NanoHTTPD.SOCKET_READ_TIMEOUT, false) }
    }

    @After
    fun tearDown() = server.stop()

    /**
     * The meta JSON travels as the request's data bytes; a null meta means no data.
     */
    private fun request(id: String, meta: String?) =
        DownloadRequest.Builder(id, uri).setData(meta?.toByteArray()).build()

    @Test
    fun theRequestsTypeChoosesTheDownloader() {
        val output = File(folder.root, "audio.m4a")

        // AUDIO_CLOUD writes the content straight to outputFile.
        DownloaderFactory().createDownloader(
            request("audio", """{"uri":"$uri","type":"AUDIO_CLOUD","outputFile":"${output.path}"}""")
        ).download(null)
        // An NCG downloader is still created, but its download throws IllegalStateException.
        val ncg = DownloaderFactory().createDownloader(request("drm", """{"uri":"$uri","type":"NCG"}"""))

        assertArrayEquals(content, output.readBytes())
        assertTrue(runCatching { ncg.download(null) }.exceptionOrNull() is IllegalStateException)
    }

    @Test
    fun aFileWithoutTypeIsCachedProgressivelyWithTheRequestHeaders() {
        DownloaderFactory().createDownloader(
            request("vod-9", """{"uri":"$uri","requestHeaders":{"x-token":"t1"}}""")
        ).download(null)

        val cache = ExoCacheFactory.getDownloadCache(RuntimeEnvironment.getApplication())
        // The header from requestHeaders is sent on every request the downloader makes.
        assertEquals(listOf("t1"), headers.distinct())
        // The cached span lengths across all keys add up to the full 5000 bytes.
        assertEquals(content.size.toLong(), cache.keys.sumOf { key -> cache.getCachedSpans(key).sumOf { it.length } })
    }
}
