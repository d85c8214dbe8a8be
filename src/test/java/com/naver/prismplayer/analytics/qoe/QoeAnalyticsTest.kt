/*
 * Runs QoeAnalytics against a local NanoHTTPD server. The server serves a WAV file as media and a
 * QoE policy that sends logs back to itself, and it collects every posted log in logs. The first
 * test plays that media through a real player built from the fake config and checks the single log
 * sent. The second test drives QoeAnalytics directly with a Media carrying its own policy and
 * moves the shadow clock past each timing, then reports an error. stop() resets preferQoeScheme
 * and shuts the server down after each test.
 */
package com.naver.prismplayer.analytics.qoe

import android.net.Uri
import android.os.Looper
import com.naver.prismplayer.DefaultEngineFactory
import com.naver.prismplayer.Media
import com.naver.prismplayer.MediaStream
import com.naver.prismplayer.MediaApi
import com.naver.prismplayer.MediaStreamSet
import com.naver.prismplayer.installFakeConfig
import com.naver.prismplayer.player.PrismPlayerApi
import com.naver.prismplayer.player.PrismPlayerApi.PlayerState
import fi.iki.elonen.NanoHTTPD
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration
import java.io.ByteArrayInputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class QoeAnalyticsTest {

    /** Ten seconds of 16-bit mono PCM at 8 kHz in a WAV file: audio that needs no decoder. */
    private val wav: ByteArray = run {
        // 80000 samples at 8000 per second make ten seconds: a 160000-byte data chunk in a
        // 160044-byte array, with all samples left zero.
        val samples = 80_000
        val buffer = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN)
        buffer.put("RIFF".toByteArray()).putInt(36 + samples * 2).put("WAVE".toByteArray())
        buffer.put("fmt ".toByteArray()).putInt(16).putShort(1).putShort(1).putInt(8000).putInt(16000).putShort(2).putShort(16)
        buffer.put("data".toByteArray()).putInt(samples * 2)
        buffer.array()
    }

    /**
     * Holds the path and body of each post; it is thread-safe because server threads add to it
     * while the test thread reads.
     */
    private val logs = CopyOnWriteArrayList<Pair<String, String>>()

    /** Serves the media, the QoE policy (logs go back to this server) and takes the posted logs. */
    private val server = object : NanoHTTPD("localhost", 0) {
        // /policy returns a policy whose host is this server's port and whose path is /qoe/log.
        // Log posts are recorded, and every other path, such as /tone.wav, gets the WAV bytes with
        // their length.
        override fun serve(session: IHTTPSession): Response = when (session.uri) {
            "/policy" -> newFixedLengthResponse(
                Response.Status.OK, "application/json",
                """{"qoePolicy":{"host":"localhost:$listeningPort/","path":"/qoe/log","timeTable":[3600]}}"""
            )
            "/qoe/log", "/qoe/error" -> {
                // NanoHTTPD puts a raw POST body under postData in the map that parseBody fills.
                val body = HashMap<String, String>().also { session.parseBody(it) }["postData"].orEmpty()
                logs += session.uri to body
                newFixedLengthResponse("ok")
            }
            else -> newFixedLengthResponse(Response.Status.OK, "audio/wav", ByteArrayInputStream(wav), wav.size.toLong())
        }
    }.apply { start(NanoHTTPD.SOCKET_READ_TIMEOUT, true) }

    @After
    fun stop() {
        // preferQoeScheme is shared state; it is cleared so that a later test does not inherit
        // plain HTTP.
        QoeApi.preferQoeScheme = null
        server.stop()
    }

    /**
     * Idles the main looper 20 ms at a time so posted callbacks run, with short real sleeps for
     * server and player threads, for at most 30 s. It does not assert, so callers check
     * afterwards.
     */
    private fun runUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS)
            Thread.sleep(5)
        }
    }

    @Test
    fun aPlayedMediaIsPostedAsAQoeLogToThePolicysAddress() {
        // The fake config supplies a real engine factory and the client values the log reports;
        // clientId later appears as cli.cid.
        installFakeConfig().values.putAll(
            mapOf("engineFactory" to DefaultEngineFactory(), "name" to "host", "userAgent" to "ua", "clientId" to "client")
        )
        // serviceId appears in the log as ti.sid.
        PrismPlayerApi.player.serviceId = 2007
        // The policy names a host with a port, over plain HTTP.
        QoeApi.preferQoeScheme = "http"
        val base = "http://localhost:${server.listeningPort}"
        val player = PrismPlayerApi.create()
        // The policy is taken from this server's /policy; age and stid appear as ui.a and ci.stid.
        player.addAnalyticsListener(QoeAnalytics(player.context, age = 30, stid = "st", overridePolicyApiUri = "$base/policy"))

        player.setMedia(Media(listOf(MediaStreamSet(0, listOf(MediaStream(Uri.parse("$base/tone.wav")))))))
        player.play()
        // Waits until the WAV has played to the end and a log has arrived.
        runUntil { player.state == PlayerState.FINISHED && logs.isNotEmpty() }
        player.release()

        assertEquals(1, logs.size)
        val log = JSONObject(logs[0].second)
        assertEquals("quality", log.getJSONObject("li").getString("t"))
        assertEquals(2007, log.getJSONObject("ti").getInt("sid"))
        assertEquals("vod", log.getJSONObject("ti").getString("st"))
        // Only the length of tid is fixed; its content differs on each run.
        assertEquals(22, log.getJSONObject("ti").getString("tid").length)
        assertEquals("$base/tone.wav", log.getJSONObject("mi").getString("u"))
        assertEquals("client", log.getJSONObject("cli").getString("cid"))
        assertEquals(30, log.getJSONObject("ui").getInt("a"))
        assertEquals("st", log.getJSONObject("ci").getString("stid"))
        assertEquals("FINISHED", log.getJSONObject("ss").getString("s"))
        val events = log.getJSONArray("e")
        assertEquals("start", events.getJSONObject(0).getString("n"))
        assertEquals(true, events.getJSONObject(0).getJSONObject("v").getBoolean("playApi"))
        // The engine's loads reach the listener through the player's wrappers.
        assertEquals(wav.size.toLong(), log.getJSONObject("incrementalSnapshot").getLong("lb"))
    }

    @Test
    fun theMediasPolicyTimesTheLogsAndAFailureGoesToTheErrorAddress() {
        installFakeConfig().values.putAll(mapOf("name" to "host", "userAgent" to "ua"))
        val base = "http://localhost:${server.listeningPort}/qoe"
        // This Policy, carried by the Media, sends quality logs to /qoe/log at 10 and 20 seconds
        // of play and errors to /qoe/error.
        val policy = Policy(
            "tid", 1L,
            Tracking(listOf(StatPolicy("qoe", "quality", listOf(10, 20), "$base/log"), StatPolicy("qoe", "error", url = "$base/error")))
        )
        val media = Media(emptyList<MediaStreamSet>(), mediaApi = MediaApi(stat = MediaApi.ApiItem(Uri.EMPTY, policy)))
        // Used without a player, so the test calls each callback itself.
        val qoe = QoeAnalytics(RuntimeEnvironment.getApplication(), sid = 1)
        // Moves Robolectric's clock and then calls onProgress, as a playing player would.
        fun playFor(ms: Long) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(ms))
            qoe.onProgress()
        }

        qoe.onMediaLoaded(media)
        qoe.onPlayerStateChanged(PlayerState.PLAYING)
        playFor(5_000)
        assertEquals(0, logs.size)
        // 5 s plus 6 s is 11 s of play, past the 10 s timing, so the first log is posted.
        playFor(6_000)
        runUntil { logs.size == 1 }
        // Two stalls less than a second apart are one buffering event, but two rebufferings.
        qoe.onPlayerStateChanged(PlayerState.BUFFERING)
        qoe.onPlayerStateChanged(PlayerState.PLAYING)
        qoe.onPlayerStateChanged(PlayerState.BUFFERING)
        qoe.onPlayerStateChanged(PlayerState.PLAYING)
        // 11 s plus 9 s reaches the 20 s timing, so the second log is posted.
        playFor(9_000)
        runUntil { logs.size == 2 }
        // No timing lies past 20 s, so these 60 s post nothing; the ERROR state sends the third
        // post.
        playFor(60_000)
        qoe.onPlayerStateChanged(PlayerState.ERROR)
        runUntil { logs.size == 3 }

        assertEquals(listOf("/qoe/log", "/qoe/log", "/qoe/error"), logs.map { it.first })
        val (first, second, error) = logs.map { JSONObject(it.second) }
        // The tid given in the Policy is used as it stands.
        assertEquals("tid", first.getJSONObject("ti").getString("tid"))
        assertEquals("start", first.getJSONArray("e").getJSONObject(0).getString("n"))
        assertEquals(1, second.getJSONArray("e").length())
        assertEquals("buffering", second.getJSONArray("e").getJSONObject(0).getString("n"))
        assertEquals(2, second.getJSONObject("incrementalSnapshot").getInt("bc"))
        assertEquals("error", error.getJSONObject("li").getString("t"))
        // bc is back to 0 in the error log; the two rebufferings were counted in the second log
        // only.
        assertEquals(0, error.getJSONObject("incrementalSnapshot").getInt("bc"))
    }
}
