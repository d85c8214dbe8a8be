/*
 * Exercises device meta lookup against a local NanoHTTPD server, and the DVA check against a faked
 * codec list. setUp adds a decoder for video/dolby-vision to ShadowMediaCodecList. It then starts
 * a server that records every requested path in order and answers only two model files, returning
 * 404 for everything else. tearDown stops the server and registers a null provider, so that a
 * provider registered in one test does not carry over into the next.
 */
package com.naver.prismplayer.metadata.device

import android.media.MediaCodecInfo
import android.media.MediaFormat
import com.naver.prismplayer.EventListener
import com.naver.prismplayer.HdrType
import com.naver.prismplayer.MediaDimension
import com.naver.prismplayer.MetaProviderRegistry
import com.naver.prismplayer.ProjectionType
import fi.iki.elonen.NanoHTTPD
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowMediaCodecList

@RunWith(RobolectricTestRunner::class)
class DeviceMetaTest {

    private lateinit var server: NanoHTTPD
    /**
     * Holds the server-side paths in request order, so a test can assert exactly which lookups
     * reached the network.
     */
    private val paths = mutableListOf<String>()
    /**
     * Built from the live port, so it is only valid after setUp has started the server.
     */
    private val base get() = "http://127.0.0.1:${server.listeningPort}/meta"

    @Before
    fun setUp() {
        // The device decodes Dolby Vision, so DVA is supported.
        ShadowMediaCodecList.addCodec(
            MediaCodecInfoBuilder.newBuilder()
                .setName("dv.decoder")
                .setCapabilities(
                    MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createVideoFormat("video/dolby-vision", 3840, 2160))
                        .setColorFormats(intArrayOf(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible))
                        .build()
                )
                .build()
        )
        // Port 0 lets the system choose a free port, which base then reads back.
        server = object : NanoHTTPD("127.0.0.1", 0) {
            override fun serve(session: IHTTPSession): Response {
                paths += session.uri
                return when (session.uri) {
                    "/meta/SM-G991.txt", "/meta/Pixel.txt" -> newFixedLengthResponse("meta of ${session.uri}")
                    else -> newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "")
                }
            }
        }.apply { start(NanoHTTPD.SOCKET_READ_TIMEOUT, false) }
    }

    @After
    fun tearDown() {
        server.stop()
        MetaProviderRegistry.register(null)
    }

    @Test
    fun remoteMetaRetriesSamsungModelsWithoutTheirLastLetter() {
        val remote = RemotePqMetaProvider(base, cacheTtlMillis = 0)

        // SM-G991N.txt is a 404, so the lookup retries with the last letter dropped and finds
        // SM-G991.txt.
        assertEquals("meta of /meta/SM-G991.txt", remote.findMeta("SM-G991N"))
        assertEquals(listOf("/meta/SM-G991N.txt", "/meta/SM-G991.txt"), paths)
        // A model with no match gives null from findMeta.
        assertNull(remote.findMeta("Other1X"))
        assertEquals("meta of /meta/SM-G991.txt", remote.findMetaSingle("SM-G991N").blockingGet())
        // The Single form fails, rather than emitting null, when no meta is found.
        assertTrue(runCatching { remote.findMetaSingle("OtherX").blockingGet() }.isFailure)
    }

    @Test
    fun aRegisteredProviderComesFirstAndTheServerIsTheFallback() {
        val context = RuntimeEnvironment.getApplication()
        // This provider answers only for "Local" and gives null for every other model.
        MetaProviderRegistry.register {
            object : DeviceMetaProvider {
                override fun findMeta(modelName: String) = if (modelName == "Local") "local meta" else null
            }
        }

        // The registered provider answers first, Pixel falls through to the server, and an unknown
        // model resolves to an empty string instead of an error. The recorded paths show that
        // "Local" never reached the server.
        assertEquals("local meta", getMetaSingle(context, "Local", base, 0).blockingGet())
        assertEquals("meta of /meta/Pixel.txt", getMetaSingle(context, "Pixel", base, 0).blockingGet())
        assertEquals("", getMetaSingle(context, "Nothing", base, 0).blockingGet())
        assertEquals(listOf("/meta/Pixel.txt", "/meta/Nothing.txt"), paths)
    }

    @Test
    fun dvaPlaysOnlyDolbyVisionThatIsNotExcludedNorMultiview() {
        val dolby = MediaDimension(hdrType = HdrType.DOLBY_VISION)
        val features = setOf(EventListener.DOLBY_DVA)

        // This holds because of the decoder added in setUp.
        assertTrue(BlacklistDeviceMetaProvider.isDvaSupported())
        assertTrue(EventListener.supportedFeatures().contains(EventListener.DOLBY_DVA))
        // Play needs the DOLBY_DVA feature and the DOLBY_VISION hdr type, must not be marked
        // excluded, and must not use the multiview projection.
        assertTrue(isDvaPlayable(features, dolby))
        assertFalse(isDvaPlayable(emptySet(), dolby))
        assertFalse(isDvaPlayable(features, dolby.copy(isDvaExcluded = true)))
        assertFalse(isDvaPlayable(features, dolby.copy(projectionType = ProjectionType.PROJECTION_MULTIVIEW)))
        assertFalse(isDvaPlayable(features, MediaDimension()))
    }
}
