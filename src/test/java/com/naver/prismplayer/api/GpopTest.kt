/*
 * Drives the whole Gpop cycle against a local server. load fetches the options, stores the raw
 * text in the player's preferences under gpop and applies it, so that addPop, bufferingThreshold,
 * isDenyListed and updatePlaybackParams answer from it. setUp clears Gpop.options, points
 * GpopUri.real at the server, fixes the service id at 7 and makes the main-thread scheduler run
 * inline, so blockingGet returns only after the apply step. The server records each query string
 * and sends the options text only on OK.
 */
package com.naver.prismplayer.api

import android.net.Uri
import com.naver.prismplayer.installFakeConfig
import com.naver.prismplayer.player.PlaybackParams
import com.naver.prismplayer.player.PrismPlayerApi
import fi.iki.elonen.NanoHTTPD
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.schedulers.Schedulers
import java.io.IOException
import java.net.SocketTimeoutException
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GpopTest {

    /**
     * The sample gives a pop host with a fallback ssl host, a buffering threshold for service 7
     * and one without an id, two deny entries, per-network playback values and an override for
     * service 7.
     */
    private val options = """{"buildDate":1700000000000,"url":"http://pop7.cdn.example.com","ssl":null,
        "fallback_ssl":"https://spop.cdn.example.com",
        "v1":{"log":{"buffering_threshold":[{"service_id":7,"buffering":3},{"buffering":9}],
                     "android":{"error_log_deny_list":["=java.io.IOException","Timeout"]}},
              "playback":{"wifi":{"max_resolution":1080},"cellular":{"max_resolution":480},
                          "android":{"read_timeout_ms":3000}},
              "playback_override":[{"service_id":7,"service_name":"Shop","initial_resolution":720}],
              "ab_test":{"ull":[]}}}"""

    private val queries = mutableListOf<String?>()
    private var status = NanoHTTPD.Response.Status.OK
    private lateinit var server: NanoHTTPD

    @Before
    fun setUp() {
        installFakeConfig()
        PrismPlayerApi.player.serviceId = 7
        RxAndroidPlugins.setMainThreadSchedulerHandler { Schedulers.trampoline() }
        Gpop.options = null
        server = object : NanoHTTPD("127.0.0.1", 0) {
            override fun serve(session: IHTTPSession): Response {
                queries += session.queryParameterString
                // Any status other than OK answers with an empty body.
                return newFixedLengthResponse(status, "application/json", if (status == Response.Status.OK) options else "")
            }
        }.apply { start(NanoHTTPD.SOCKET_READ_TIMEOUT, false) }
        GpopUri.real = Uri.parse("http://127.0.0.1:${server.listeningPort}/options")
    }

    @After
    fun tearDown() {
        server.stop()
        RxAndroidPlugins.reset()
    }

    @Test
    fun loadingFetchesStoresAndAppliesTheOptions() {
        assertTrue(Gpop.load(true).blockingGet())

        // The first load sends no query because nothing is stored yet.
        assertNull(queries.single())
        assertEquals(options, PrismPlayerApi.player.preferences().getString("gpop"))
        // A host matching the pop's host gets the pop label added in front, an https address takes
        // the fallback ssl host because ssl is null, and any other host is left as it is.
        assertEquals("http://pop7.cdn.example.com/a.m3u8", Gpop.addPop(Uri.parse("http://cdn.example.com/a.m3u8")).toString())
        assertEquals("https://spop.cdn.example.com/a", addPop("https://cdn.example.com/a"))
        assertEquals("http://other.example.com/a", addPop("http://other.example.com/a"))
        // Service 7 has its own threshold of 3, and service 8 falls back to the entry without an
        // id, which is 9.
        assertEquals(3, Gpop.bufferingThreshold(7))
        assertEquals(9, Gpop.bufferingThreshold(8))
        // The =java.io.IOException entry matches IOException but not EOFException, and the plain
        // Timeout entry matches SocketTimeoutException.
        assertTrue(Gpop.isDenyListed(IOException()))
        assertFalse(Gpop.isDenyListed("java.io.EOFException"))
        assertTrue(Gpop.isDenyListed(SocketTimeoutException()))
    }

    @Test
    fun noNewerOptionsKeepsTheStoredOnesAndNothingAtAllFails() {
        Gpop.load(true).blockingGet()
        Gpop.options = null
        status = NanoHTTPD.Response.Status.NO_CONTENT

        // A 204 reply means there are no newer options, so load still succeeds, sends the stored
        // buildDate as its query, and reapplies the stored text, which gives service 7 its
        // threshold of 3 again.
        assertTrue(Gpop.load(true).blockingGet())
        assertEquals("buildDate=1700000000000", queries.last())
        assertEquals(3, Gpop.bufferingThreshold(7))

        // With nothing stored and a 500 reply, load returns false and service 7 gets a threshold
        // of 5.
        PrismPlayerApi.player.preferences().putString("gpop", null)
        Gpop.options = null
        status = NanoHTTPD.Response.Status.INTERNAL_ERROR
        assertFalse(Gpop.load(true).blockingGet())
        assertEquals(5, Gpop.bufferingThreshold(7))
    }

    @Test
    fun playbackParamsTakeTheNetworkSectionThenTheServiceOverride() {
        // apply takes the text directly; the lowercase service name shop still selects the Shop
        // override, which sets the initial resolution to 720.
        Gpop.apply(options, "test")
        val wifi = PlaybackParams()
        val cellular = PlaybackParams()

        Gpop.updatePlaybackParams(wifi, wifi = true, serviceName = "shop")
        // Service 8 has no override, so cellular gets only the cellular max of 480 and keeps an
        // initial resolution of 0.
        Gpop.updatePlaybackParams(cellular, wifi = false, serviceId = 8)

        assertEquals(1080, wifi.maxResolution)
        assertEquals(720, wifi.initialResolution)
        assertEquals(3000, wifi.readTimeoutMs)
        assertEquals(480, cellular.maxResolution)
        assertEquals(0, cellular.initialResolution)
        // Empty text is not applied and returns false.
        assertFalse(Gpop.apply("", "test"))
    }
}
