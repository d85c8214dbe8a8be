package com.naver.exoplayer.preloader

import com.naver.exoplayer.preloader.DownloadTask.DownloadResult
import java.util.concurrent.CancellationException
import java.util.concurrent.ExecutionException

/**
 * The result a failed or stopped download task reports: cancelling or interrupting it is
 * Cancelled, anything else a Failure carrying the download's own error.
 */
internal fun Throwable.toDownloadResult(): DownloadResult = when (this) {
    is CancellationException, is InterruptedException -> DownloadResult.Cancelled
    is ExecutionException -> cause.let { if (it is InterruptedException) DownloadResult.Cancelled else DownloadResult.Failure(it ?: this) }
    else -> DownloadResult.Failure(this)
}
