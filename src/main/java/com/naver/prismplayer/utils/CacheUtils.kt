/*
 * Holds the shared playback cache and drops a content's cached resources from it by key.
 */
package com.naver.prismplayer.utils

import com.google.android.exoplayer2.upstream.cache.Cache
import com.naver.exoplayer.preloader.CacheKeyHelper

/** The playback cache: the preloader's cache, once PreLoader2.createCache has made it. */
object CacheUtils {
    @JvmStatic
    @Volatile
    var cache: Cache? = null

    /** Drops what is cached under [key] (a content's entries are tagged with it), so the next read goes to the network. */
    @JvmStatic
    fun remove(key: String) {
        val cache = cache ?: return
        // The matching keys are all collected before any removal, so removing doesn't disturb the
        // walk over the cache's keys.
        cache.keys.filter { it == key || CacheKeyHelper.getCacheContentIdFromPath(it) == key }.forEach(cache::removeResource)
    }
}
