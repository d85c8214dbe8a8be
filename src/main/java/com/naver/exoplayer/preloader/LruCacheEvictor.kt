/*
 * Keeps a cache within maxBytes by deleting the least recently touched spans, while protecting a
 * few key spans of each media file. Each add, touch or removal callback from the cache updates
 * spanTree (access order), fileSpans (grouped by content id) and currentSize together. Adds and
 * file starts then run evictUntil. Eviction has two passes. The first takes only spans from files
 * that already hold minFileBytes and respects each file's protected spans. The second is a
 * fallback over all spans except protected playlist spans.
 */
package com.naver.exoplayer.preloader

import android.util.ArrayMap
import com.google.android.exoplayer2.upstream.cache.Cache
import com.google.android.exoplayer2.upstream.cache.CacheEvictor
import com.google.android.exoplayer2.upstream.cache.CacheSpan
import java.util.Comparator
import java.util.LinkedList
import java.util.TreeSet

/**
 * minFileBytes defaults to the larger of a tenth of maxBytes and 5 MiB. For example, a 200 MiB max
 * gives 20 MiB, and a 20 MiB max gives 5 MiB.
 */
class LruCacheEvictor @JvmOverloads constructor(
    /**
     * 缓存最大空间
     */
    private val maxBytes: Long,
    /**
     * 对于每个文件，期望最少预缓存的大小。该大小用于决定兜底取消缓存的地点
     */
    private val minFileBytes: Long = maxOf(maxBytes / 10, 5L * 1024 * 1024),
    private val initCallback: (() -> Unit)? = null
) : CacheEvictor {

    /**
     * Ordered oldest touch first. Ties are broken by the span's own ordering, so distinct spans
     * with equal timestamps both stay in the set.
     */
    private val spanTree = TreeSet<CacheSpan>(LastTouchComparator)
    private val fileSpans = ArrayMap<String, FileSpanStore>()
    private var currentSize = 0L

    /**
     * Returning true makes the cache report touches through onSpanTouched, which keeps spanTree in
     * access order.
     */
    override fun requiresCacheSpanTouches(): Boolean = true

    override fun onCacheInitialized() {
        initCallback?.invoke()
    }

    override fun onSpanAdded(cache: Cache, span: CacheSpan) {
        spanTree.add(span)

        // A span whose key yields no content id is still counted and can be evicted by age, but it
        // gets no per-file store.
        val contentId = CacheKeyHelper.getCacheContentIdFromPath(span.key)
        if (contentId != null) {
            val fileSpans = fileSpans[contentId] ?: FileSpanStore(minFileBytes).also {
                fileSpans[contentId] = it
            }
            fileSpans.addSpan(span)
        }
        currentSize += span.length

        evictUntil(cache, 0)
    }

    override fun onStartFile(cache: Cache, key: String, position: Long, length: Long) {
        evictUntil(cache, length)
    }

    override fun onSpanRemoved(cache: Cache, span: CacheSpan) {
        val contentId = CacheKeyHelper.getCacheContentIdFromPath(span.key)
        contentId?.let {
            fileSpans[contentId]?.removeSpan(span)
        }
        spanTree.remove(span)
        currentSize -= span.length
    }

    /**
     * The old span must leave spanTree before the new one is added, because their timestamps
     * differ. Adding also runs an eviction check.
     */
    override fun onSpanTouched(cache: Cache, oldSpan: CacheSpan, newSpan: CacheSpan) {
        onSpanRemoved(cache, oldSpan)
        onSpanAdded(cache, newSpan)
    }

    private val evictionQueue = LinkedList<CacheSpan>()

    /**
     * @param requiredSpace 未来预期需要的空闲缓存空间
     */
    private fun evictUntil(cache: Cache, requiredSpace: Long) {
        // Shadows the field: this is the size the cache would reach after requiredSpace more
        // bytes. For example, 90 stored plus 30 required gives 120 against a max of 100.
        val currentSize = currentSize + requiredSpace

        if (currentSize <= maxBytes) return

        //先从已达到最少预缓存大小的文件中清理可清理的span
        var remainingBytes = currentSize
        // Candidates are queued and removed after the loop, because each removal comes back
        // through onSpanRemoved and edits spanTree during iteration. With 120 against 100, spans
        // of 15 and 10 bring the total to 95, and the loop stops.
        for (span in spanTree) {
            val fileSpans = getFileSpans(span)

            if (fileSpans != null && fileSpans.reachedMinBytes() && fileSpans.canEvict(span)) {
                evictionQueue.add(span)
                remainingBytes -= span.length
                if (remainingBytes <= maxBytes) break
            }
        }

        while (evictionQueue.isNotEmpty()) {
            // A removal that throws is skipped, but its bytes stay subtracted from remainingBytes.
            kotlin.runCatching {
                cache.removeSpan(evictionQueue.poll())
            }
        }

        //fallback clear
        if (remainingBytes > maxBytes) {
            //按最近访问顺序清理，不可清理的playlist span除外
            for (span in spanTree) {
                // Runs over the spans that survived the first pass. Non-playlist spans are removed
                // regardless of file size or protection. Playlist spans are removed only when they
                // have no file store or canEvict allows it.
                if (SpanFileTypes.isPlaylistFile(span)) {
                    val fileSpans = getFileSpans(span)
                    if (fileSpans == null || fileSpans.canEvict(span)) {
                        evictionQueue.add(span)
                        remainingBytes -= span.length
                        if (remainingBytes <= maxBytes) break
                    }
                } else {
                    evictionQueue.add(span)
                    remainingBytes -= span.length
                    if (remainingBytes <= maxBytes) break
                }
            }
        }
        while (evictionQueue.isNotEmpty()) {
            kotlin.runCatching {
                cache.removeSpan(evictionQueue.poll())
            }
        }


    }


    private fun getFileSpans(span: CacheSpan): FileSpanStore? {
        val contentId = CacheKeyHelper.getCacheContentIdFromPath(span.key)
        return contentId?.let {
            fileSpans[it]
        }
    }

    private object LastTouchComparator : Comparator<CacheSpan> {
        override fun compare(lhs: CacheSpan, rhs: CacheSpan): Int {
            val lastTouchTimestampDelta = lhs.lastTouchTimestamp - rhs.lastTouchTimestamp
            return if (lastTouchTimestampDelta == 0L) {
                lhs.compareTo(rhs)
            } else if (lastTouchTimestampDelta < 0) {
                -1
            } else {
                1
            }
        }
    }


    /**
     * 记录某个文件的span，以及该文件已缓存的数据量
     */
    private class FileSpanStore(private val minBytes: Long) {
        @Volatile
        private var progressive: Boolean? = null
        private var totalBytes = 0L
        private val spans = TreeSet<CacheSpan>()
        private val evictable = LinkedList<CacheSpan>()

        fun addSpan(span: CacheSpan) {
            totalBytes += span.length
            spans.add(span)

            if (progressive == null) {
                val ext = SpanFileTypes.getFileExtension(span)

                // The first span with a known extension fixes the file's type. An unknown
                // extension returns early, so that span is counted but never protected, and the
                // next span tries again.
                progressive = when (ext) {
                    "ts", "m3u8", "mpd" -> false
                    "mp4" -> true
                    else -> return
                }
            }

            // The evictable list actually holds protected spans: the first slice of an mp4, or the
            // playlist of a segmented stream.
            if (progressive == true) {
                //对于progressive的视频，保留第一个slice
                if (span.position == 0L) evictable.add(span)
            } else {
                //对于非progressive的，保留playlist
                if (SpanFileTypes.isPlaylistFile(span)) evictable.add(span)
            }


        }

        /**
         * A protected span may be removed only once every tracked span of the file is protected,
         * for example an mp4 left with just its slice at position 0.
         */
        fun canEvict(span: CacheSpan) = (!evictable.contains(span) || evictable.size >= spans.size)


        fun removeSpan(span: CacheSpan) {
            totalBytes -= span.length
            spans.remove(span)
            evictable.remove(span)

        }

        fun reachedMinBytes(): Boolean = totalBytes >= minBytes
    }

    companion object {
        private const val DEBUG = false
        private val TAG = "PreLoader.${LruCacheEvictor::class.java.simpleName}"
    }
}
