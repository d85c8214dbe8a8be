/*
 * Drives the file downloaders against a local NanoHTTPD server that serves a fixed byte array and
 * logs each request's range and token headers. The tests cover resuming a partial file, refetching
 * a file longer than the content, removing a file whose checksum fails, unpacking a secure URI
 * into the secure cache, and sending headers taken from download metadata.
 */
package com.naver.prismplayer.offline.downloader

import android.net.Uri
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.offline.DownloadRequest
import com.naver.exoplayer.cache.ExoCacheFactory
import com.naver.prismplayer.DrmScheme
import com.naver.prismplayer.installFakeConfig
import com.naver.prismplayer.offline.DownloadMeta
import com.naver.prismplayer.security.SecureUriBuilder
import com.naver.prismplayer.security.DataCodec
import fi.iki.elonen.NanoHTTPD
import java.io.File
import java.io.IOException
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class FileDownloaderTest {

    @get:Rule
    val folder = TemporaryFolder()

    /**
     * The served content; every test checks the downloaded file against it byte for byte.
     */
    private val content = ByteArray(20_000) { (it % 251).toByte() }
    private val ranges = mutableListOf<String?>()
    private val tokens = mutableListOf<String?>()
    private lateinit var server: NanoHTTPD
    private val uri get() = Uri.parse("http://127.0.0.1:${server.listeningPort}/file.mp3")

    @Before
    fun setUp() {
        // Port 0 lets the server bind any free port, which uri reads back through listeningPort.
        server = object : NanoHTTPD("127.0.0.1", 0) {
            override fun serve(session: IHTTPSession): Response {
                val range = session.headers["range"]
                ranges += range
                tokens += session.headers["x-token"]
                // A range such as "bytes=5000-" gives a start of 5000, and no range starts at 0; a
                // start at or past 20,000 gets 416 with an empty body.
                val from = range?.removePrefix("bytes=")?.substringBefore('-')?.toInt() ?: 0
                if (from >= content.size) {
                    return newFixedLengthResponse(Response.Status.RANGE_NOT_SATISFIABLE, "text/plain", "")
                }
                // The body is the tail from the start, e.g. 15,000 bytes for bytes=5000-, sent as
                // 206 for ranged requests and 200 otherwise.
                val status = if (range == null) Response.Status.OK else Response.Status.PARTIAL_CONTENT
                return newFixedLengthResponse(status, "audio/mpeg", content.copyOfRange(from, content.size).inputStream(), (content.size - from).toLong())
            }
        }.apply { start(NanoHTTPD.SOCKET_READ_TIMEOUT, false) }
    }

    @After
    fun tearDown() = server.stop()

    /**
     * DataCodec.md5 is applied to a file here, so the bytes are written to a scratch file first.
     */
    private fun md5Of(bytes: ByteArray) = File(folder.root, "expected").apply { writeBytes(bytes) }.let(DataCodec::md5)

    @Test
    fun aPartialFileResumesFromItsLengthAndIsChecked() {
        // 5,000 of the 20,000 bytes already exist, so the single request should ask for
        // bytes=5000- and the first progress report should be past 25%.
        val output = File(folder.root, "a/file.mp3").apply { parentFile!!.mkdirs(); writeBytes(content.copyOf(5000)) }
        val progress = mutableListOf<Float>()

        FileDownloader(uri, output, md5Of(content)).download { _, _, percent -> progress += percent }

        assertArrayEquals(content, output.readBytes())
        assertEquals("bytes=5000-", ranges.single())
        assertEquals(100f, progress.last())
        assertTrue(progress.first() > 25f)
    }

    @Test
    fun aFileLongerThanTheContentIsFetchedAgainFromTheStart() {
        // 30,000 bytes exceed the content: the request for bytes=30000- gets 416, so a second
        // request without a range refetches everything.
        val output = File(folder.root, "file.mp3").apply { writeBytes(ByteArray(30_000)) }

        FileDownloader(uri, output).download(null)

        assertArrayEquals(content, output.readBytes())
        assertEquals(listOf("bytes=30000-", null), ranges)
    }

    @Test
    fun aWrongChecksumDeletesTheFile() {
        val output = File(folder.root, "file.mp3")

        assertTrue(runCatching { FileDownloader(uri, output, md5 = "0".repeat(32)).download(null) }.exceptionOrNull() is IOException)
        assertFalse(output.exists())
    }

    @Test
    fun aSecureDownloadUnpacksItsAddressAndChecksumAndLandsInTheSecureCache() {
        installFakeConfig()
        // The secure URI carries both the server address and the checksum, which the downloader
        // must read back out.
        val secure = SecureUriBuilder.build(uri.toString(), md5Of(content))
        val item = MediaItem.Builder().setMediaId("vod-1").setUri(secure).build()

        SecureHlsDownloader(item, DownloadMeta(secure)).download(null)

        // The file is expected in the secure cache under the media id and the SECURE_VOD scheme,
        // not at a caller-given path.
        val expected = ExoCacheFactory.getSecureCacheFile(RuntimeEnvironment.getApplication(), DrmScheme.SECURE_VOD, "vod-1")
        assertArrayEquals(content, expected.readBytes())
        assertNull(SecureUriBuilder.parse(uri))
    }

    @Test
    fun anAudioCloudDownloadSendsTheRequestHeadersOfItsMetadata() {
        installFakeConfig()
        val output = File(folder.root, "cloud.mp3")
        // The metadata JSON names the output file, the AUDIO_CLOUD type and the headers; the
        // server reads X-Token under its lower-case name.
        val meta = """{"uri": "$uri", "outputFile": "$output", "type": "AUDIO_CLOUD", "requestHeaders": {"X-Token": "t-1"}}"""
        val request = DownloadRequest.Builder("cloud-1", uri).setData(meta.toByteArray()).build()

        DownloaderFactory().createDownloader(request).download(null)

        assertArrayEquals(content, output.readBytes())
        assertEquals(listOf<String?>("t-1"), tokens)
    }
}
