/*
 * Holds submitted log-producing tasks in a bounded queue of 1000 until a single background
 * consumer removes them. Creating the object starts a one-thread executor that runs
 * EventBufferConsumer, which blocks in takeTrackEventTask and passes each task on.
 * addTrackEventTask and the two removal methods keep totalMem as a running estimate of the queued
 * LogTask sizes. Adds are refused once that estimate reaches maxMem, even if queue slots remain.
 */
package com.naver.nelo.sdk.android.buffer

import com.naver.nelo.sdk.android.logger.NeloLogger
import com.naver.nelo.sdk.android.utils.ContextHolder
import java.util.concurrent.ExecutorService
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

internal object EventBuffer {
    private val queue = LinkedBlockingQueue<Runnable>(BUFFER_CAPACITY)

    var executor: ExecutorService = createExecutor().apply {
        execute(EventBufferConsumer)
    }

    private const val BUFFER_CAPACITY = 1000
    var totalMem = 0L
    /**
     * The limit is 10 MiB in LogTask.size units, which are characters, and it is checked before
     * each add.
     */
    var maxMem = 10 * 1024 * 1024L

    private fun createExecutor():ThreadPoolExecutor{
        return ThreadPoolExecutor(
            1,
            1,
            0L,
            TimeUnit.MILLISECONDS,
            LinkedBlockingQueue(),
            NamedThreadFactory("Nelo.BufferQueueThread")
        )
    }

    fun addTrackEventTask(trackEventTask: Runnable) {
        try {
            // Checked before the offer, so one task can push totalMem past maxMem; later adds are
            // then refused until removals bring it back under.
            if (totalMem >= maxMem) {
                NeloLogger.logError(
                    ContextHolder.getInternalLogger(),
                    "mTrackEventTasks meets total max mem $totalMem >= $maxMem"
                )
                return
            }
            // offer never blocks; with 1000 tasks already queued it returns false and the task is
            // dropped.
            val result = queue.offer(trackEventTask)
            if (!result) {
                NeloLogger.logError(
                    ContextHolder.getInternalLogger(),
                    String.format("addTrackEventTask: The queue is full, size is %s, add failed", queue.size)
                )
            } else if (trackEventTask is LogTask) {
                // Only LogTask instances count; other Runnables, such as the consumer's no-op
                // wake-up task, add nothing.
                totalMem += trackEventTask.size
            }
        } catch (e: Exception) {
            NeloLogger.logError(ContextHolder.getInternalLogger(), "addTrackEventTask error", e)
        }
    }


    fun pollTrackEventTask(): Runnable? {
        try {
            val trackEventTasks = queue.poll()

            // An emptied queue resets the counter instead of subtracting, which clears any drift:
            // polling the only queued LogTask, of size 40, leaves totalMem at 0 directly.
            if (queue.isEmpty()) {
                totalMem = 0L
            } else if (trackEventTasks is LogTask) {
                totalMem -= trackEventTasks.size
            }
            return trackEventTasks
        } catch (e: Exception) {
            NeloLogger.logError(ContextHolder.getInternalLogger(), "pollTrackEventTask error", e)
            return null
        }
    }

    fun takeTrackEventTask(): Runnable? {
        try {
            val trackEventTasks = queue.take()

            if (queue.isEmpty()) {
                totalMem = 0L
            } else if (trackEventTasks is LogTask) {
                totalMem -= trackEventTasks.size
            }
            return trackEventTasks
        } catch (e: Exception) {
            NeloLogger.logError(ContextHolder.getInternalLogger(), "takeTrackEventTask error", e)
            return null
        }
    }


    fun isQueueEmpty(): Boolean{
        return queue.isEmpty()
    }

    // Calling this only initializes the object, which starts the consumer
    fun ensureStarted() {

    }

}
