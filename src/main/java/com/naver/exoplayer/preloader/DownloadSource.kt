/*
 * Describes one preload request: the URI and id, the position and duration to cover, and the cache
 * factory to write through, with queueTimestamp defaulting to creation time.
 */
package com.naver.exoplayer.preloader

import android.net.Uri
import com.google.android.exoplayer2.upstream.cache.CacheDataSource

data class DownloadSource(
    val id: String,
    val uri: Uri,
    val position: Long,
    val duration: Long,
    val cacheDataSourceFactory: CacheDataSource.Factory,
    val queueTimestamp: Long = System.currentTimeMillis()
) : Comparable<DownloadSource> {

    /**
     * Newer first: this at 2000 against other at 1000 gives -1000, so this sorts ahead.
     */
    override fun compareTo(other: DownloadSource): Int {
        return (other.queueTimestamp - queueTimestamp).toInt()
    }
}
