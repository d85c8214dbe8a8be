/*
 * Checks getRedirectUri, which builds a redirect page link on the given domain and adds
 * broadcast_id taken from the viewer URL.
 */
package com.garnotra.ec.live.naver

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CalreDexUriBuilderTest {

    @Test
    fun redirectUriTakesTheLastAllDigitSegmentAsBroadcastId() {
        // Of live, 123 and abc, only 123 is all digits, so it becomes the id.
        val uri = CalreDexUriBuilder.getRedirectUri("https://view.example/live/123/abc", "mall.example")

        assertEquals("https://mall.example/m/apps/navershoppinglive/naver_mobile_redirect.html?broadcast_id=123", uri.toString())
    }

    @Test
    fun redirectUriLeavesOutTheIdWhenTheUrlEndsInASlash() {
        // A URL ending in a slash gets no broadcast_id, even though 123 is in its path.
        val uri = CalreDexUriBuilder.getRedirectUri("https://view.example/live/123/", "mall.example")

        assertNull(uri.getQueryParameter("broadcast_id"))
    }
}
