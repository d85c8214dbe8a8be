/*
 * Checks UrlEncoder.encode: ordinary and no-break spaces both become %20, and & is still escaped.
 */
package app.url

import org.junit.Assert.assertEquals
import org.junit.Test

class UrlEncoderTest {

    @Test
    fun spacesOfBothKindsBecomePercentTwenty() {
        assertEquals("a%20b%20c%26d", UrlEncoder.encode("a b\u00A0c&d"))
    }
}
