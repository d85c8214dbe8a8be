/*
 * Checks DumpingAudioSink, which wraps another AudioSink, passes buffers on to it and records
 * configuration, buffers and discontinuities for a dump. A buffer retried until the wrapped sink
 * takes it is recorded once, and its data is logged as a hash of the bytes.
 */
package com.naver.prismplayer.player.exocompat

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.audio.AudioSink
import com.google.android.exoplayer2.util.MimeTypes
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.lang.reflect.Proxy
import java.nio.ByteBuffer
import java.util.Arrays

@RunWith(RobolectricTestRunner::class)
class DumpingAudioSinkTest {

    /**
     * accepting decides whether the wrapped sink takes buffers; written collects the bytes it
     * took.
     */
    private var accepting = false
    private val written = mutableListOf<Byte>()

    /** The sink the dumper forwards to: it takes a whole buffer once [accepting]. */
    private val output = Proxy.newProxyInstance(AudioSink::class.java.classLoader, arrayOf(AudioSink::class.java)) { _, method, args ->
        when {
            method.name == "handleBuffer" -> accepting.also {
                val buffer = args[0] as ByteBuffer
                if (it) while (buffer.hasRemaining()) written += buffer.get()
            }
            // Other methods answer with a default for their return type.
            method.returnType == java.lang.Boolean.TYPE -> false
            method.returnType == java.lang.Long.TYPE -> 0L
            method.returnType == Integer.TYPE -> 0
            else -> null
        }
    } as AudioSink

    @Test
    fun theDumpListsConfigBuffersAndDiscontinuitiesInOrderAndTheSinkStillGetsThePcm() {
        val sink = DumpingAudioSink(output)
        val pcm = byteArrayOf(1, 2, 3, 4)
        val buffer = ByteBuffer.wrap(pcm)
        // Raw 16-bit stereo at 48 kHz; the zero and null are the specified buffer size and the
        // output channels.
        sink.configure(
            Format.Builder().setSampleMimeType(MimeTypes.AUDIO_RAW).setPcmEncoding(C.ENCODING_PCM_16BIT)
                .setChannelCount(2).setSampleRate(48_000).build(), 0, null
        )

        // The wrapped sink refuses, so the dumper reports false and the buffer stays unread.
        assertFalse(sink.handleBuffer(buffer, 1_000, 1))
        accepting = true
        // The same buffer offered again until taken is one entry, and the sink reads all of it.
        assertTrue(sink.handleBuffer(buffer, 1_000, 1))
        assertEquals(pcm.toList(), written)
        sink.handleDiscontinuity()
        // Once taken, the same buffer object refilled is a new entry.
        buffer.rewind()
        assertTrue(sink.handleBuffer(buffer, 2_000, 1))

        val dumper = AudioDumper()
        sink.dump(dumper)
        // Both entries hold the same bytes, so they share this hash; the config lists the
        // encoding, channels and rate.
        val hash = Arrays.hashCode(pcm)
        assertEquals(
            """
            config:
              pcmEncoding = ${C.ENCODING_PCM_16BIT}
              channelCount = 2
              sampleRate = 48000
            buffer:
              time = 1000
              data = $hash
            discontinuity:
            buffer:
              time = 2000
              data = $hash

            """.trimIndent(), dumper.toString()
        )
    }
}
