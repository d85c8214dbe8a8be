/*
 * Moves tasks from EventBuffer onto a second single-thread pool that runs them. run loops on the
 * BufferQueueThread, blocking in takeTrackEventTask and handing each task to that pool. The pool's
 * work queue, MaxMemQueue, bounds both the count (2000) and the estimated LogTask size
 * (MAX_MEM_SIZE), and tasks it refuses go to LoggingDiscardPolicy, which drops and logs them. stop
 * sets a flag that run checks between tasks; run then drains what remains in EventBuffer and shuts
 * the pool down.
 */
package com.naver.nelo.sdk.android.buffer

import com.naver.nelo.sdk.android.logger.NeloLogger
import com.naver.nelo.sdk.android.utils.ContextHolder
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

internal object EventBufferConsumer : Runnable {
    private val eventBuffer = EventBuffer
    private var executor: ThreadPoolExecutor? = null
    /**
     * Read by run between tasks; after stop sets it, run leaves its loop the next time a take
     * returns.
     */
    private var stopped = false
    private const val CORE_THREADS = 1
    private const val QUEUE_CAPACITY = 2000
    private const val MAX_MEM_SIZE = 10485760L

    init {
        try {
            // One core and one maximum thread means tasks run one at a time in submission order;
            // once that worker exists, every further execute goes through MaxMemQueue.offer.
            executor = ThreadPoolExecutor(
                CORE_THREADS, CORE_THREADS, 0L, TimeUnit.MILLISECONDS,
                MaxMemQueue(), NamedThreadFactory("Nelo.BufferConsumerThread"),
                LoggingDiscardPolicy()
            )

        } catch (e: Exception) {
           NeloLogger.logError(ContextHolder.getInternalLogger(), "init EventBufferConsumer error", e)
    }
    }


    fun stop() {
        stopped = true
        // If tasks are still queued, the next take returns without waiting, so no wake-up task is
        // needed.
        if (eventBuffer.isQueueEmpty()) {
            // A no-op task wakes the consumer blocked in take() so it sees the stop flag
            eventBuffer.addTrackEventTask(Runnable { })
        }
    }

    override fun run() {
        try {
            while (!stopped) {
                val task=eventBuffer.takeTrackEventTask()
                executor!!.execute(task)
                // Logs only when the pool's queue is exactly full; further executes are refused by
                // MaxMemQueue.offer and handled by LoggingDiscardPolicy.
                if (executor!!.queue.size == QUEUE_CAPACITY) {
                    NeloLogger.logDebug(ContextHolder.getInternalLogger(), "run: mPool.getQueue().size() is full")
                }
            }
            // Tasks left in EventBuffer after stop are still submitted, using the non-blocking
            // poll so the loop ends once the buffer is empty.
            var task = eventBuffer.pollTrackEventTask()
            while (task != null) {
                executor!!.execute(task)
                task = eventBuffer.pollTrackEventTask()
            }
            // shutdown lets tasks already in the pool's queue finish but refuses new ones.
            executor!!.shutdown()
        } catch (e: Exception) {
            NeloLogger.logError(ContextHolder.getInternalLogger(), "run EventBufferConsumer error", e)
        }
    }


    // Bounded queue that also refuses new tasks once the estimated size of queued log tasks reaches MAX_MEM_SIZE
    class MaxMemQueue<E> : LinkedBlockingQueue<E>(QUEUE_CAPACITY) {
        var currentMemory = 0L

        override fun offer(e: E): Boolean {
            // Checked before inserting, so a single large LogTask can lift currentMemory above
            // MAX_MEM_SIZE; returning false makes the executor hand the task to its rejection
            // policy.
            if (currentMemory >= MAX_MEM_SIZE) {
                NeloLogger.logError(ContextHolder.getInternalLogger(), "MaxMemQueue meets total max mem $currentMemory >= $MAX_MEM_SIZE")
                return false
            }
            val result = super.offer(e)
            if (result) {
                try {
                    if (e is LogTask) {
                        val task = e
                        currentMemory += task.size
                    }
                } catch (ex: Exception) {
                    NeloLogger.logError(ContextHolder.getInternalLogger(), "MaxMemQueue offer error", ex)
                }
            }
            return result
        }

        @Throws(InterruptedException::class)
        override fun poll(timeout: Long, unit: TimeUnit?): E? {
            // Pool workers take tasks through poll with a timeout or through take, so these
            // overrides keep currentMemory in step; a queue left empty resets it to zero.
            val result = super.poll(timeout, unit)
            try {
                if (isEmpty()) {
                    currentMemory = 0L
                } else if (result is LogTask) {
                    val task = result
                    currentMemory -= task.size
                }
            } catch (e: Exception) {
                NeloLogger.logError(ContextHolder.getInternalLogger(), "MaxMemQueue poll error", e)
            }
            return result
        }

        override fun remove(o: E): Boolean {
            // Used when a queued task is removed from the pool before it runs.
            val result = super.remove(o)
            try {
                // A successful removal that leaves the queue empty resets the count; a failed
                // removal changes nothing.
                if (result && isEmpty())
                    currentMemory = 0L
                else if (result && o is LogTask) {
                    val task = o
                    currentMemory -= task.size
                }
            } catch (e: Exception) {
                NeloLogger.logError(ContextHolder.getInternalLogger(), "MaxMemQueue remove error", e)
            }
            return result
        }

        @Throws(InterruptedException::class)
        override fun take(): E? {
            val result = super.take()
            try {
                if (isEmpty())
                    currentMemory = 0L
                else if (result is LogTask) {
                    val task =result as LogTask
                    currentMemory -= task.size
                }
            } catch (e: Exception) {
                NeloLogger.logError(ContextHolder.getInternalLogger(), "MaxMemQueue take error", e)
            }
            return result
        }
    }


    internal class LoggingDiscardPolicy : ThreadPoolExecutor.DiscardPolicy() {
        override fun rejectedExecution(runnable: Runnable, executor: ThreadPoolExecutor) {
            // DiscardPolicy's handling silently drops the task; this override adds an error log
            // naming the task and the pool.
            super.rejectedExecution(runnable, executor)
            NeloLogger.logError(ContextHolder.getInternalLogger(), "rejectedExecution: Task " + runnable.toString() + " rejected from " + executor.toString())
        }
    }

    /**
     * Shows only that stop was called, not that the drain and shutdown in run have finished.
     */
    val isStopped: Boolean
        get() = stopped
}
