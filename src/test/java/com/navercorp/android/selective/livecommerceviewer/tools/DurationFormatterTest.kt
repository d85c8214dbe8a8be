/*
 * Checks parseDuration, which reads colon-separated fields from the right as seconds, minutes and
 * hours in milliseconds. It also checks formatDuration, which rounds to the nearest second, so
 * 124500 becomes 02:05, and adds an hours field only when hours are nonzero.
 */
package com.navercorp.android.selective.livecommerceviewer.tools

import org.junit.Assert.assertEquals
import org.junit.Test

class DurationFormatterTest {
    @Test
    fun clockTextIsReadFromTheRightAndScaledToMilliseconds() {
        assertEquals(3_723_000L, DurationFormatter.parseDuration("01:02:03"))
        assertEquals(125_000L, DurationFormatter.parseDuration("2:05"))
        assertEquals(0L, DurationFormatter.parseDuration(" "))
        // A field that is not a number counts as zero, so x:05 gives 5000.
        assertEquals(5_000L, DurationFormatter.parseDuration("x:05"))
    }

    @Test
    fun durationsShowHoursOnlyWhenThereAreAnyAndRoundToTheSecond() {
        assertEquals("02:05", DurationFormatter.formatDuration(124_500L))
        assertEquals("1:02:05", DurationFormatter.formatDuration(3_725_000L))
    }
}
