/*
 * Tests ad-aware playback, where a preroll plays before the content. One test runs end to end
 * through PrismPlayerApi against a local HTTP server that serves two WAV tones. The other tests
 * call AdAwarePlayer directly, wrapped around a recorded engine whose events the test injects. The
 * end-to-end test drives the main looper until the player reaches LOADED and then FINISHED, and
 * checks the order of requests and of ad events. The recorded-engine tests build the player with
 * adPlayerOn, emit FINISHED or ErrorEvent through the listener kept in the engine's values, and
 * check which URIs the engine was asked to prepare. The last test checks how loudness params map
 * to a normalize mode, a target and metadata.
 */
package com.naver.prismplayer.player

import com.naver.prismplayer.toneWav
import android.net.Uri
import android.os.Looper
import com.naver.prismplayer.DefaultEngineFactory
import com.naver.prismplayer.Fake
import com.naver.prismplayer.Media
import com.naver.prismplayer.MediaInfo
import com.naver.prismplayer.MediaStream
import com.naver.prismplayer.MediaStreamSet
import com.naver.prismplayer.installFakeConfig
import com.naver.prismplayer.player.audio.AudioNormalizeParams.NormalizeMode
import com.naver.prismplayer.player.PrismPlayerApi.PlayerState
import com.naver.prismplayer.videoadvertise.AdDisplayContainer
import com.naver.prismplayer.videoadvertise.AdEvent
import com.naver.prismplayer.videoadvertise.AdEvent.AdEventType
import fi.iki.elonen.NanoHTTPD
import model.PlaybackModel.LoudnessParams
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import videoad.PrerollAdsLoader
import java.io.ByteArrayInputStream
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class AdAwarePlayerTest {


    /**
     * The ad tone is one second and the content two, keyed by the request path that serve looks
     * up.
     */
    private val files = mapOf("/ad.wav" to toneWav(1), "/content.wav" to toneWav(2))
    /**
     * Paths are kept in arrival order, in a copy-on-write list because the server thread appends
     * while the test thread reads.
     */
    private val requested = CopyOnWriteArrayList<String>()

    /**
     * Port 0 lets the system pick a free port, which is read back through listeningPort. A path
     * missing from files makes getValue throw, so only the two tones can be served.
     */
    private val origin = object : NanoHTTPD("127.0.0.1", 0) {
        override fun serve(session: IHTTPSession): Response {
            requested += session.uri
            val body = files.getValue(session.uri)
            return newFixedLengthResponse(Response.Status.OK, "audio/wav", ByteArrayInputStream(body), body.size.toLong())
        }
    }.apply { start(NanoHTTPD.SOCKET_READ_TIMEOUT, true) }

    private val adUrl = "http://127.0.0.1:${origin.listeningPort}/ad.wav"
    private val content = MediaStream(Uri.parse("http://127.0.0.1:${origin.listeningPort}/content.wav"))

    @After
    fun stop() = origin.stop()

    /**
     * Advances the Robolectric main looper in 20 ms steps and sleeps 5 ms of real time so the
     * player and network threads can progress. It stops when condition holds or after 10 s and
     * never fails by itself, so the assertions after it catch a stall.
     */
    private fun runUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS)
            Thread.sleep(5)
        }
    }

    /**
     * Runs main-looper tasks due within the next 50 ms, which is enough for the callbacks the
     * wrapper posts in the recorded-engine tests.
     */
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS)

    @Test
    fun aMediaWithAnAdRequestPlaysItsPrerollThenItsContentOnTheSamePlayer() {
        // The real engine factory makes the player actually fetch and decode both tones.
        installFakeConfig().values["engineFactory"] = DefaultEngineFactory()
        val player = PrismPlayerApi.create()
        player.adsLoader = PrerollAdsLoader()
        player.adDisplayContainer = Fake().of<AdDisplayContainer>()
        val adEvents = mutableListOf<AdEventType>()
        var adShownWhileStarted = false
        player.addPlayerListener(object : PlayerListener {
            override fun onAdEvent(event: AdEvent) {
                adEvents += event.type
                // Captures whether the player exposes an ad at the moment the ad starts; this is
                // asserted true below.
                if (event.type == AdEventType.START) adShownWhileStarted = player.ad != null
            }
        })

        // The mediaAdRequest carries the ad URL, from which the preroll loader makes the ad that
        // plays before the content stream.
        player.setMedia(Media(listOf(MediaStreamSet(0, listOf(content))), mediaAdRequest = MediaInfo(mediaUrl = adUrl)))
        runUntil { player.state == PlayerState.LOADED }
        player.play()
        runUntil { player.state == PlayerState.FINISHED }

        assertEquals(PlayerState.FINISHED, player.state)
        // distinct() drops repeated requests for the same path, so only the order matters: the ad
        // comes before the content.
        assertEquals(listOf("/ad.wav", "/content.wav"), requested.distinct())
        assertEquals(
            listOf(
                AdEventType.LOADED, AdEventType.CONTENT_PAUSE_REQUESTED, AdEventType.START, AdEventType.COMPLETED,
                AdEventType.CONTENT_RESUME_REQUESTED, AdEventType.ALL_ADS_COMPLETED
            ),
            adEvents
        )
        assertTrue(adShownWhileStarted)
        // Once ALL_ADS_COMPLETED has been sent, the player exposes no ad.
        assertEquals(null, player.ad)
        player.release()
    }

    /** An AdAwarePlayer on a recorded engine, its ads from the stand-in loader, prepared for [media]. */
    private fun adPlayerOn(engine: Fake, media: Media, events: MutableList<PlayerEvent2>): AdAwarePlayer {
        // The recorded engine answers every state read with PLAYING.
        engine.values["state"] = PlayerControls.PlayerState.PLAYING
        val player = AdAwarePlayer(engine.of(), media, PrerollAdsLoader(), Fake().of(), null)
        player.eventListener = { events += it }
        var loaded = false
        // Ads must finish loading before prepare. settle runs the posted callback, and the
        // assertion checks that it ran.
        player.initAdsWithCallback { loaded = true }
        settle()
        assertTrue(loaded)
        // prepare goes to the wrapper, which decides whether the engine gets the ad or the
        // content.
        player.prepare(createMultiSelection(media), PlaybackParams(), true)
        settle()
        return player
    }

    /**
     * Calls the listener the player stored in the engine's values under eventListener, as if the
     * engine raised the event. The cast is unchecked because values holds untyped entries.
     */
    @Suppress("UNCHECKED_CAST")
    private fun Fake.emit(event: PlayerEvent2) = (values["eventListener"] as (PlayerEvent2) -> Unit)(event)

    /**
     * Returns the stream URI of each recorded prepare call in order, reading the first argument as
     * a MediaStreamSource.
     */
    private fun Fake.preparedUris() =
        calls.filter { it.first == "prepare" }.map { (it.second[0] as MediaStreamSource).stream?.uri.toString() }

    @Test
    fun onlyTheAdIsPreparedDuringTheBreakAndASeekAskedForThenMovesTheContentAfterIt() {
        val engine = Fake()
        val media = Media(listOf(MediaStreamSet(0, listOf(content))), mediaAdRequest = MediaInfo(mediaUrl = adUrl))
        val player = adPlayerOn(engine, media, mutableListOf())

        // Here isPrepared is true while only the ad has been prepared. The checks below show it
        // turn false once the content is prepared.
        assertTrue(player.isPrepared)
        assertEquals(listOf(adUrl), engine.preparedUris())
        // A seek asked for during the break is held back, so the engine gets no seekTo yet.
        player.seekTo(1_500L)
        assertFalse("seekTo" in engine.names())

        // The ad's end makes the wrapper prepare the content and then pass on the held 1,500 ms
        // seek.
        engine.emit(PlayerEvent2.PlaybackStateEvent(PlayerControls.PlayerState.FINISHED))
        settle()
        assertFalse(player.isPrepared)
        assertEquals(listOf(adUrl, content.uri.toString()), engine.preparedUris())
        assertEquals(listOf<Any?>(1_500L), engine.calls.last { it.first == "seekTo" }.second)

        // The content's end does not finish the player at once: the ads are done first.
        engine.emit(PlayerEvent2.PlaybackStateEvent(PlayerControls.PlayerState.FINISHED))
        // This is checked before settle runs the looper, so FINISHED can only arrive through a
        // posted step.
        assertFalse(player.state == PlayerControls.PlayerState.FINISHED)
        settle()
        assertEquals(PlayerControls.PlayerState.FINISHED, player.state)
    }

    @Test
    fun anAdStreamErrorFallsBackToTheContentWhileAContentErrorReachesTheHost() {
        val engine = Fake()
        val events = mutableListOf<PlayerEvent2>()
        val media = Media(listOf(MediaStreamSet(0, listOf(content))), mediaAdRequest = MediaInfo(mediaUrl = adUrl))
        val player = adPlayerOn(engine, media, events)

        // An error while the ad plays is absorbed: the content is prepared and no ErrorEvent
        // reaches the listener.
        engine.emit(PlayerEvent2.ErrorEvent(IllegalStateException("ad stream")))
        settle()
        assertFalse(player.isPrepared)
        assertEquals(listOf(adUrl, content.uri.toString()), engine.preparedUris())
        assertTrue(events.none { it is PlayerEvent2.ErrorEvent })

        // The same kind of error during the content is forwarded at once, since no settle runs
        // before the count.
        engine.emit(PlayerEvent2.ErrorEvent(IllegalStateException("content stream")))
        assertEquals(1, events.count { it is PlayerEvent2.ErrorEvent })
    }

    @Test
    fun aRequestWhoseAdsFailToLoadPlaysTheContentAtOnce() {
        val engine = Fake()
        // A MediaInfo with no mediaUrl leaves the loader without an ad, so the engine is only
        // asked to prepare the content.
        val media = Media(listOf(MediaStreamSet(0, listOf(content))), mediaAdRequest = MediaInfo())
        val player = adPlayerOn(engine, media, mutableListOf())

        assertFalse(player.isPrepared)
        assertEquals(listOf(content.uri.toString()), engine.preparedUris())
    }

    @Test
    fun anAdsLoudnessGivesStrictNormalisationOnlyWithMetadataThatDecodes() {
        // The first argument is matched without regard to case. Metadata that decodes under the
        // named encoding gives STRICT with the given target, here -20.
        val strict = createLoudnessEffect(LoudnessParams("GAUDIO", "AQID", "base64", -20f))!!
        assertEquals(NormalizeMode.STRICT, strict.normalizeMode)
        assertEquals(-20f, strict.targetLoudness)
        assertArrayEquals(byteArrayOf(1, 2, 3), strict.metadata)
        // Without the base64 encoding the metadata is URL-safe: '_' and '-' decode there only.
        assertArrayEquals(byteArrayOf(-5, -1), createLoudnessEffect(LoudnessParams("gaudio", "-_8", null))!!.metadata)

        // This metadata fails to decode, so the mode falls to CLIENT and the target to -16 instead
        // of staying STRICT.
        val client = createLoudnessEffect(LoudnessParams("gaudio", "not base64!", "base64"))!!
        assertEquals(NormalizeMode.CLIENT, client.normalizeMode)
        assertEquals(-16f, client.targetLoudness)
        assertEquals(NormalizeMode.TRANSPARENT, createLoudnessEffect(LoudnessParams("transparent", "AQID"))!!.normalizeMode)
        // A null first argument gives no effect at all.
        assertNull(createLoudnessEffect(LoudnessParams(null, "AQID")))
    }
}
