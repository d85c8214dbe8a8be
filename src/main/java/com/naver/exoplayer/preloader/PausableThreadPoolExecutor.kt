/*
 * Extends ThreadPoolExecutor so workers can be held before they start tasks. pause sets a flag
 * under pauseLock, beforeExecute makes each worker wait on resumeCondition while that flag is set,
 * and resume clears it and wakes every waiter. Tasks already running are not stopped. A waiting
 * worker has already taken its next task from the queue and holds it until resumed.
 */
package com.naver.exoplayer.preloader

import java.util.concurrent.BlockingQueue
import java.util.concurrent.RejectedExecutionHandler
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * 可暂停的线程池。暂停后，任务在执行前会等待恢复
 */
open class PausableThreadPoolExecutor: ThreadPoolExecutor {
    /**
     * Read and written only while holding pauseLock.
     */
    private var paused = false
    private val pauseLock = ReentrantLock()
    private val resumeCondition = pauseLock.newCondition()

    constructor(corePoolSize: Int, maximumPoolSize: Int, keepAliveTime: Long,
        unit: TimeUnit, workQueue: BlockingQueue<Runnable>)
        : super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue)

    constructor(corePoolSize: Int, maximumPoolSize: Int, keepAliveTime: Long,
        unit: TimeUnit, workQueue: BlockingQueue<Runnable>, threadFactory: ThreadFactory)
        : super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory)

    constructor(corePoolSize: Int, maximumPoolSize: Int, keepAliveTime: Long,
        unit: TimeUnit, workQueue: BlockingQueue<Runnable>, handler: RejectedExecutionHandler)
        : super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, handler)

    constructor(corePoolSize: Int, maximumPoolSize: Int, keepAliveTime: Long,
        unit: TimeUnit, workQueue: BlockingQueue<Runnable>, threadFactory: ThreadFactory, handler: RejectedExecutionHandler)
        : super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory, handler)

    override fun beforeExecute(t: Thread, r: Runnable) {
        super.beforeExecute(t, r)

        pauseLock.lock()

        try {
            // Loops so a spurious wakeup cannot start a task while still paused.
            while (paused) resumeCondition.await()
        } catch (ie: InterruptedException) {
            // An interrupt ends the wait and restores the thread's interrupt flag. The task then
            // runs even if the executor is still paused.
            t.interrupt()
        } finally {
            pauseLock.unlock()
        }
    }

    open fun resume() {
        pauseLock.withLock {
            paused = false
            resumeCondition.signalAll()
        }
    }

    open fun pause() {
        pauseLock.withLock {
            paused = true
        }
    }
}
