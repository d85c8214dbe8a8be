/*
 * Keeps handler and listener pairs in a copy-on-write list and posts bandwidth samples and
 * throttle changes to each listener's own handler. Registering a listener first cancels and
 * removes any earlier entry for it, so repeat registrations are not delivered twice. Cancelled
 * entries are skipped when posting.
 */
package com.naver.prismplayer.player.traffic

import android.os.Handler
import com.google.android.exoplayer2.upstream.BandwidthMeter
import com.naver.prismplayer.player.traffic.ThrottlingDataSource.ThrottleListener
import com.naver.prismplayer.scheduler.Scheduler
import java.util.concurrent.CopyOnWriteArrayList

internal class ListenerRegistry {
    private val listeners = CopyOnWriteArrayList<ListenerHolder>()

    fun register(eventHandler: Handler, eventListener: BandwidthMeter.EventListener) {
        unregister(eventListener)
        listeners.add(ListenerHolder(eventHandler, eventListener))
    }

    fun notifyTransferred(bytes: Int, startTimeMs: Long, endTimeMs: Long) {
        listeners.forEach {
            if (!it.cancelled) {
                Scheduler.post(it.handler) {
                    // Elapsed time is clamped to 1 ms so the bits-per-second division never
                    // divides by zero; e.g. 1000 bytes over 0 ms reports 1000 * 8000 / 1 =
                    // 8,000,000 bps.
                    val elapsedMs = (endTimeMs - startTimeMs).coerceAtLeast(1L)
                    it.listener.onBandwidthSample(elapsedMs.toInt(), bytes.toLong(), bytes * 8000L / elapsedMs)
                }
            }
        }
    }

    fun notifyThrottled(previousTargetBitrate: Long, targetBitrate: Long, estimatedBitrate: Long) {
        listeners.forEach {
            if (it.listener is ThrottleListener && !it.cancelled) {
                Scheduler.post(it.handler) {
                    it.listener.onBytesThrottled(previousTargetBitrate, targetBitrate, estimatedBitrate)
                }
            }
        }
    }

    fun unregister(eventListener: BandwidthMeter.EventListener) {
        listeners.forEach {
            if (it.listener == eventListener) {
                // Cancelling marks the shared holder, so a loop already iterating an older
                // snapshot of the list also skips it.
                it.cancel()
                listeners.remove(it)
            }
        }
    }

}
