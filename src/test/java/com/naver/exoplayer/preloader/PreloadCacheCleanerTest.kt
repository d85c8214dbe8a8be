/*
 * Checks that clearing an outdated preload cache deletes the folder on the first call and records
 * preload cache version 1 in the player's preferences. A recreated folder then survives a second
 * call. installFakeConfig must run first so that PrismPlayerApi.player and its preferences exist.
 */
package com.naver.exoplayer.preloader

import com.naver.prismplayer.installFakeConfig
import com.naver.prismplayer.player.PrismPlayerApi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PreloadCacheCleanerTest {

    @get:Rule
    val folder = TemporaryFolder()

    @Test
    fun anOutdatedCacheFolderIsDeletedOnceAndTheVersionRecorded() {
        installFakeConfig()
        val cacheDir = folder.newFolder("preload").apply { File(this, "span.v3.exo").writeText("x") }

        PreloadCacheCleaner.clearOutdatedCache(cacheDir)
        assertFalse(cacheDir.exists())
        assertEquals(1, PrismPlayerApi.player.preferences().preloadCacheVersion)

        // The folder is recreated so the second call has something it could delete; its survival
        // shows that the recorded version stops a repeat clear.
        cacheDir.mkdirs()
        PreloadCacheCleaner.clearOutdatedCache(cacheDir)
        assertTrue(cacheDir.exists())
    }
}
