/*
 * Checks that cookieHeader follows the map assigned to PrismPlayerApi.player.cookies. A URL gets
 * the cookie string stored for its host, and other hosts get nothing; each new assignment replaces
 * the stored cookies, and null empties them. The fake config is installed before every test.
 */
package com.naver.prismplayer.net

import com.naver.prismplayer.installFakeConfig
import com.naver.prismplayer.player.PrismPlayerApi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CookieProviderTest {

    @Before
    fun install() {
        installFakeConfig()
    }

    @Test
    fun mediaRequestsCarryTheInstalledCookiesOfTheirDomain() {
        PrismPlayerApi.player.cookies = mapOf("media.example" to "a=1; b=2")

        assertEquals("a=1; b=2", cookieHeader("https://media.example/live/play.m3u8"))
        assertNull(cookieHeader("https://other.example/live/play.m3u8"))
    }

    @Test
    fun changedCookiesReplaceTheStoreAndClearedCookiesEmptyIt() {
        PrismPlayerApi.player.cookies = mapOf("media.example" to "a=1")
        // This read fills the store first, so the next assertion shows a replacement rather than a
        // first fill.
        cookieHeader("https://media.example/v.mp4")

        PrismPlayerApi.player.cookies = mapOf("media.example" to "c=3")
        assertEquals("c=3", cookieHeader("https://media.example/v.mp4"))

        // Null removes every cookie, so the same URL gets no header.
        PrismPlayerApi.player.cookies = null
        assertNull(cookieHeader("https://media.example/v.mp4"))
    }
}
