/*
 * Hands out the pieces of the download cache: a database provider and a SimpleCache under
 * files/downloads, both made lazily, plus file readers, chunked sinks and key factories that fold
 * a content id into each key. getDownloadCache gets the database provider first and builds the
 * cache on it. createCacheFactory takes its context from PrismPlayerApi.player, so a player must
 * exist before it is called. getSecureCacheFile gives files/secure_cache/<scheme name>/<id>.
 */
package com.naver.exoplayer.cache

import android.content.Context
import com.google.android.exoplayer2.database.DatabaseProvider
import com.google.android.exoplayer2.database.StandaloneDatabaseProvider
import com.google.android.exoplayer2.upstream.DataSink
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.FileDataSource
import com.google.android.exoplayer2.upstream.cache.Cache
import com.google.android.exoplayer2.upstream.cache.CacheDataSink
import com.google.android.exoplayer2.upstream.cache.CacheDataSource
import com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import com.google.android.exoplayer2.upstream.cache.CacheKeyFactory
import com.naver.exoplayer.preloader.CacheKeyHelper
import com.naver.prismplayer.DrmScheme
import com.naver.prismplayer.player.PrismPlayerApi
import java.io.File

/**
 * The parts a preload cache is built from: one cache index database per process, plain file reads
 * from the cache, chunked cache writes, and cache keys tagged with the content id.
 */
object ExoCacheFactory {
    /**
     * Made on the first request, then kept for the life of the process.
     */
    @Volatile
    private var databaseProvider: DatabaseProvider? = null

    /**
     * Synchronized on this object, like getDownloadCache, so two threads cannot each build a
     * provider. The application context is used so that no Activity is held.
     */
    @Synchronized
    fun getDatabaseProvider(context: Context): DatabaseProvider =
        databaseProvider ?: StandaloneDatabaseProvider(context.applicationContext).also { databaseProvider = it }

    fun getCacheReadFactory(): DataSource.Factory = FileDataSource.Factory()

    /**
     * Data written through the sink is split into cache files of at most maxChunkSize bytes each.
     */
    fun getCacheWriteSinkFactory(cache: Cache, maxChunkSize: Long): DataSink.Factory =
        CacheDataSink.Factory().setCache(cache).setFragmentSize(maxChunkSize)

    fun createCacheKeyFactory(id: String): CacheKeyFactory =
        CacheKeyFactory { spec -> CacheKeyHelper.buildCacheKeyFromSpec(spec, id) }

    /**
     * Built once and reused, because ExoPlayer's SimpleCache refuses a second instance on a folder
     * that is already in use.
     */
    @Volatile
    private var downloadCache: Cache? = null

    /** The cache that downloads are written into: app files, never evicted. */
    @Synchronized
    fun getDownloadCache(context: Context): Cache = downloadCache
        ?: SimpleCache(File(context.filesDir, "downloads"), NoOpCacheEvictor(), getDatabaseProvider(context))
            .also { downloadCache = it }

    /** Downloads of content [id] through [upstream] into the download cache of the installed player. */
    fun createCacheFactory(id: String, upstream: DataSource.Factory): CacheDataSource.Factory =
        CacheDataSource.Factory()
            .setCache(getDownloadCache(PrismPlayerApi.player.context))
            .setUpstreamDataSourceFactory(upstream)
            .setCacheKeyFactory(createCacheKeyFactory(id))

    /** Where a protected download of [scheme] is kept: app files, one per content [id]. */
    fun getSecureCacheFile(context: Context, scheme: DrmScheme, id: String): File =
        File(File(context.filesDir, "secure_cache/${scheme.schemeName}"), id)
}
