/*
 * Pins down the string helpers: query parameters are replaced in place or appended, counts are
 * formatted with the 만 unit, and the viewer type is looked up from the path.
 */
package com.navercorp.android.selective.livecommerceviewer.tools.extension

import com.navercorp.android.selective.livecommerceviewer.tools.LiveViewerType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StringExtensionTest {

    @Test
    fun aQueryParameterIsReplacedInPlaceOrAppended() {
        // The existing swipe value is replaced where it stands, so the parameters after it keep
        // their order.
        assertEquals("https://v.example/lives/1?a=1&swipe=x&b=2", "https://v.example/lives/1?a=1&swipe=old&b=2".updateUrlParameter("swipe", "x"))
        assertEquals("https://v.example/lives/1?a=1&swipe=x", "https://v.example/lives/1?a=1".updateUrlParameter("swipe", "x"))
        // A blank value leaves the URL untouched instead of appending swipe=.
        assertEquals("https://v.example/lives/1?a=1", "https://v.example/lives/1?a=1".updateUrlParameter("swipe", " "))
        assertEquals("https://v.example/a?k=v&k2=v2", "https://v.example/a?k=v".addQueryParams("k2", "v2"))
        // A pair that is already present is not appended a second time.
        assertEquals("https://v.example/a?k=v", "https://v.example/a?k=v".addQueryParams("k", "v"))
    }

    @Test
    fun countsAboveTenThousandAreShownInManUnitsWithoutRounding() {
        assertEquals("9,999", 9_999.formatKoreanCount())
        assertEquals("1.2만", 12_999.formatKoreanCount())
        assertEquals("3만", 30_500.formatKoreanCount())
        // 123,456 gives 12.3456 and shows as 12만, with no decimal.
        assertEquals("12만", 123_456.formatKoreanCount())
        assertEquals("-5", (-5).formatKoreanCount())
    }

    @Test
    fun theViewerTypeComesFromTheFirstPathSegment() {
        assertEquals(LiveViewerType.REPLAY, "https://v.example/replays/12".getViewerType())
        assertEquals(LiveViewerType.SHORT_CLIP, "https://v.example/shortclips/3".getViewerType())
        // A URL with no path segment has no viewer type.
        assertNull("https://v.example/".getViewerType())
    }
}
