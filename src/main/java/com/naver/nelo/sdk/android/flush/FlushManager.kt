/*
 * addLog stores an event and, once the count that EventBufferStore returns reaches the batch size,
 * queues flush on the single flush thread. restart also schedules flush there with a fixed delay.
 * flush is synchronized, so a flush on a caller's thread and one on the flush thread never
 * overlap.
 */
package com.naver.nelo.sdk.android.flush

import app.crash.CrashLimits
import com.naver.nelo.sdk.android.buffer.EventBufferStore
import com.naver.nelo.sdk.android.buffer.NamedThreadFactory
import com.naver.nelo.sdk.android.log.NeloLog
import com.naver.nelo.sdk.android.utils.ContextHolder
import com.naver.nelo.sdk.android.utils.HttpUtils
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * Uploads the stored log events: each server's events go out in batches of at most
 * CrashLimits.batchSize events (and about 512 KB) through HttpUtils.postRequest, and are deleted
 * once the server has taken them. Runs every CrashLimits.delayMs on its own thread, and sooner
 * once a batch's worth of events waits.
 */
internal object FlushManager {
    /**
     * A single thread, so scheduled and queued flushes run one after another.
     */
    private val executor = ScheduledThreadPoolExecutor(1, NamedThreadFactory("Nelo.FlushThread"))
    private var schedule: ScheduledFuture<*>? = null

    init {
        // The periodic flush is scheduled as soon as the object is first used.
        restart()
    }

    /** Stores the event; a full batch waiting starts an upload. */
    fun addLog(log: NeloLog) {
        // E.g. with a batchSize of 50, a return of 50 or more queues flushNow.
        if (EventBufferStore.addEvent(log) >= CrashLimits.INSTANCE.batchSize) {
            flushNow()
        }
    }

    /** Uploads every stored event on the calling thread; what a server refuses stays for the next try. */
    @Synchronized
    fun flush() {
        for (url in EventBufferStore.getUrls()) {
            if (url == null) continue
            try {
                while (true) {
                    // batch[0] is the bound passed to deleteEventsBeforeId and batch[1] is the
                    // body that is posted; null means nothing is left for this URL.
                    val batch = EventBufferStore.buildPayloadBatch(CrashLimits.INSTANCE.batchSize, url) ?: break
                    HttpUtils.postRequest(url, batch[1])
                    // Events are deleted only after postRequest returns. If it throws, the loop
                    // stops for this URL and its events stay, while the next URL is still tried.
                    EventBufferStore.deleteEventsBeforeId(batch[0], url)
                }
            } catch (e: Exception) {
                ContextHolder.getLogger().logWarn("flush to $url failed, logs kept for the next try", e)
            }
        }
    }

    /** Uploads on the flush thread, so callers on the main thread never touch the network. */
    fun flushNow() {
        executor.execute { flush() }
    }

    /** Starts the periodic upload again, the first one a full interval from now. */
    @Synchronized
    fun restart() {
        // cancel(false) lets a flush that is already running finish.
        schedule?.cancel(false)
        val delay = CrashLimits.INSTANCE.delayMs
        schedule = executor.scheduleWithFixedDelay({ flush() }, delay, delay, TimeUnit.MILLISECONDS)
    }

    fun clearLocalLogs() {
        EventBufferStore.deleteAllEvents()
    }
}
