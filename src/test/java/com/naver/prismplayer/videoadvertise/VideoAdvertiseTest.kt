/*
 * Checks two small ad helpers. AdUrlChecker.isDimension360Url is true only when the dimension
 * query parameter is 360, and false for another value or null. AdWidget.COMPANION's shared widgets
 * carry the AdWidget name constants.
 */
package com.naver.prismplayer.videoadvertise

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class VideoAdvertiseTest {

    @Test
    fun only360DimensionUrlsAreReported() {
        assertTrue(AdUrlChecker.isDimension360Url("https://ad/tag?dimension=360&x=1"))
        assertFalse(AdUrlChecker.isDimension360Url("https://ad/tag?dimension=180"))
        assertFalse(AdUrlChecker.isDimension360Url(null))
    }

    @Test
    fun sharedWidgetsCarryTheirNames() {
        assertEquals(AdWidget.COUNTDOWN_NAME, AdWidget.COMPANION.countdown.name)
        assertEquals(AdWidget.VIDEO_CLICK_NAME, AdWidget.COMPANION.videoClick.name)
        // Two reads give the very same instance, not a new widget each time.
        assertSame(AdWidget.COMPANION.countdown, AdWidget.COMPANION.countdown)
    }
}
