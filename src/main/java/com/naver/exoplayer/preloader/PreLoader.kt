/*
 * Runs preload DownloadTasks on a fixed pool of poolSize threads, taking queued tasks newest first
 * from a PriorityBlockingQueue. Beside the executor's own queue it keeps pendingTasks, from
 * enqueue until a worker picks the task up, and runningTasks, from beforeExecute until
 * afterExecute, both guarded by queueLock so tasks can be found and cancelled by id. Work must go
 * in through enqueue or enqueueSource, and pause and resume also act on a shared default executor.
 */
package com.naver.exoplayer.preloader

import com.naver.exoplayer.preloader.DownloadTask.DownloadResult
import com.naver.prismplayer.player.PreloadCache
import java.util.concurrent.Future
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.PriorityBlockingQueue
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.read
import kotlin.concurrent.write

class PreLoader(
    private val poolSize: Int = 2
) : PausableThreadPoolExecutor(
    poolSize,
    poolSize,
    0,
    TimeUnit.SECONDS,
    PriorityBlockingQueue<Runnable>()
) {

    companion object {

        private val TAG = "PreLoader.${PreLoader::class.java.simpleName}"
        private const val DEBUG = false

        private const val DEFAULT_POOL_SIZE = 5

        /**
         * Five threads with an unbounded queue, created on the first getExecutor call, which
         * includes the first pause or resume of any PreLoader.
         */
        private val DEFAULT_EXECUTOR = lazy {
            PausableThreadPoolExecutor(
                corePoolSize = DEFAULT_POOL_SIZE,
                maximumPoolSize = DEFAULT_POOL_SIZE,
                keepAliveTime = 0,
                unit = TimeUnit.MILLISECONDS,
                workQueue = LinkedBlockingQueue()
            )
        }

        fun getExecutor() = DEFAULT_EXECUTOR.value

    }

    // Playback tells the latest preloader that a content is about to play (PreloadCache.onPrepare).
    init {
        // Each new PreLoader replaces the previous one here; this runs before queueLock and the
        // task lists below are initialized, since Kotlin initializes in declaration order.
        PreloadCache.preLoader = this
    }

    private val queueLock: ReentrantReadWriteLock = ReentrantReadWriteLock()
    private val pendingTasks: MutableList<DownloadTask> = mutableListOf()
    private val runningTasks: MutableList<DownloadTask> = mutableListOf()

    /**
     * Rejects anything else, so submit and invokeAll, which wrap work in a plain FutureTask, fail
     * with IllegalArgumentException.
     */
    private fun asDownloadTask(runnable: Runnable): DownloadTask {
        return if (runnable is DownloadTask) {
            runnable
        } else {
            throw IllegalArgumentException(
                "'Runnable' other than 'DownloadTask' cannot be executed.")
        }
    }

    private fun findTask(id: String): DownloadTask? {
        val findTask = queue.filterIsInstance(DownloadTask::class.java).find { it.id == id }
            ?: pendingTasks.find { it.id == id }
        return findTask
    }

    private fun findRunningTask(id: String): DownloadTask? {
        return runningTasks.find { it.id == id }
    }

    private fun removeFromQueue(task: DownloadTask): Boolean {
        return queue.remove(task).or(
            pendingTasks.remove(task)
        )
    }

    private fun removeRunningTask(task: DownloadTask): Boolean {
        return runningTasks.remove(task)
    }

    override fun afterExecute(r: Runnable, t: Throwable?) {
        val task = asDownloadTask(r)
        super.afterExecute(task, t)

        queueLock.write {
            runningTasks.remove(task)
        }
    }

    override fun beforeExecute(t: Thread, r: Runnable) {
        val task = asDownloadTask(r)
        super.beforeExecute(t, task)

        queueLock.write {
            // A task cancelled while queued is already done and is not tracked as running.
            if (!task.isDone) {
                runningTasks.add(task)
            }
            pendingTasks.remove(task)
        }
    }

    fun cancelTask(id: String): Boolean {

        return queueLock.write {

            // A waiting task is removed from both queues before it is cancelled, so no worker
            // starts it; only when none is found is a running task cancelled, returning what
            // FutureTask.cancel reports.
            findTask(id)?.also {
                if (removeFromQueue(it)) {
                    it.cancel(mayInterruptIfRunning = true)
                    return true
                }
            }
            findRunningTask(id)?.also {
                removeRunningTask(it)
                return it.cancel(mayInterruptIfRunning = true)
            }

            false
        }
    }

    fun cancelAll() {
        // Tasks dropped from the queue here are still in pendingTasks and are cancelled below.
        queue.clear()
        queueLock.write {
            pendingTasks.forEach { it.cancel(mayInterruptIfRunning = true) }
            runningTasks.forEach { it.cancel(mayInterruptIfRunning = true) }

            pendingTasks.clear()
            runningTasks.clear()
        }
    }

    override fun execute(command: Runnable) {
        super.execute(asDownloadTask(command))
    }

    fun hasTask(id: String): Boolean {
        return queueLock.read {
            findTask(id) ?: findRunningTask(id)
        }?.let { true } ?: false
    }

    fun enqueueSource(source: DownloadSource): Future<DownloadResult>? {
        val downloadTask = DownloadTask.create(source = source)

        return downloadTask?.let { enqueue(it) }
    }

    fun enqueue(task: DownloadTask): Future<DownloadResult> {

        queueLock.write {
            // Added before execute because a worker may start the task at once, and beforeExecute
            // has to find it here to remove it.
            pendingTasks.add(task)
        }
        execute(task)

        return task
    }

    override fun pause() {
        super.pause()
        getExecutor().pause()
    }

    override fun resume() {
        super.resume()
        getExecutor().resume()
    }

}
