/*
 * Wraps a DefaultBandwidthMeter as both meter and transfer listener: it passes transfer events and
 * listener registration on to it and, when a positive target bitrate is set, slows the reading
 * thread by sleeping inside onBytesTransferred. Only group-start transfers without the
 * might-not-use-full-speed flag are counted. onTransferStart opens a byte window when the first
 * such transfer begins, onBytesTransferred adds to it and onTransferEnd restarts it. Window fields
 * are guarded by locking on the meter, while the target bitrate is atomic; listeners added here
 * also get throttle changes.
 */
package com.naver.prismplayer.player.traffic

import android.os.Handler
import androidx.annotation.IntRange
import com.google.android.exoplayer2.upstream.BandwidthMeter
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.TransferListener
import com.google.android.exoplayer2.util.Clock
import com.naver.prismplayer.scheduler.Scheduler
import java.util.concurrent.atomic.AtomicLong

class ThrottlingDataSource @JvmOverloads constructor(
    private val meter: DefaultBandwidthMeter,
    private val clock: Clock = Clock.DEFAULT,
    private val sleep: (Long) -> Unit = Thread::sleep
) : BandwidthMeter, TransferListener {

    /**
     * Count of counted transfers now open; onTransferStart sets the window start only while this
     * is zero.
     */
    private var activeTransfers: Int = 0
    private var windowStartMs: Long = 0
    /**
     * Counted bytes read since windowStartMs, used to work out how long to sleep.
     */
    private var bytesInWindow: Long = 0

    /**
     * Zero or negative means no throttling; read without the meter lock.
     */
    private val targetBitrate = AtomicLong(0)
    private val listeners = ListenerRegistry()

    override fun getTimeToFirstByteEstimateUs(): Long = super.getTimeToFirstByteEstimateUs()

    override fun getTransferListener(): TransferListener = this

    // Sleeps long enough for the bytes of the current window to match the given bitrate.
    private fun throttle(@IntRange(from = 1) bitrate: Long) {
        val sleepTimeMs: Long = synchronized(meter) {
            val elapsedMs: Long = clock.elapsedRealtime() - windowStartMs

            // Sleeping starts only after a full second or 128 KiB in the window, so short bursts
            // are not delayed.
            if (elapsedMs >= SLEEP_WINDOW_MS || bytesInWindow >= MIN_BYTES_BEFORE_SLEEP) {
                // Time the window's bits should take at this bitrate; e.g. 262,144 bytes at
                // 1,000,000 bps gives 2097 ms, so with 500 ms elapsed the thread sleeps 1597 ms.
                val estimatedElapsedMs: Long = (bytesInWindow * 8000.0f / bitrate).toLong()
                estimatedElapsedMs - elapsedMs
            } else {
                0L
            }
        }

        // The sleep runs outside the lock so other transfer callbacks are not blocked; an
        // interrupt just ends it early.
        if (sleepTimeMs > 0) {
            try {
                sleep(sleepTimeMs)
            } catch (e: InterruptedException) {
                // do nothing
            }
        }
    }

    override fun onTransferEnd(source: DataSource, dataSpec: DataSpec, groupStart: Boolean) {
        synchronized(meter) {
            meter.onTransferEnd(source, dataSpec, groupStart)

            if (shouldCount(dataSpec, groupStart)) {
                val now: Long = clock.elapsedRealtime()

                // Ending a counted transfer restarts the window unless no time has passed since it
                // began.
                if (now - windowStartMs > 0) {
                    windowStartMs = now
                    bytesInWindow = 0
                }

                activeTransfers--
            }
        }
    }

    override fun removeEventListener(eventListener: BandwidthMeter.EventListener) {
        meter.removeEventListener(eventListener)
        listeners.unregister(eventListener)
    }

    override fun getBitrateEstimate(): Long = meter.bitrateEstimate

    override fun onBytesTransferred(source: DataSource, dataSpec: DataSpec, groupStart: Boolean, bytesRead: Int) {
        var safeTargetBitrate = 0L
        synchronized(meter) {
            meter.onBytesTransferred(source, dataSpec, groupStart, bytesRead)

            if (shouldCount(dataSpec, groupStart)) {
                bytesInWindow += bytesRead.toLong()

                val targetBitrate = this.targetBitrate.get()
                if (targetBitrate > 0) {
                    // Aims 0.1% below the target and keeps at least 1 bps so throttle's divisor is
                    // positive; e.g. 2,000,000 becomes 1,998,000.
                    safeTargetBitrate = (targetBitrate * TARGET_FACTOR).toLong().coerceAtLeast(1)
                }
            }
        }

        if (safeTargetBitrate > 0) {
            throttle(safeTargetBitrate)
        }
    }

    override fun addEventListener(eventHandler: Handler, eventListener: BandwidthMeter.EventListener) {
        meter.addEventListener(eventHandler, eventListener)
        listeners.register(eventHandler, eventListener)

        // A throttle listener is told the current target right away, with previous and new values
        // equal.
        if (eventListener is ThrottleListener) {
            Scheduler.post(eventHandler) {
                val targetBitrate = this.targetBitrate.get()
                eventListener.onBytesThrottled(targetBitrate, targetBitrate, meter.bitrateEstimate)
            }
        }
    }

    override fun onTransferStart(source: DataSource, dataSpec: DataSpec, groupStart: Boolean) {
        synchronized(meter) {
            meter.onTransferStart(source, dataSpec, groupStart)
            if (shouldCount(dataSpec, groupStart)) {
                if (activeTransfers == 0) {
                    windowStartMs = clock.elapsedRealtime()
                }

                activeTransfers++
            }
        }
    }

    override fun onTransferInitializing(source: DataSource, dataSpec: DataSpec, groupStart: Boolean) {
        meter.onTransferInitializing(source, dataSpec, groupStart)
    }

    fun setTargetBitrate(targetBitrate: Long) {
        val previousTargetBitrate = this.targetBitrate.getAndSet(targetBitrate)
        // Listeners are notified only when the value actually changes.
        if (previousTargetBitrate != targetBitrate) {
            listeners.notifyThrottled(previousTargetBitrate, targetBitrate, meter.bitrateEstimate)
        }
    }

    fun getTargetBitrate(): Long = targetBitrate.get()

    internal companion object FlagChecker {

        private const val MIN_BYTES_BEFORE_SLEEP = 128 * 1024
        private const val SLEEP_WINDOW_MS = 1000
        private const val TARGET_FACTOR = 0.999

        // Only network transfers that may use the full network speed are counted.
        private fun shouldCount(dataSpec: DataSpec, groupStart: Boolean): Boolean {
            return groupStart && !dataSpec.isFlagSet(DataSpec.FLAG_MIGHT_NOT_USE_FULL_NETWORK_SPEED)
        }

    }

    /**
     * Extra callback for target bitrate changes; ListenerRegistry posts it only to listeners of
     * this type.
     */
    interface ThrottleListener : BandwidthMeter.EventListener {

        fun onBytesThrottled(previousTargetBitrate: Long, targetBitrate: Long, estimatedBitrate: Long)

    }

}
