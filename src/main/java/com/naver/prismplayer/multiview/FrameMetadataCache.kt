/*
 * Keeps a short newest-first history of track ids, each with the timestamp it started at, so
 * callers can ask which id was current at a given time. addEntry prepends and findTrackId scans
 * from newest to oldest, so the first match is the latest one. Each instance locks its own list,
 * while entry objects are reused through one pool shared by every instance.
 */
package com.naver.prismplayer.multiview

import java.util.LinkedList

internal class FrameMetadataCache(private val capacity: Int = DEFAULT_CAPACITY) {
    companion object {
        private const val DEFAULT_CAPACITY = 20

        private val POOL = CacheEntryPool()

        private val RECYCLED = LinkedList<CacheEntry>()
    }

    private val entries = LinkedList<CacheEntry>()
    private val lock = Any()

    fun clear() {
        synchronized(lock) {
            entries.forEach {
                POOL.recycle(it)
            }
            entries.clear()
        }
    }

    fun findTrackId(predicate: (String, Long) -> Boolean): String? {
        synchronized(lock) {
            entries.forEach { e ->
                if (predicate(e.id, e.timestamp)) {
                    return e.id
                }
            }
        }
        return null
    }

    fun addEntry(id: String, timestroke: Long): Boolean {
        synchronized(lock) {
            if (entries.isNotEmpty()) {
                // An older timestamp drops the whole history: with [B@200, A@100], addEntry(C, 50)
                // leaves only [C@50].
                if (entries.first.timestamp > timestroke) {
                    entries.forEach {
                        POOL.recycle(it)
                    }
                    entries.clear()
                }

                // Repeating the newest id is refused and returns false, so that id keeps its
                // earlier start time.
                if (entries.isNotEmpty() && entries.first.id == id) {
                    return false
                }
            }

            entries.add(0, POOL.obtain(id, timestroke))
            while (entries.size > capacity) {
                POOL.recycle(entries.removeLast())
            }
        }
        return true
    }

    /**
     * With [C@300, B@200, A@100], findTrackIdAt(250) returns B.
     */
    fun findTrackIdAt(timestamp: Long) = findTrackId { _, t -> t <= timestamp }

    private class CacheEntryPool {
        private val entries get() = RECYCLED

        fun obtain(id: String, timestamp: Long): CacheEntry {
            synchronized(entries) {
                return if (entries.isEmpty()) {
                    CacheEntry(id, timestamp)
                } else {
                    entries.pop().also { entry ->
                        entry.id = id
                        entry.timestamp = timestamp
                    }
                }
            }
        }

        fun recycle(entry: CacheEntry) {
            synchronized(entries) {
                // Past 20 idle entries, recycled ones are not kept and are left for garbage
                // collection.
                if (entries.size < DEFAULT_CAPACITY) {
                    entries.add(entry)
                }
            }
        }
    }

    private class CacheEntry(var id: String, var timestamp: Long)
}
