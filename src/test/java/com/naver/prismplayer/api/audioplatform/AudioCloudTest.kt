/*
 * Checks loadMedia, which turns an audio manifest fetched from a local server with
 * requestAudioManifest into a Media for an AudioMediaSource. The server answers every request with
 * answer, so each case sets it before calling load. The assertions cover the signed stream URI,
 * the audio track, the DRM protections, the metadata, and the extra APIs for counting, events and
 * play history.
 */
package com.naver.prismplayer.api.audioplatform

import android.net.Uri
import com.naver.prismplayer.AudioAnalyticsParam
import com.naver.prismplayer.AudioMediaSource
import com.naver.prismplayer.DrmScheme
import com.naver.prismplayer.api.requestAudioManifest
import com.naver.prismplayer.installFakeConfig
import com.naver.prismplayer.player.PlayerError
import com.naver.prismplayer.player.quality.AudioTrack
import com.naver.prismplayer.utils.HmacUri
import fi.iki.elonen.NanoHTTPD
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AudioCloudTest {

    private var answer = ""
    private lateinit var server: NanoHTTPD
    private val base get() = Uri.parse("http://localhost:${server.listeningPort}")

    @Before
    fun setUp() {
        installFakeConfig()
        server = object : NanoHTTPD("localhost", 0) {
            override fun serve(session: IHTTPSession): Response = newFixedLengthResponse(Response.Status.OK, "application/json", answer)
        }.apply { start(NanoHTTPD.SOCKET_READ_TIMEOUT, false) }
    }

    @After
    fun tearDown() = server.stop()

    /**
     * The manifest is requested with the source's id and partner key, then built into media with
     * an HmacUri over the same server and an initial position of 5000 ms.
     */
    private fun load(source: AudioMediaSource) =
        requestAudioManifest(source.id!!, base, "key", source.partnerKey).blockingGet().loadMedia(source, HmacUri(base, "key"), 5000)

    @Test
    fun aServedManifestBecomesTheAudioMediaWithItsDrmAndApis() {
        answer = """{"audioInfo":{"url":"https://cdn.example/a.m4a?kbps=64","kbps":128,"codec":" AAC ","objectType":"mp4a.40.2"},
            "ail":{"q":"high","sid":30,"du":180000},"drmInfo":{"drmType":"WIDEVINE","licenseUrl":"https://license.example/wv"}}"""
        val source = AudioMediaSource(
            "A1", "pk", title = "Song", description = "About", coverUrl = "https://img.example/c.jpg",
            playHistoryParams = AudioPlayHistoryParams("A1", "H1"), audioAnalyticsParam = AudioAnalyticsParam("player", "cp")
        )

        val media = load(source)

        val stream = media.mediaStreamSets.single().mediaStreams.single()
        // The stream keeps its own kbps query, and ts and sig are appended after it.
        assertTrue(stream.uri.toString(), stream.uri.toString().matches(Regex("https://cdn.example/a.m4a\\?kbps=64&ts=\\d+&sig=.+")))
        val track = stream.track as AudioTrack
        // kbps 128 becomes a bitrate of 128 000, the ail q gives the display name, the codec text
        // is trimmed and lowercased into audio/aac, and objectType becomes codecs.
        assertEquals(128_000, track.bitrate)
        assertEquals("high", track.displayName)
        assertEquals("audio/aac", track.mimeType)
        assertEquals("mp4a.40.2", track.codecs)
        assertEquals(DrmScheme.WIDEVINE, stream.protections!!.single().drmScheme)
        assertEquals("https://license.example/wv", stream.protections!!.single().licenseUrl)
        // du of 180000 is used as the duration in ms, and the 5000 passed by load becomes the
        // initial position.
        assertEquals(180_000L, media.durationInMsec)
        assertEquals(5000L, media.initialPositionMs)
        // contentId, title and description come from the source, adDataAddress takes the ail sid
        // of 30, and groupId is a fixed value.
        assertEquals(listOf("A1", "Song", "About", 30, "com.naver.audio2"), media.mediaMeta.run { listOf(contentId, title, description, adDataAddress, groupId) })
        assertEquals(Uri.parse("https://img.example/c.jpg"), media.mediaResource.cover)
        val apis = media.mediaApi.extraApis!!
        // With play-history params given, five extra APIs appear in this fixed order.
        assertEquals(
            listOf("AudioMediaApi@PlayCount", "AudioMediaApi@PlayTime", "AudioMediaApi@Event", "AudioMediaApi@PlayHistoryRecord", "AudioMediaApi@PlayHistoryPosition"),
            apis.keys.toList()
        )
        // The count API sits under audioplogapiapp on the base, the event API carries the
        // analytics params, and the play-time API carries the partner key header.
        assertEquals("$base/audioplogapiapp/pc", apis.getValue("AudioMediaApi@PlayCount").uri.toString())
        assertEquals(mapOf("pid" to "player", "cpnc" to "cp"), apis.getValue("AudioMediaApi@Event").params)
        assertEquals("pk", apis.getValue("AudioMediaApi@PlayTime").headers!!["x-audiop-partner-key"])
        // The record API's query has an empty record key plus the history id, and the position API
        // carries the content and history ids as params.
        assertEquals("record=&playHistoryId=H1", apis.getValue("AudioMediaApi@PlayHistoryRecord").uri.query)
        assertEquals(mapOf("contentsId" to "A1", "playHistoryId" to "H1"), apis.getValue("AudioMediaApi@PlayHistoryPosition").params)
    }

    @Test
    fun labelsDrmAndMissingAudioFollowWhatTheManifestGives() {
        // Without an infra log the label is codec and bitrate; an NCG licence keeps its token.
        answer = """{"audioInfo":{"url":"https://cdn.example/a.m4a","codec":"aac"},"drmInfo":{"drmType":"ncg","licenseUrl":"https://l","licenseToken":"t"}}"""
        // With no kbps and no ail, the label reads aac_96k.
        val media = load(AudioMediaSource("A2", "pk", serviceId = 7))
        val stream = media.mediaStreamSets.single().mediaStreams.single()
        assertEquals("aac_96k", stream.track!!.displayName)
        assertEquals(mapOf("token" to "t"), stream.protections!!.single().configuration)
        // Without an ail sid, the source's serviceId 7 becomes adDataAddress, no play-history
        // params leaves three extra APIs, and no cover url leaves cover null.
        assertEquals(7, media.mediaMeta.adDataAddress)
        assertEquals(3, media.mediaApi.extraApis!!.size)
        assertNull(media.mediaResource.cover)

        // An unknown DRM leaves the stream unprotected.
        answer = """{"audioInfo":{"url":"https://cdn.example/a.m4a"},"drmInfo":{"drmType":"other"}}"""
        assertEquals(emptyList<Any>(), load(AudioMediaSource("A3", "pk")).mediaStreamSets.single().mediaStreams.single().protections)

        // A manifest without audioInfo fails with a PlayerError of the SOURCE type.
        answer = """{"ail":{"q":"high"}}"""
        val error = runCatching { load(AudioMediaSource("A4", "pk")) }.exceptionOrNull() as PlayerError
        assertEquals(PlayerError.Source.Type.SOURCE.code, error.errorCode)
    }
}
