package com.naver.prismplayer.utils

import com.google.android.exoplayer2.upstream.cache.Cache

/** The playback cache, once a data source factory has set one up. */
object CacheUtils {
    @JvmStatic
    @Volatile
    var cache: Cache? = null

    /** Drops what is cached under [key], so the next read goes to the network. */
    @JvmStatic
    fun remove(key: String) {
        cache?.removeResource(key)
    }
}
