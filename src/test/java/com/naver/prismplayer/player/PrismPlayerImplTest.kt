/*
 * Runs whole playback sessions of players from PrismPlayerApi.create() against a local HTTP server
 * that serves generated tone WAV files, checking state sequences, durations, seeks, track choice,
 * casting, retries, live time shift and throttling. Each test first installs a config whose engine
 * factory is a DefaultEngineFactory, then creates its player. It waits with runUntil, which moves
 * Robolectric's main looper while the real server and loader threads keep working. The server
 * records every requested path in requested and fails the next failures requests, and both fields
 * are shared by every test in the instance. Every test releases its player at the end.
 */
package com.naver.prismplayer.player

import com.naver.prismplayer.toneWav
import android.net.Uri
import android.os.Looper
import com.naver.prismplayer.CaptionInfo
import com.naver.prismplayer.Clip
import com.naver.prismplayer.DefaultEngineFactory
import com.naver.prismplayer.LiveMediaSource
import com.naver.prismplayer.Media
import com.naver.prismplayer.MediaInfo2
import com.naver.prismplayer.PlayerBuilder
import com.naver.prismplayer.UrlMediaSource
import com.naver.prismplayer.MediaStream
import com.naver.prismplayer.MediaSourceWrapper
import com.naver.prismplayer.MediaStreamSet
import com.naver.prismplayer.MultiTrack
import com.naver.prismplayer.PlayerFeature
import com.naver.prismplayer.installFakeConfig
import com.naver.prismplayer.test.LowLatencyAbTest
import com.naver.prismplayer.transform
import com.naver.prismplayer.player.cast.CastManager
import com.naver.prismplayer.player.exocompat.TrafficControllers
import com.naver.prismplayer.player.cast.LivingRoomProvider
import com.naver.prismplayer.player.PrismPlayerApi.PlayerState
import com.naver.prismplayer.player.quality.AudioTrack
import com.naver.prismplayer.player.quality.LegacyVideoTrack
import com.naver.prismplayer.player.quality.VideoTrack2
import fi.iki.elonen.NanoHTTPD
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowSystemClock
import java.io.ByteArrayInputStream
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class PrismPlayerImplTest {

    /**
     * Sixty seconds of tone, served for every path other than /long.wav, so tests that must reach
     * FINISHED on it seek near 59_000 ms first.
     */
    private val wav: ByteArray = toneWav(60)

    /** Ten minutes: Robolectric's audio output may play a minute through before a busy test looks. */
    private val longWav: ByteArray by lazy { toneWav(600) }

    /** Requests the server answers with an error before it serves the file again. */
    @Volatile
    private var failures = 0

    /**
     * Paths of all requests in arrival order; synchronized because the server's threads add to it
     * while the test thread reads it.
     */
    private val requested = java.util.Collections.synchronizedList(mutableListOf<String>())

    /**
     * Port 0 binds an ephemeral loopback port, read back through listeningPort. The server runs on
     * daemon threads, so it does not keep the test JVM alive.
     */
    private val origin = object : NanoHTTPD("127.0.0.1", 0) {
        // requested.add always returns true, so every path is recorded before the failure count is
        // checked. The post-decrement lowers failures on every request: with failures = 5 the
        // first five requests get 500 and later ones get the file while the counter runs below
        // zero.
        override fun serve(session: IHTTPSession): Response =
            if (requested.add(session.uri) && failures-- > 0) newFixedLengthResponse(Response.Status.INTERNAL_ERROR, "text/plain", "down")
            else (if (session.uri == "/long.wav") longWav else wav).let {
                // A fixed-length response carrying the file's byte count as its length.
                newFixedLengthResponse(Response.Status.OK, "audio/wav", ByteArrayInputStream(it), it.size.toLong())
            }
    }.apply { start(NanoHTTPD.SOCKET_READ_TIMEOUT, true) }

    @After
    fun stop() = origin.stop()

    /**
     * Polls condition for up to 30 s of wall time. Each round moves the main looper's clock 20 ms
     * and sleeps 5 ms so server and loader threads make progress. It returns quietly on timeout,
     * leaving the assertion that follows to report the failure.
     */
    private fun runUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS)
            Thread.sleep(5)
        }
    }

    /**
     * One ten-minute media goes through load, play, speed, pause, seek and end. LOADING then
     * LOADED are the only states before play, a volume of 1.5 is held at 1, speed 2f is reported
     * to the listener as 200, and a seek to 599_000 leaves one second of audio so the next play
     * reaches FINISHED.
     */
    @Test
    fun aMediaIsLoadedPlayedPausedSeekedWithSpeedAndVolume() {
        // The installed config's engine factory (the default one) gives the player.
        installFakeConfig().values["engineFactory"] = DefaultEngineFactory()
        val player = PrismPlayerApi.create()
        val states = mutableListOf<PlayerState>()
        val speeds = mutableListOf<Int>()
        val seeks = mutableListOf<Long>()
        var durationWhenPlaying = 0L
        player.addPlayerListener(object : PlayerListener {
            override fun onStateChanged(state: PlayerState) {
                states += state
                // The duration is read at the moment of PLAYING; for the ten-minute tone it is
                // 600_000 ms.
                if (state == PlayerState.PLAYING) durationWhenPlaying = player.duration
            }

            override fun onPlaybackSpeedChanged(speed: Int) {
                speeds += speed
            }

            override fun onSeekFinished(position: Long, isSuccess: Boolean) {
                seeks += position
            }
        })
        val stream = MediaStream(Uri.parse("http://127.0.0.1:${origin.listeningPort}/long.wav"))

        player.setMedia(Media(listOf(MediaStreamSet(0, listOf(stream)))))
        runUntil { player.state == PlayerState.LOADED }
        assertEquals(listOf(PlayerState.LOADING, PlayerState.LOADED), states)

        player.volume = 1.5f
        assertEquals(1f, player.volume)
        player.play()
        // Robolectric's audio output takes the samples faster than its clock runs: the history, not
        // the current state, shows that playing began.
        runUntil { PlayerState.PLAYING in states }
        assertTrue(states.containsAll(listOf(PlayerState.INITIAL_BUFFERING, PlayerState.PLAYING)))
        assertEquals(600_000L, durationWhenPlaying)

        player.playbackSpeed = 2f
        assertEquals(2f, player.playbackSpeed)
        assertEquals(listOf(200), speeds)

        player.pause()
        runUntil { player.state == PlayerState.PAUSED }
        assertEquals(PlayerState.PAUSED, player.state)
        assertTrue(player.isPaused)

        // The seek must be accepted (true), and its finish must be reported at exactly the
        // position asked for.
        assertTrue(player.seekTo(599_000L))
        runUntil { seeks.isNotEmpty() }
        assertEquals(listOf(599_000L), seeks)
        assertTrue(player.currentPosition >= 599_000L)

        player.play()
        runUntil { player.state == PlayerState.FINISHED }
        assertEquals(PlayerState.FINISHED, player.state)

        // stop takes the player to IDLE at once, with no waiting.
        player.stop()
        assertEquals(PlayerState.IDLE, player.state)
        player.release()
    }

    /**
     * A Clip(5_000, 15_000) on the sixty-second tone gives a duration of 15_000 - 5_000 = 10_000.
     * Only the duration at the first PLAYING is kept.
     */
    @Test
    fun aClipIsPlayedFromItsStartToItsEndOnTheClippingPlayer() {
        installFakeConfig().values["engineFactory"] = DefaultEngineFactory()
        val player = PrismPlayerApi.create()
        var durationWhenPlaying = 0L
        player.addPlayerListener(object : PlayerListener {
            override fun onStateChanged(state: PlayerState) {
                if (state == PlayerState.PLAYING && durationWhenPlaying == 0L) durationWhenPlaying = player.duration
            }
        })
        val stream = MediaStream(Uri.parse("http://127.0.0.1:${origin.listeningPort}/tone.wav"))

        player.setMedia(Media(listOf(MediaStreamSet(0, listOf(stream))), clip = Clip(5_000L, 15_000L)))
        player.play()
        // The duration is the clip's. (Robolectric's audio output may run past the clip's end
        // before its check looks, to the media's end.)
        runUntil { player.state == PlayerState.FINISHED }
        assertEquals(10_000L, durationWhenPlaying)
        assertEquals(PlayerState.FINISHED, player.state)
        player.release()
    }

    /**
     * A device from LivingRoomProvider takes over mid-stream. Its remote-control factory makes
     * local PrismExoPlayer engines on the main looper and records each in receivers, so the test
     * can find the one given this player's stream and check that the position is handed over in
     * both directions.
     */
    @Test
    fun aConnectedCastDeviceTakesOverThePlaybackThroughTheBridge() {
        installFakeConfig().values["engineFactory"] = DefaultEngineFactory()
        val player = PrismPlayerApi.create()
        val provider = LivingRoomProvider()
        CastManager.addProviders(provider)
        CastManager.start()
        val device = provider.getDevices().values.single()
        // Another engine on this machine stands in for the receiver's player.
        val receivers = mutableListOf<PlayerControls>()
        device.setRemoteControl(object : PlayerControls.PlayerFactory {
            override fun create(source: MediaStreamSource?) = create()
            override fun create(): PlayerControls =
                PrismExoPlayer(RuntimeEnvironment.getApplication(), looper = Looper.getMainLooper()).also { receivers += it }
        })
        val stream = MediaStream(Uri.parse("http://127.0.0.1:${origin.listeningPort}/long.wav"))
        player.setMedia(Media(listOf(MediaStreamSet(0, listOf(stream)))))
        player.play()
        runUntil { player.state == PlayerState.PLAYING }

        // The receiver is given the stream and goes on playing it from where the player was; the
        // player follows its states.
        player.seekTo(300_000L)
        runUntil { player.currentPosition >= 300_000L }
        try {
            // selectDevice sets the player's castDevice right away; the receiver reaches PLAYING
            // only later.
            CastManager.selectDevice(device)
            assertEquals(device, player.castDevice)
            // The last receiver the device made for this player's stream, the one that plays it.
            runUntil { receivers.lastOrNull { it.source?.stream == stream }?.state == PlayerControls.PlayerState.PLAYING }
            val receiver = receivers.last { it.source?.stream == stream }
            assertTrue(receiver.source!!.startPosition >= 300_000L)

            // A receiver that disappears hands the playback back, at its position.
            receiver.seekTo(400_000L)
            runUntil { receiver.currentPosition >= 400_000L }
            // Removing the device clears castDevice at once, and local playback resumes from the
            // receiver's 400_000 or later.
            provider.removeDevice(device)
            assertEquals(null, player.castDevice)
            runUntil { player.state == PlayerState.PLAYING }
            assertTrue(player.currentPosition >= 400_000L)
            // One second before the end, so the local player reaches FINISHED.
            player.seekTo(599_000L)
            runUntil { player.state == PlayerState.FINISHED }
            assertEquals(PlayerState.FINISHED, player.state)
        } finally {
            // CastManager is reached statically, so it is stopped in finally even when an
            // assertion fails.
            CastManager.stop()
            player.release()
        }
    }

    /**
     * A LiveMediaSource with isLive = false is loaded by the default loader, and transform
     * rewrites the loaded Media. The stream's uri stays the given address, the extras gain viewer
     * = replay, and the player reports isLive as false.
     */
    @Test
    fun aStreamAddressIsLoadedThroughTheDefaultLoaderAndItsTransform() {
        installFakeConfig().values["engineFactory"] = DefaultEngineFactory()
        val player = PrismPlayerApi.create()
        val url = "http://127.0.0.1:${origin.listeningPort}/tone.wav"
        // A broadcast's replay address, with the caller's own extras added to the loaded media.
        val source = LiveMediaSource("1001", url, isLive = false).transform { media ->
            media.toBuilder().setExtras(mapOf("viewer" to "replay")).build()
        }

        player.setSource(source)
        runUntil { player.state == PlayerState.LOADED }
        val media = player.media!!
        assertEquals(Uri.parse(url), media.mediaStreamSets.single().streams.single().uri)
        assertEquals("replay", media.extras["viewer"])
        assertEquals(false, player.isLive)
        // Near its end, so that Robolectric's audio output finishes it soon.
        player.seekTo(59_000L)
        player.play()
        runUntil { player.state == PlayerState.FINISHED }
        assertEquals(PlayerState.FINISHED, player.state)
        player.release()
    }

    @Test
    fun aFailedStreamIsRetriedByTheCallersPolicyOrEndsInError() {
        installFakeConfig().values["engineFactory"] = DefaultEngineFactory()
        val stream = MediaStream(Uri.parse("http://127.0.0.1:${origin.listeningPort}/tone.wav"))
        val errors = mutableListOf<PlayerError>()
        val listener = object : PlayerListener {
            override fun onError(e: PlayerError) {
                errors += e
            }
        }

        // With the caller's retry policy the player restores the source and plays on.
        failures = 5
        val player = PrismPlayerApi.create()
        player.addPlayerListener(listener)
        player.addRetryPolicy(QueuedErrorPolicy(RetryPolicy.retryWith(0L)))
        player.setMedia(Media(listOf(MediaStreamSet(0, listOf(stream)))))
        player.play()
        // Waiting on either state lets an ERROR end the wait early rather than after 30 s.
        runUntil { player.state == PlayerState.PLAYING || player.state == PlayerState.ERROR }
        assertEquals(PlayerState.PLAYING, player.state)
        // Near the end, so a slow machine's audio output plays it out in time.
        player.seekTo(59_000L)
        runUntil { player.state == PlayerState.FINISHED || player.state == PlayerState.ERROR }
        assertEquals(PlayerState.FINISHED, player.state)
        assertTrue(errors.isEmpty())
        player.release()

        // Without one the error ends the playback and reaches the listeners.
        failures = 100
        val failing = PrismPlayerApi.create()
        failing.addPlayerListener(listener)
        failing.setMedia(Media(listOf(MediaStreamSet(0, listOf(stream)))))
        failing.play()
        runUntil { failing.state == PlayerState.ERROR }
        assertEquals(PlayerState.ERROR, failing.state)
        assertEquals(listOf(failing.playerError), errors)
        failing.release()
    }

    /**
     * Three heights and three audio bitrates share one stream set. With nothing asking otherwise
     * the player picks v720 and a128000. Assigning videoTrack changes it at once and calls
     * onVideoTrackChanged exactly once.
     */
    @Test
    fun theLoadedMediaStartsOnItsBaseTracksAndAnotherCanBeChosen() {
        installFakeConfig().values["engineFactory"] = DefaultEngineFactory()
        val player = PrismPlayerApi.create()
        val changed = mutableListOf<String>()
        player.addPlayerListener(object : PlayerListener {
            override fun onVideoTrackChanged(videoTrack: VideoTrack2) {
                changed += videoTrack.id
            }
        })
        // Each stream carries its own track: a LegacyVideoTrack with a height, or an AudioTrack
        // with a bitrate in bits per second.
        val streams = listOf(360, 720, 1080).map { MediaStream(Uri.parse("http://127.0.0.1/$it.m3u8"), LegacyVideoTrack("v$it", it)) } +
            listOf(64_000, 128_000, 192_000).map { MediaStream(Uri.parse("http://127.0.0.1/a$it.m3u8"), AudioTrack("a$it", it)) }

        player.setMedia(Media(listOf(MediaStreamSet(0, streams))))
        runUntil { player.state == PlayerState.LOADED }
        // 720p when nothing asks for another height, and the audio track nearest 128 kbps.
        assertEquals(listOf("v360", "v720", "v1080"), player.videoTrackGroups.single().tracks.map { it.id })
        assertEquals("v720", player.videoTrack?.id)
        assertEquals("a128000", player.audioTrack?.id)

        player.videoTrack = player.videoTrackGroups.single().tracks.last()
        assertEquals("v1080", player.videoTrack?.id)
        assertEquals(listOf("v1080"), changed)
        player.release()
    }

    /**
     * The media block given to prepare sets defaultResolution 1080 and abr true. abr wins, so the
     * track of height 0 (v0) is chosen, not v1080. The block runs exactly once, with params equal
     * to the player's playbackParams.
     */
    @Test
    fun aMediaBlockThatTurnsOnAbrStartsOnTheAdaptiveTrackOfAMultiTrackMedia() {
        installFakeConfig().values["engineFactory"] = DefaultEngineFactory()
        val player = PrismPlayerApi.create()
        val seen = mutableListOf<PlaybackParams>()
        val streams = listOf(0, 720, 1080).map { MediaStream(Uri.parse("http://127.0.0.1/$it.m3u8"), LegacyVideoTrack("v$it", it)) }
        // A CaptionInfo holding a MultiTrack marks this media as multi-track, so every video track
        // reports isMultiTrack.
        val media = Media(listOf(MediaStreamSet(0, streams)), multiTrackSet = CaptionInfo(tracks = listOf(MultiTrack("angle1", isDefault = true))))

        // The block runs on a new player too, and abr wins over the default height it sets.
        player.prepare(MediaSourceWrapper(media)) { builder ->
            builder.setMediaBlock { _, params ->
                params.defaultResolution = 1080
                params.abr = true
                seen += params
            }
        }
        runUntil { player.state == PlayerState.LOADED }
        assertEquals(listOf(player.playbackParams), seen)
        assertEquals("v0", player.videoTrack?.id)
        // The tracks of a multi-track media are angles, each a quality of its own.
        assertTrue(player.videoTrackGroups.single().tracks.all { it.isMultiTrack })
        assertEquals(listOf("v0", "v720", "v1080"), player.videoTrackGroups.single().tracks.map { it.uniqueKey })
        player.release()
    }

    /**
     * A time-shift-allowed live stream, paused for 30 s of Robolectric clock, is at least 30_000
     * ms behind. Switching liveLatencyMode to LOW_LATENCY brings timeShift back to 0.
     */
    @Test
    fun aLiveMediaFallsBehindItsEdgeWhilePausedUntilTheLowLatencyModeEndsTheTimeShift() {
        installFakeConfig().values["engineFactory"] = DefaultEngineFactory()
        val player = PrismPlayerApi.create()
        val stream = MediaStream(Uri.parse("http://127.0.0.1:${origin.listeningPort}/tone.wav"), isLive = true)
        val media = Media(listOf(MediaStreamSet(0, listOf(stream))), isLive = true, mediaMeta = MediaInfo2(timeShiftAllowed = true))

        player.setMedia(media)
        player.play()
        runUntil { player.state == PlayerState.PLAYING }
        assertEquals(0L, player.timeShift)
        player.pause()
        runUntil { player.state == PlayerState.PAUSED }
        // The broadcast goes on for half a minute while the playback stands.
        ShadowSystemClock.advanceBy(30, TimeUnit.SECONDS)
        assertTrue(player.timeShift >= 30_000L)

        // The engine reports the new mode to the live player, which stops the time shift.
        player.liveLatencyMode = LiveLatencyMode.LOW_LATENCY
        runUntil { player.timeShift == 0L }
        assertEquals(0L, player.timeShift)
        player.release()
    }

    /**
     * Choosing v360 on a live media must fetch /live360.wav. The request log shows this, because
     * the player's state alone would not show the switch.
     */
    @Test
    fun aQualityChosenOnALiveIsFetched() {
        installFakeConfig().values["engineFactory"] = DefaultEngineFactory()
        val player = PrismPlayerApi.create()
        val streams = listOf(360, 720).map {
            MediaStream(Uri.parse("http://127.0.0.1:${origin.listeningPort}/live$it.wav"), LegacyVideoTrack("v$it", it), isLive = true)
        }

        player.setMedia(Media(listOf(MediaStreamSet(0, streams)), isLive = true))
        player.play()
        runUntil { player.state == PlayerState.PLAYING }
        assertEquals("v720", player.videoTrack?.id)
        player.videoTrack = player.videoTrackGroups.single().tracks.first()
        runUntil { "/live360.wav" in requested }
        assertTrue("/live360.wav" in requested)
        player.release()
    }

    /**
     * With PlayerFeature.OEM the duration is 7_000, the value given to ShadowMediaPlayer, and not
     * the sixty seconds of the file. This shows the platform MediaPlayer plays the media.
     */
    @Test
    fun aMediaThatAsksForThePlatformPlayerPlaysOnIt() {
        installFakeConfig().values["engineFactory"] = DefaultEngineFactory()
        // The platform decoder's stand-in takes any source as 7 s long.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(7_000, 50) }
        val player = PrismPlayerApi.create()
        val stream = MediaStream(Uri.parse("http://127.0.0.1:${origin.listeningPort}/tone.wav"))

        player.setMedia(Media(listOf(MediaStreamSet(0, listOf(stream))), features = setOf(PlayerFeature.OEM)))
        player.play()
        runUntil { player.state == PlayerState.PLAYING }
        assertEquals(7_000L, player.duration)
        player.release()
    }

    /**
     * The traffic config puts service 7 in group 3. Its live media then gains
     * BANDWIDTH_THROTTLING, and the media block's bandwidthLimit of 300_000 becomes the target
     * bitrate of the process-wide meter.
     */
    @Test
    fun theTrafficTestsGroupAPlaysItsLiveMediaWithTheBandwidthThrottled() {
        installFakeConfig().values["engineFactory"] = DefaultEngineFactory()
        PrismPlayerApi.player.serviceId = 7
        LowLatencyAbTest.applyJsonConfig("""{"traffic": [{"service_id": 7, "group": [{"group_id": 3}]}]}""", 3)
        val player = PrismPlayerApi.create()
        val stream = MediaStream(Uri.parse("http://127.0.0.1:${origin.listeningPort}/tone.wav"), isLive = true)
        val meter = TrafficControllers.getInstance(null)

        player.prepare(MediaSourceWrapper(Media(listOf(MediaStreamSet(0, listOf(stream))), isLive = true))) { builder ->
            builder.setMediaBlock { _, params -> params.bandwidthLimit = 300_000 }
        }
        runUntil { player.state == PlayerState.LOADED }
        assertTrue(PlayerFeature.BANDWIDTH_THROTTLING in player.media!!.features)
        player.play()
        runUntil { meter.getTargetBitrate() == 300_000L }
        assertEquals(300_000L, meter.getTargetBitrate())
        // The traffic config is emptied before the next player is created.
        LowLatencyAbTest.applyJsonConfig("""{"traffic": []}""", 3)
        player.release()

        // The meter is the process's: a plain player started later is not held to that target.
        val plain = PrismPlayerApi.create()
        plain.setMedia(Media(listOf(MediaStreamSet(0, listOf(MediaStream(Uri.parse("http://127.0.0.1:${origin.listeningPort}/tone.wav")))))))
        plain.play()
        // The plain player, not live and with no limit, sets the target back to 0.
        runUntil { meter.getTargetBitrate() == 0L }
        assertEquals(0L, meter.getTargetBitrate())
        plain.release()
    }

    @Test
    fun aBuilderAttachesItsListenersForThePlaybackOfItsSource() {
        installFakeConfig().values["engineFactory"] = DefaultEngineFactory()
        val player = PrismPlayerApi.create()
        val states = mutableListOf<PlayerState>()
        val loaded = mutableListOf<Media>()
        val listener = object : PlayerListener {
            override fun onStateChanged(state: PlayerState) {
                states += state
            }
        }
        val url = "http://127.0.0.1:${origin.listeningPort}/tone.wav"

        PlayerBuilder(UrlMediaSource(url), player)
            .addPlayerListener(listener)
            .setLoadStateBlock { _, media -> loaded += media }
            .attachAndPlay()
        // Robolectric's audio output may not finish the minute of audio soon: playing is enough.
        runUntil { PlayerState.PLAYING in states && player.duration > 0 }
        assertTrue(states.containsAll(listOf(PlayerState.LOADED, PlayerState.PLAYING)))
        assertEquals(Uri.parse(url), loaded.single().mediaStreamSets.single().streams.single().uri)

        // Stopping ends the builder's session, which takes its listener off the player: the next
        // source's states no longer reach it.
        player.stop()
        assertEquals(PlayerState.IDLE, states.last())
        player.setSource(UrlMediaSource(url))
        runUntil { player.state == PlayerState.LOADED }
        assertEquals(PlayerState.LOADED, player.state)
        assertEquals(PlayerState.IDLE, states.last())
        player.release()
    }
}
