/*
 * Runs the audio API helpers against a local NanoHTTPD server and checks both the requests they
 * send and how they read the answers. The server records each request's path, GET query, headers
 * and body into requests, and replies with whatever answer and status the test last set. Each test
 * therefore sets those fields first, makes its calls, and then inspects requests in call order.
 * installFakeConfig runs before the server starts, and Robolectric supplies android.net.Uri.
 */
package com.naver.prismplayer.api

import android.net.Uri
import com.naver.prismplayer.AudioAnalyticsParam
import com.naver.prismplayer.analytics.audio.AudioEventPayload
import com.naver.prismplayer.api.audioplatform.AudioLog
import com.naver.prismplayer.installFakeConfig
import fi.iki.elonen.NanoHTTPD
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AudioApiTest {

    /**
     * query is kept only for GET and body only for a POST or a p parameter, so the two request
     * shapes can be told apart.
     */
    private class Request(val path: String, val query: String?, val headers: Map<String, String>, val body: String?)

    private val requests = mutableListOf<Request>()
    private var answer = """{"audioInfo":{"url":"https://cdn.example/a.m4a","kbps":128}}"""
    private var status = NanoHTTPD.Response.Status.OK
    private lateinit var server: NanoHTTPD
    /**
     * The server binds port 0, so the real port is read back from it on every use.
     */
    private val base get() = "http://127.0.0.1:${server.listeningPort}"

    @Before
    fun setUp() {
        installFakeConfig()
        server = object : NanoHTTPD("127.0.0.1", 0) {
            override fun serve(session: IHTTPSession): Response {
                val files = HashMap<String, String>()
                if (session.method == Method.POST) session.parseBody(files)
                // A parsed POST body lands under postData; otherwise the p parameter is rebuilt as
                // p=value so tests can strip that prefix before reading the JSON.
                val body = files["postData"] ?: session.parms["p"]?.let { "p=$it" }
                val query = if (session.method == Method.GET) session.queryParameterString else null
                requests += Request(session.uri, query, HashMap(session.headers), body)
                return newFixedLengthResponse(status, "application/json", answer)
            }
        }.apply { start(NanoHTTPD.SOCKET_READ_TIMEOUT, false) }
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun manifestRequestsCarryTheirPathQueryPartnerHeadersAndSignature() {
        // The download and drm flags select the download/app/audio/A1/drm path, the hmac key adds
        // ts and sig after kbps, and the caller's partner-ver header replaces the default one.
        val manifest = requestAudioManifest(
            "A1", Uri.parse(base), hmac = "key", partnerKey = "pk", kps = "128", extra = "",
            headers = mapOf("x-audiop-partner-ver" to "custom"), download = true, drm = true
        ).blockingGet()

        val request = requests.single()
        assertEquals(128, manifest.audioInfo?.kbps)
        assertEquals("/audiopdownloadapiapp/download/app/audio/A1/drm", request.path)
        assertTrue(request.query!!, request.query.matches(Regex("kbps=128&ts=\\d+&sig=.+")))
        assertEquals("pk", request.headers["x-audiop-partner-key"])
        assertEquals("custom", request.headers["x-audiop-partner-ver"])
        // headerOf builds a default partner-ver value starting with os-Android, which the custom
        // header overrode above.
        assertTrue(headerOf("pk").getValue("x-audiop-partner-ver").startsWith("os-Android "))
    }

    @Test
    fun historyPositionIsZeroWhenTheRequestFails() {
        answer = """{"contents":[{"isComplete":false,"position":3}]}"""
        // A position of 3 comes back as 3000 ms, and the query carries an empty position key
        // followed by the content and history ids.
        assertEquals(3000L, requestAudioHistoryPositionMs(Uri.parse(base), null, "C1", "H1").blockingGet())
        assertEquals("position=&contentsIds=C1&playHistoryId=H1", requests.single().query)

        // With a 500 reply and no history id, the call still succeeds and yields 0 rather than an
        // error.
        status = NanoHTTPD.Response.Status.INTERNAL_ERROR
        assertEquals(0L, requestAudioHistoryPositionMs(Uri.parse(base), null, "C1", null).blockingGet())
    }

    @Test
    fun playLogsAreSentAsAFormFieldAndEventsAsJson() {
        val log = AudioLog(7, "A1", 1000, 900, 1100, "high", 900, 2, "cdn", "wifi")
        val param = AudioAnalyticsParam("player", "cp")

        sendAudioPlayCount(log, "$base/pc", null, param).blockingGet()
        sendAudioEvent("CP1", "A1", AudioEventPayload("play", 10, 0), "$base/playlog", null).blockingGet()

        // The play count travels as a form field p that holds JSON, so the prefix is removed
        // before parsing.
        val count = JSONObject(requests[0].body!!.removePrefix("p="))
        assertEquals("A1", count.getString("playCnt"))
        assertEquals("player", count.getString("pid"))
        assertTrue(requests[0].headers.getValue("content-type").startsWith("application/x-www-form-urlencoded"))
        assertEquals("/playlog", requests[1].path)
        // The event is sent as a raw JSON body to the path it was given.
        assertEquals("play", JSONObject(requests[1].body!!).getString("event"))
        // toMap exposes the analytics param under the keys pid and cpnc.
        assertEquals(mapOf("pid" to "player", "cpnc" to "cp"), param.toMap())
    }
}
