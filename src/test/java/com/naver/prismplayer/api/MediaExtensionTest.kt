/*
 * Checks two Media helpers. overrideAdRequestIfEmpty builds an ad request from the info's adSystem
 * and the given tag only when the media has none and the tag is not empty; otherwise it returns
 * the same instance. toHmacUri yields null for an ApiItem with an empty Uri.
 */
package com.naver.prismplayer.api

import android.net.Uri
import com.naver.prismplayer.Media
import com.naver.prismplayer.MediaApi
import com.naver.prismplayer.MediaInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MediaExtensionTest {

    @Test
    fun anAdRequestIsSetOnlyWhereNoneIsAndATagIsGiven() {
        val info = """[{"adSystem":"GLAD"}]"""
        val plain = Media(emptyList<com.naver.prismplayer.MediaStreamSet>())
        assertEquals(MediaInfo("GLAD", "http://ad/vast"), plain.overrideAdRequestIfEmpty(info, "http://ad/vast").mediaAdRequest)
        assertSame(plain, plain.overrideAdRequestIfEmpty(info, ""))
        val withAd = plain.toBuilder().setMediaAdRequest(MediaInfo("X", "http://ad/own")).build()
        assertSame(withAd, withAd.overrideAdRequestIfEmpty(info, "http://ad/vast"))
    }

    @Test
    fun anApiWithoutAnAddressHasNoSignedUri() {
        assertNull(MediaApi.ApiItem(Uri.EMPTY).toHmacUri())
        // An ApiItem with a real address keeps its hmacKey in the signed uri.
        assertEquals("k", MediaApi.ApiItem(Uri.parse("http://api/count"), hmacKey = "k").toHmacUri()!!.hmacKey)
    }
}
