package com.naver.exoplayer.cache

import android.content.Context
import com.google.android.exoplayer2.database.DatabaseProvider
import com.google.android.exoplayer2.database.StandaloneDatabaseProvider
import com.google.android.exoplayer2.upstream.DataSink
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.FileDataSource
import com.google.android.exoplayer2.upstream.cache.Cache
import com.google.android.exoplayer2.upstream.cache.CacheDataSink
import com.google.android.exoplayer2.upstream.cache.CacheKeyFactory
import com.naver.exoplayer.preloader.CacheKeyHelper
import com.naver.prismplayer.DrmScheme
import java.io.File

/**
 * The parts a preload cache is built from: one cache index database per process, plain file reads
 * from the cache, chunked cache writes, and cache keys tagged with the content id.
 */
object ExoCacheFactory {
    @Volatile
    private var databaseProvider: DatabaseProvider? = null

    @Synchronized
    fun getDatabaseProvider(context: Context): DatabaseProvider =
        databaseProvider ?: StandaloneDatabaseProvider(context.applicationContext).also { databaseProvider = it }

    fun getCacheReadFactory(): DataSource.Factory = FileDataSource.Factory()

    fun getCacheWriteSinkFactory(cache: Cache, maxChunkSize: Long): DataSink.Factory =
        CacheDataSink.Factory().setCache(cache).setFragmentSize(maxChunkSize)

    fun createCacheKeyFactory(id: String): CacheKeyFactory =
        CacheKeyFactory { spec -> CacheKeyHelper.buildCacheKeyFromSpec(spec, id) }

    /** Where a protected download of [scheme] is kept: app files, one per content [id]. */
    fun getSecureCacheFile(context: Context, scheme: DrmScheme, id: String): File =
        File(File(context.filesDir, "secure_cache/${scheme.schemeName}"), id)
}
