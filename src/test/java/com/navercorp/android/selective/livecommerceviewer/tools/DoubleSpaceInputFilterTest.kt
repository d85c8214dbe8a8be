/*
 * Feeds text to DoubleSpaceInputFilter as if inserted at the end of existing text. A space typed
 * after a trailing space is dropped, runs of spaces in a paste collapse to one, and null means the
 * input is accepted unchanged.
 */
package com.navercorp.android.selective.livecommerceviewer.tools

import android.text.SpannableString
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DoubleSpaceInputFilterTest {
    private fun filter(source: String, dest: String) =
        DoubleSpaceInputFilter().filter(source, 0, source.length, SpannableString(dest), dest.length, dest.length)

    @Test
    fun spacesCannotPileUpByTypingOrPasting() {
        assertEquals("", filter(" ", "hello "))
        assertEquals("a b c", filter("a  b   c", "").toString())
        assertNull(filter("abc", "x "))
    }
}
