/*
 * Tests PrismExoPlayer running ExoPlayer on Robolectric, with a local server that returns a 20 s
 * WAV tone for every path. The first test walks through prepare, play, pause, speed, seek and the
 * end, checking states and events. The second shows that audio focus, answered by the AudioManager
 * shadow, decides whether playback starts, pauses and resumes. The third checks that in debug mode
 * release logs the audio format and buffers the sink received under the AUDIO_DUMP tag. Each test
 * waits by driving the main looper through runUntil.
 */
package com.naver.prismplayer.player

import com.naver.prismplayer.toneWav
import android.content.Context
import android.media.AudioManager
import android.net.Uri
import android.os.Looper
import com.google.android.exoplayer2.C
import com.naver.prismplayer.MediaStream
import com.naver.prismplayer.MediaStreamSet
import com.naver.prismplayer.installFakeConfig
import com.naver.prismplayer.player.PlayerControls.PlayerState
import fi.iki.elonen.NanoHTTPD
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.io.ByteArrayInputStream
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class PrismExoPlayerTest {

    /**
     * Twenty seconds of tone, matching the 20,000 ms duration and final position asserted below.
     */
    private val wav: ByteArray = toneWav(20)

    private val origin = object : NanoHTTPD("127.0.0.1", 0) {
        // Every path gets the same tone.
        override fun serve(session: IHTTPSession): Response =
            newFixedLengthResponse(Response.Status.OK, "audio/wav", ByteArrayInputStream(wav), wav.size.toLong())
    }.apply { start(NanoHTTPD.SOCKET_READ_TIMEOUT, true) }

    @After
    fun stop() = origin.stop()

    /**
     * Drives the main looper in 20 ms steps with 5 ms real sleeps until condition holds or
     * timeoutMs passes. It never fails by itself; the assertions that follow report a stall.
     */
    private fun runUntil(timeoutMs: Long = 10_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS)
            Thread.sleep(5)
        }
    }

    @Test
    fun aProgressiveStreamIsPlayedPausedSeekedAndEnds() {
        installFakeConfig()
        val player = PrismExoPlayer(RuntimeEnvironment.getApplication(), looper = Looper.getMainLooper())
        val states = mutableListOf<PlayerState>()
        val events = mutableListOf<PlayerEvent2>()
        player.eventListener = {
            events += it
            if (it is PlayerEvent2.PlaybackStateEvent) states += it.state
        }
        val stream = MediaStream(Uri.parse("http://127.0.0.1:${origin.listeningPort}/tone.wav"))

        player.prepare(PlayerTrackSelection(listOf(MediaStreamSet(0, listOf(stream)))), PlaybackParams(), true)
        // With no play asked for yet, prepare goes through PREPARING and ends in PAUSED.
        runUntil { player.state == PlayerState.PAUSED }
        assertEquals(PlayerState.PREPARING, states.first())
        assertEquals(PlayerState.PAUSED, player.state)
        assertEquals(20_000L, player.duration)

        // Play and pause reach the engine's state at once; ExoPlayer masks them on this thread.
        player.playbackSpeed = 2f
        player.volume = 0.5f
        player.setLooping(true)
        assertEquals(PlayerState.PLAYING, player.state)
        player.setLooping(false)
        assertEquals(PlayerState.PAUSED, player.state)
        // The speed change is reported asynchronously, so the test waits for the event.
        runUntil { events.any { it is PlayerEvent2.PlaybackSpeedChanged } }
        assertTrue(events.any { it is PlayerEvent2.PlaybackSpeedChanged && it.speed == 2f })

        player.seekTo(19_500L)
        // Seeks to 500 ms before the end. Exactly one SeekStarted is expected, at the asked
        // position.
        runUntil { events.any { it is PlayerEvent2.SeekFinished } }
        val seek = events.filterIsInstance<PlayerEvent2.SeekStarted>().single()
        assertEquals(19_500L, seek.position)
        assertTrue(player.currentPosition >= 19_500L)

        player.setLooping(true)
        runUntil { player.state == PlayerState.FINISHED }
        assertEquals(PlayerState.FINISHED, player.state)
        // At the end the position equals the duration of 20,000.
        assertEquals(20_000L, player.currentPosition)
        // From the first PAUSED on: the pause after prepare, then the play and the pause made by
        // the setLooping calls.
        assertEquals(listOf(PlayerState.PAUSED, PlayerState.PLAYING, PlayerState.PAUSED), states.dropWhile { it != PlayerState.PAUSED }.take(3))

        // The contract's audioSessionId and videoTrackId are the video's size, as the PiP window reads it.
        player.onVideoSizeChanged(com.google.android.exoplayer2.video.VideoSize(1280, 720))
        assertEquals(1280 to 720, player.audioSessionId to player.videoTrackId)

        player.release()
        // After release the player reports IDLE.
        assertEquals(PlayerState.IDLE, player.state)
    }

    @Test
    fun audioFocusDecidesWhetherTheEnginePlays() {
        installFakeConfig()
        val context = RuntimeEnvironment.getApplication()
        // The shadow lets the test set the answer to the next focus request and reach the listener
        // of the last request.
        val audioManager = shadowOf(context.getSystemService(Context.AUDIO_SERVICE) as AudioManager)
        val player = PrismExoPlayer(context, looper = Looper.getMainLooper())
        val stream = MediaStream(Uri.parse("http://127.0.0.1:${origin.listeningPort}/tone.wav"))
        player.prepare(PlayerTrackSelection(listOf(MediaStreamSet(0, listOf(stream)))), PlaybackParams(), true)
        runUntil { player.state == PlayerState.PAUSED }

        // Denied focus keeps the engine paused.
        audioManager.setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED)
        player.setLooping(true)
        // With the request refused, the player stays PAUSED although play was asked for.
        assertEquals(PlayerState.PAUSED, player.state)

        // Granted focus plays; a transient loss pauses and the gain resumes.
        audioManager.setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
        player.setLooping(true)
        assertEquals(PlayerState.PLAYING, player.state)
        val focusListener = audioManager.lastAudioFocusRequest.listener
        focusListener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT)
        // The loss is handled asynchronously, so the test waits for PAUSED.
        runUntil { player.state == PlayerState.PAUSED }
        assertEquals(PlayerState.PAUSED, player.state)
        focusListener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN)
        runUntil { player.state != PlayerState.PAUSED }
        assertTrue(player.state == PlayerState.PLAYING || player.state == PlayerState.FINISHED)

        player.release()
    }

    @Test
    fun inDebugTheAudioTheSinkWasGivenIsLoggedAtRelease() {
        installFakeConfig().values["isDebug"] = true
        val player = PrismExoPlayer(RuntimeEnvironment.getApplication(), looper = Looper.getMainLooper())
        val stream = MediaStream(Uri.parse("http://127.0.0.1:${origin.listeningPort}/tone.wav"))
        player.prepare(PlayerTrackSelection(listOf(MediaStreamSet(0, listOf(stream)))), PlaybackParams(), true)
        runUntil { player.state == PlayerState.PAUSED }
        player.setLooping(true)
        // Plays past 500 ms so the sink has buffers to log.
        runUntil { player.currentPosition > 500 }

        player.release()
        // single() requires exactly one dump, the one logged at release.
        val dump = ShadowLog.getLogsForTag("AUDIO_DUMP").single().msg
        // The tone is expected as 16-bit PCM, mono, at 8,000 Hz. The dump itself is the failure
        // message if the prefix differs.
        assertTrue(dump, dump.startsWith("config:\n  pcmEncoding = ${C.ENCODING_PCM_16BIT}\n  channelCount = 1\n  sampleRate = 8000\n"))
        assertTrue(dump, dump.contains("\nbuffer:\n  time = "))
    }
}
