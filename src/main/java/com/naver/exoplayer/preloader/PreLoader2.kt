/*
 * Offers a small preloading API plus the cache plumbing it needs. PreLoader2 turns each request
 * into a DownloadSource and hands it to a PreLoader sized by threadCount. It forwards cancel,
 * pause, resume and status queries by id. The companion builds a SimpleCache driven by
 * LruCacheEvictor and publishes it through CacheUtils.cache. It also makes data source factories
 * that use that cache, with keys from ExoCacheFactory.createCacheKeyFactory(id).
 */
package com.naver.exoplayer.preloader

import android.content.Context
import android.net.Uri
import com.google.android.exoplayer2.upstream.cache.Cache
import com.google.android.exoplayer2.upstream.cache.CacheDataSource
import com.google.android.exoplayer2.upstream.cache.CacheKeyFactory
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import com.google.android.exoplayer2.upstream.DataSink
import com.google.android.exoplayer2.upstream.DataSource
import com.naver.exoplayer.cache.ExoCacheFactory
import com.naver.prismplayer.utils.CacheUtils
import java.io.File

/**
 * 预加载任务管理，支持取消、暂停和恢复。
 */
class PreLoader2 @JvmOverloads constructor(
    threadCount: Int = DEFAULT_THREAD_COUNT
) {
    private val taskManager = PreLoader(threadCount)

    fun cancel(id: String) {
        taskManager.cancelTask(id)
    }

    /**
     * @param length:长度
     */
    fun preload(
        id: String,
        uri: Uri,
        offset: Long,
        length: Long,
        cacheDataSourceFactory: CacheDataSource.Factory
    ) {
        val normalizedOffset = normalizeOffset(offset)
        val normalizedLength = normalizeLength(length)
        val source = DownloadSource(
            id, uri, position = normalizedOffset,
            duration = normalizedLength, cacheDataSourceFactory = cacheDataSourceFactory,
        )
        taskManager.enqueueSource(source)
    }

    fun isPreloading(id: String): Boolean = taskManager.hasTask(id)

    fun pause() {
        taskManager.pause()
    }

    fun resume() {
        taskManager.resume()
    }

    private fun normalizeLength(length: Long): Long {
        // Long.MIN_VALUE passes through unchanged, and any other negative length becomes 0. For
        // example, -5 gives 0 and 4096 stays 4096.
        return if (length == Long.MIN_VALUE) Long.MIN_VALUE else length.coerceAtLeast(0)
    }

    private fun normalizeOffset(offset: Long): Long {
        // A negative offset starts from 0, so -100 gives 0.
        return offset.coerceAtLeast(0)
    }


    companion object Factory {
        val TAG = "PreLoader.${PreLoader2::class.java.simpleName}"
        const val DEBUG = false
        private const val DEFAULT_THREAD_COUNT = 2

        fun createCache(
            context: Context,
            cacheDir: File,
            maxBytes: Long,
            minFileBytes: Long,
            initCallback: (() -> Unit)? = null
        ): Cache {
            // Runs before SimpleCache opens the directory. SimpleCache allows only one open
            // instance per directory, so creating a second cache on the same cacheDir while one is
            // open fails.
            PreloadCacheCleaner.clearOutdatedCache(cacheDir)

            // minFileBytes is passed explicitly here, so the evictor's default is not used.
            val evictor = LruCacheEvictor(maxBytes, minFileBytes, initCallback)
            // It is the playback cache too: a source with the playback cache reads from it.
            return SimpleCache(
                cacheDir,
                evictor,
                ExoCacheFactory.getDatabaseProvider(context)
            ).also { CacheUtils.cache = it }
        }

        /**
         * @param maxChunkSize 每次写入文件的块大小
         */
        fun createCachingFactory(
            cache: Cache,
            upstreamFactory: DataSource.Factory,
            id: String,
            writeToCache: Boolean = true,
            maxChunkSize: Long = 5L * 1024 * 1024,
            flags: Int = CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR
        ): DataSource.Factory {
            // With writeToCache false the sink factory is null, so data sources read from the
            // cache and upstream but store nothing. The event listener is always null.
            return CachingDataSourceFactory(
                cache,
                upstreamFactory,
                ExoCacheFactory.getCacheReadFactory(),
                if (writeToCache) ExoCacheFactory.getCacheWriteSinkFactory(
                    cache, maxChunkSize
                ) else null,
                flags, createEventListener(), ExoCacheFactory.createCacheKeyFactory(id)
            )
        }

        fun createDataSourceFactory(
            cache: Cache,
            upstreamFactory: DataSource.Factory,
            id: String,
            maxChunkSize: Long = 5L * 1024 * 1024
        ): CacheDataSource.Factory {
            // Unlike createCachingFactory, this always writes to the cache and sets no flags, so
            // FLAG_IGNORE_CACHE_ON_ERROR is not applied.
            return CacheDataSource.Factory()
                .setCache(cache)
                .setUpstreamDataSourceFactory(upstreamFactory)
                .setCacheKeyFactory(ExoCacheFactory.createCacheKeyFactory(id))
                .setCacheWriteDataSinkFactory(ExoCacheFactory.getCacheWriteSinkFactory(cache, maxChunkSize))
                .setCacheReadDataSourceFactory(ExoCacheFactory.getCacheReadFactory())
        }

        /**
         * 不设置缓存事件监听
         */
        private fun createEventListener(): CacheDataSource.EventListener? {
            return null
        }
    }

    private class CachingDataSourceFactory(
        private val cache: Cache,
        private val upstreamFactory: DataSource.Factory,
        private val cacheReadFactory: DataSource.Factory,
        private val cacheWriteSinkFactory: DataSink.Factory?,
        private val flags: Int,
        private val eventListener: CacheDataSource.EventListener?,
        private val cacheKeyFactory: CacheKeyFactory,
    ) : DataSource.Factory {
        /**
         * Each call builds a fresh upstream source, cache reader and sink, so data sources share
         * only the cache and the key factory.
         */
        override fun createDataSource(): DataSource {
            return CacheDataSource(
                cache,
                upstreamFactory.createDataSource(),
                cacheReadFactory.createDataSource(),
                cacheWriteSinkFactory?.createDataSink(),
                flags, eventListener, cacheKeyFactory
            )
        }
    }
}
