/*
 * Wraps a preload download in a FutureTask so an executor can run, cancel and wait on it. create
 * picks a downloader by content type, and the callable runs it with an optional progress listener.
 * cancel stops the downloader and the future together, and both get overloads return a
 * DownloadResult instead of throwing.
 */
package com.naver.exoplayer.preloader

import androidx.annotation.VisibleForTesting
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.offline.Downloader
import com.google.android.exoplayer2.util.Util
import com.naver.exoplayer.preloader.downloader.PreloadHlsDownloader
import java.util.concurrent.Callable
import java.util.concurrent.FutureTask
import java.util.concurrent.TimeUnit

class DownloadTask @VisibleForTesting constructor(
    val id: String,
    private val downloader: Downloader,
    private val queueTimestamp: Long = System.currentTimeMillis(),
    callable: Callable<DownloadResult>
) : FutureTask<DownloadTask.DownloadResult>(callable), Comparable<DownloadTask> {

    sealed class DownloadResult {

        object Success : DownloadResult()
        object Cancelled : DownloadResult()
        data class Failure(val throwable: Throwable) : DownloadResult()
    }

    companion object {

        @JvmStatic
        fun create(
            source: DownloadSource,
            downloadListener: Downloader.ProgressListener? = null
        ): DownloadTask? {

            // Only HLS is handled; for any other content type create returns null and nothing can
            // be queued.
            val downloader = when (Util.inferContentType(source.uri)) {
                C.TYPE_HLS -> {
                    PreloadHlsDownloader.create(source)
                }
                else -> {
                    null
                }
            }

            return downloader?.let {

                // Failures thrown here are turned into a result by get()
                val callable = Callable<DownloadResult> {
                    downloader.download(downloadListener)
                    DownloadResult.Success
                }
                DownloadTask(
                    id = source.id,
                    downloader = downloader,
                    queueTimestamp = source.queueTimestamp,
                    callable = callable
                )
            }
        }

    }

    /**
     * Same newest-first order as DownloadSource, so a PriorityBlockingQueue of tasks hands out the
     * latest request first.
     */
    override fun compareTo(other: DownloadTask): Int {
        return (other.queueTimestamp - queueTimestamp).toInt()
    }

    override fun cancel(mayInterruptIfRunning: Boolean): Boolean {
        // The downloader is told to stop before the future changes state, so a download already in
        // progress is halted too, not just marked cancelled.
        downloader.cancel()
        return super.cancel(mayInterruptIfRunning)
    }

    override fun get(): DownloadResult {
        return try {
            super.get()
        } catch (e: Throwable) {
            e.toDownloadResult()
        }
    }

    override fun get(timeout: Long, unit: TimeUnit): DownloadResult {
        return try {
            super.get(timeout, unit)
        } catch (e: Throwable) {
            e.toDownloadResult()
        }
    }

}
