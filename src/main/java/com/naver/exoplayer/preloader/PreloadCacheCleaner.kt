/*
 * Deletes the preload cache directory once when the stored cache version is older than VERSION,
 * then records the new version in player preferences.
 */
package com.naver.exoplayer.preloader

import com.naver.prismplayer.player.PrismPlayerApi
import java.io.File

object PreloadCacheCleaner {

    /**
     * v1:
     *  - 기존 cache 폴더 삭제
     */
    private const val VERSION = 1

    fun clearOutdatedCache(cacheDir: File) {
        val cacheVersion = PrismPlayerApi.player.preferences().preloadCacheVersion

        if (cacheVersion < VERSION) {
            runCleanup(cacheVersion, cacheDir)
            PrismPlayerApi.player.preferences().preloadCacheVersion = 1
        }
    }

    private fun runCleanup(version: Int, file: File) {
        // Only a stored version of 0 triggers deletion; any other value leaves the files in place.
        when (version) {
            0 -> {
                file.deleteRecursively()
            }
        }
    }
}
