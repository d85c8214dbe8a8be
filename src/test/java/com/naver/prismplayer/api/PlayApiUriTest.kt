/*
 * Checks how VodPlayUri and LivePlaybackUri pick an address and HMAC key from config entries,
 * which the test sets as system properties on top of the fake config.
 */
package com.naver.prismplayer.api

import com.naver.prismplayer.MediaApi.ApiStage
import com.naver.prismplayer.installFakeConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PlayApiUriTest {

    @Test
    fun playApisAreChosenByStageVersionAndRegion() {
        // Keys 50 to 58 hold VOD addresses and keys 62 to 64 hold live ones, each ending in its
        // key number, so every assertion shows which entry was picked.
        installFakeConfig()
        (50..58).forEach { System.setProperty("prismplayer.key.$it", "http://127.0.0.1/play/$it") }
        (62..64).forEach { System.setProperty("prismplayer.key.$it", "http://127.0.0.1/live/$it") }
        System.setProperty("prismplayer.hmac.real", "live-key")

        // The entry moves with stage, version and region: candidate v2 KR gives 51, release v2
        // with a lowercase jp gives 55, and development v3 JP gives 56.
        assertEquals("http://127.0.0.1/play/51", VodPlayUri.uriOf(ApiStage.CANDIDATE, 2, "KR")!!.uri.toString())
        assertEquals("http://127.0.0.1/play/55", VodPlayUri.uriOf(ApiStage.RELEASE, 2, "jp")!!.uri.toString())
        assertEquals("http://127.0.0.1/play/56", VodPlayUri.uriOf(ApiStage.DEVELOPMENT, 3, "JP")!!.uri.toString())
        // Release VOD has no hmac, while live release takes the hmac.real value and live
        // development has none.
        assertNull(VodPlayUri.hmacOf(ApiStage.RELEASE))
        assertEquals("http://127.0.0.1/live/62", LivePlaybackUri.uriOf(ApiStage.DEVELOPMENT).uri.toString())
        assertNull(LivePlaybackUri.uriOf(ApiStage.DEVELOPMENT).hmacKey)
        assertEquals("live-key", LivePlaybackUri.uriOf(ApiStage.RELEASE).hmacKey)
        assertEquals("http://127.0.0.1/live/63", LivePlaybackUri.uriOf(ApiStage.CANDIDATE).uri.toString())
    }
}
