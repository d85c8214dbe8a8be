package com.navercorp.android.selective.livecommerceviewer.ui.common.player

import android.os.Looper
import com.naver.prismplayer.toneWav
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

/** Media the page tests serve: 16-bit mono PCM at 8 kHz in a WAV file, which plays without a decoder. */
object TestMedia {
    fun wav(seconds: Int): ByteArray = toneWav(seconds)

    /** Runs the main looper until [condition] holds, for up to 30 seconds. */
    fun runUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS)
            Thread.sleep(5)
        }
    }
}
