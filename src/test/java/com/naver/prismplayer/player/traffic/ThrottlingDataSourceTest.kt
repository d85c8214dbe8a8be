/*
 * Tests a traffic controller that paces downloads to a target bitrate by calling a sleep function.
 * It is created with a clock fixed at 10,000 ms and a sleep callback that only records durations,
 * so each pause shows up in sleeps without any waiting. transfer replays the four
 * transfer-listener callbacks in the order a data source fires them: initializing, start, bytes,
 * end. Listener events arrive through a main-looper Handler, so the test idles the looper before
 * reading them.
 */
package com.naver.prismplayer.player.traffic

import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.util.Clock
import com.naver.prismplayer.Fake
import com.naver.prismplayer.player.exocompat.TrafficControllers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ThrottlingDataSourceTest {

    /**
     * elapsedRealtime never advances, so every transfer lands in the same window with zero elapsed
     * time.
     */
    private val clock = Fake().apply { values["elapsedRealtime"] = 10_000L }
    private val sleeps = mutableListOf<Long>()
    private val meter = TrafficControllers.create(RuntimeEnvironment.getApplication(), clock.of<Clock>()) { sleeps += it; Unit }
    private val source = Fake().of<DataSource>()

    private fun transfer(bytes: Int, spec: DataSpec = DataSpec(Uri.parse("http://127.0.0.1/seg.ts"))) {
        meter.onTransferInitializing(source, spec, true)
        meter.onTransferStart(source, spec, true)
        meter.onBytesTransferred(source, spec, true, bytes)
        meter.onTransferEnd(source, spec, true)
    }

    @Test
    fun downloadsArePacedToTheTargetBitrate() {
        meter.setTargetBitrate(1_000_000)

        transfer(64 * 1024)
        assertTrue("no pause under 128 KiB in the window", sleeps.isEmpty())

        // After this second transfer the window holds 131,072 bytes, which is 1,048,576 bits.
        transfer(64 * 1024)
        // 128 KiB at 999,000 bit/s takes 1049 ms, and no time has passed in the window.
        assertEquals(listOf(1049L), sleeps)
    }

    @Test
    fun unthrottledAndSlowLaneTransfersAreNotPaused() {
        // With no target set, a full MiB passes without a pause.
        transfer(1024 * 1024)

        meter.setTargetBitrate(1_000_000)
        // A request carrying FLAG_MIGHT_NOT_USE_FULL_NETWORK_SPEED is expected to go unpaced even
        // under the 1,000,000 target.
        transfer(1024 * 1024, DataSpec.Builder().setUri("http://127.0.0.1/seg.ts")
            .setFlags(DataSpec.FLAG_MIGHT_NOT_USE_FULL_NETWORK_SPEED).build())

        assertTrue(sleeps.isEmpty())
    }

    @Test
    fun throttleListenersHearTheCurrentTargetAndEachChange() {
        val heard = mutableListOf<Pair<Long, Long>>()
        // The target is set before the listener is added, yet the first expected event is 500,000
        // to 500,000, so adding a listener reports the current target at once.
        meter.setTargetBitrate(500_000)
        meter.addEventListener(Handler(Looper.getMainLooper()), object : ThrottlingDataSource.ThrottleListener {
            override fun onBytesThrottled(previousTargetBitrate: Long, targetBitrate: Long, estimatedBitrate: Long) {
                heard += previousTargetBitrate to targetBitrate
            }

            // Bandwidth samples are ignored here.
            override fun onBandwidthSample(elapsedMs: Int, bytesTransferred: Long, bitrateEstimate: Long) {}
        })
        shadowOf(Looper.getMainLooper()).idle()
        meter.setTargetBitrate(800_000)
        // Setting 800,000 again adds no event, because only changes are reported.
        meter.setTargetBitrate(800_000)
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf(500_000L to 500_000L, 500_000L to 800_000L), heard)
    }
}
