package com.navercorp.android.selective.livecommerceviewer.ui.common.player

import android.os.Looper
import org.robolectric.Shadows.shadowOf
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.TimeUnit

/** Media the page tests serve: 16-bit mono PCM at 8 kHz in a WAV file, which plays without a decoder. */
object TestMedia {
    fun wav(seconds: Int): ByteArray {
        val samples = seconds * 8000
        val buffer = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN)
        buffer.put("RIFF".toByteArray()).putInt(36 + samples * 2).put("WAVE".toByteArray())
        buffer.put("fmt ".toByteArray()).putInt(16).putShort(1).putShort(1).putInt(8000).putInt(16000).putShort(2).putShort(16)
        buffer.put("data".toByteArray()).putInt(samples * 2)
        repeat(samples) { buffer.putShort((Math.sin(it * 0.3) * 8000).toInt().toShort()) }
        return buffer.array()
    }

    /** Runs the main looper until [condition] holds, for up to 30 seconds. */
    fun runUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS)
            Thread.sleep(5)
        }
    }
}
