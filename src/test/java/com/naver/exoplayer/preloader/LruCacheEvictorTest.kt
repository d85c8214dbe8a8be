/*
 * Tests LruCacheEvictor inside an ExoPlayer SimpleCache kept in a temporary folder. Each test
 * writes files under keys that CacheKeyHelper builds from an id and a file name, pushes the cache
 * over its byte limit, and checks which keys remain. The evictor's first number is the cache's
 * byte limit, and the second is a per-file minimum.
 */
package com.naver.exoplayer.preloader

import android.net.Uri
import com.google.android.exoplayer2.database.StandaloneDatabaseProvider
import com.google.android.exoplayer2.upstream.ByteArrayDataSource
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.cache.CacheDataSource
import com.google.android.exoplayer2.upstream.cache.CacheWriter
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LruCacheEvictorTest {
    @get:Rule
    val tmp = TemporaryFolder()

    private fun cache(maxBytes: Long, minFileBytes: Long) =
        SimpleCache(tmp.newFolder(), LruCacheEvictor(maxBytes, minFileBytes), StandaloneDatabaseProvider(RuntimeEnvironment.getApplication()))

    private fun key(id: String, name: String) = CacheKeyHelper.buildCacheKey(Uri.parse("http://cdn.invalid/v/$name"), id)

    private fun SimpleCache.write(id: String, name: String, bytes: Int) {
        // CacheWriter reads the given zero bytes through a CacheDataSource, which stores them in
        // the cache under the key set on the DataSpec.
        CacheWriter(CacheDataSource(this, ByteArrayDataSource(ByteArray(bytes))), DataSpec.Builder()
            .setUri("http://cdn.invalid/v/$name").setKey(key(id, name)).build(), null, null).cache()
        // Sleeping 2 ms keeps any two writes out of the same millisecond, so the order of use is
        // the order of writing.
        Thread.sleep(2)
    }

    @Test
    fun evictionTakesTheOldestSegmentAndKeepsThePlaylist() {
        val cache = cache(maxBytes = 3000, minFileBytes = 1000)
        cache.write("a", "a.m3u8", 500)
        // 500 + 3 × 1000 = 3500 bytes exceeds 3000, so a file must go. The oldest segment, a0.ts,
        // is removed, while the playlist written before it stays.
        listOf("a0.ts", "a1.ts", "a2.ts").forEach { cache.write("a", it, 1000) }

        assertEquals(setOf(key("a", "a.m3u8"), key("a", "a1.ts"), key("a", "a2.ts")), cache.keys)
        cache.release()
    }

    @Test
    fun filesBelowTheirMinimumAreSparedWhileOthersCanGive() {
        val cache = cache(maxBytes = 3000, minFileBytes = 1500)
        cache.write("b", "b0.ts", 800)
        // 800 + 3 × 1000 = 3800 bytes exceeds 3000. b0.ts, written first, stays and a0.ts goes
        // instead.
        listOf("a0.ts", "a1.ts", "a2.ts").forEach { cache.write("a", it, 1000) }

        assertEquals(setOf(key("b", "b0.ts"), key("a", "a1.ts"), key("a", "a2.ts")), cache.keys)
        cache.release()
    }
}
