/*
 * Exercises the Http helpers against a local NanoHTTPD server that logs each request as one string
 * of method, path, query, x-key header and body. The server answers 404 with a plain-text body on
 * /missing and ok everywhere else. The tests cover headers and form posts, HMAC signing of the
 * URL, how an error status surfaces both from execute and through the Single chain, and how the
 * JSON helpers handle enums and Uri values.
 */
package com.naver.prismplayer.api

import android.net.Uri
import com.naver.prismplayer.live.LiveStatus
import fi.iki.elonen.NanoHTTPD
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HttpTest {

    private lateinit var server: NanoHTTPD
    private val requests = mutableListOf<String>()

    @Before
    fun setUp() {
        server = object : NanoHTTPD("127.0.0.1", 0) {
            override fun serve(session: IHTTPSession): Response {
                val files = HashMap<String, String>()
                if (session.method == Method.POST) session.parseBody(files)
                val query = if (session.method == Method.GET) session.queryParameterString else ""
                // A GET without a query logs null after the question mark, a POST logs an empty
                // query, and the body comes from p or postData.
                requests += "${session.method} ${session.uri}?$query " +
                    "${session.headers["x-key"]} ${session.parms["p"] ?: files["postData"]}"
                return when (session.uri) {
                    "/missing" -> newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "no such")
                    else -> newFixedLengthResponse("ok")
                }
            }
        }.apply { start(NanoHTTPD.SOCKET_READ_TIMEOUT, false) }
    }

    @After
    fun tearDown() = server.stop()

    private val base get() = "http://127.0.0.1:${server.listeningPort}"

    @Test
    fun getSendsHeadersAndPostSendsAFormBody() {
        val got = "$base/a".httpGet(Http.headers(headers = mapOf("x-key" to "k1"))).execute()
        val posted = "$base/b".httpPost(
            Http.headers(contentType = "application/x-www-form-urlencoded"),
            body = Http.formBody("p" to """{"a":"b c"}""")
        ).executeAsSingle().blockingGet()

        assertEquals(HttpResponse("ok", 200), got)
        assertEquals(200, posted.responseCode)
        // The GET shows the x-key header and no body, while the POST's form field p arrives
        // decoded with its space and has no x-key.
        assertEquals("GET /a?null k1 null", requests[0])
        assertEquals("""POST /b? null {"a":"b c"}""", requests[1])
    }

    @Test
    fun anHmacKeySignsTheUrl() {
        Uri.parse("$base/s?q=1").httpGet(hmac = "secret").execute()

        // The query is cut out of the logged line between the question mark and the first space.
        val query = requests.single().substringAfter('?').substringBefore(' ')
        // Signing appends ts and a URL-safe sig after the existing q=1.
        assertTrue(query, query.matches(Regex("q=1&ts=\\d+&sig=[A-Za-z0-9_-]+")))
    }

    @Test
    fun anErrorStatusFailsAndTheMapperHandsOnCodeAndBody() {
        // On 404, execute throws an HttpException that carries the status code.
        try {
            "$base/missing".httpGet().execute()
            fail()
        } catch (e: HttpException) {
            assertEquals(404, e.code)
        }
        val result = "$base/missing".httpGet().executeAsSingle()
            .map { it.responseCode to it.body }
            .onErrorResumeNext(HttpErrorMapper)
            .blockingGet()
        assertEquals(404 to "no such", result)
    }

    /**
     * Both fields are nullable so that an unknown enum name can come back as null.
     */
    data class Sample(val status: LiveStatus?, val uri: Uri?)

    @Test
    fun jsonReadsEnumsByNameIgnoringCaseAndUrisFromStrings() {
        /**
         * The lowercase started is read as STARTED.
         */
        val sample = parseJson("""{"status":"started","uri":"https://h/p"}""", Sample::class.java)

        assertEquals(Sample(LiveStatus.STARTED, Uri.parse("https://h/p")), sample)
        /**
         * An unknown enum name gives null instead of failing, but text that is not JSON does fail.
         */
        assertNull(parseJson<Sample>("""{"status":"unknown"}""").status)
        assertTrue(runCatching { parseJson<Sample>("not json") }.isFailure)
        /**
         * Writing uses the enum's name and the Uri's plain string form.
         */
        assertEquals("""{"status":"ENDED","uri":"https://h/p"}""", toJson(Sample(LiveStatus.ENDED, Uri.parse("https://h/p"))))
    }
}
