/*
 * Checks the logger's attribute rules. A 65-character key, the reserved UserId and a key starting
 * with a digit are all refused. A 40000-character value is kept but cut to 30720 characters. After
 * 20 keys, new keys are refused, but existing ones can still change. The handler is built with its
 * own empty attribute map and set, so each test starts with no attributes.
 */
package com.naver.nelo.sdk.android.logger

import com.naver.nelo.sdk.android.LogLevel
import com.naver.nelo.sdk.android.logger.loghandler.BufferedLogHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.ConcurrentHashMap

@RunWith(RobolectricTestRunner::class)
class NeloLoggerTest {
    private val logger = NeloLogger(BufferedLogHandler("http://collector.invalid/log", LogLevel.DEBUG, ConcurrentHashMap(), mutableSetOf()))

    @Test
    fun attributeKeysAndValuesAreChecked() {
        logger.addAttribute("k".repeat(65), "v")
        logger.addAttribute("UserId", "spoofed")
        logger.addAttribute("9lives", "v")
        logger.addAttribute("big", "x".repeat(40000))
        assertNull(logger.getAttribute("k".repeat(65)))
        assertNull(logger.getAttribute("UserId"))
        assertNull(logger.getAttribute("9lives"))
        // The oversized value is stored, cut to exactly 30720 characters.
        assertEquals(30720, logger.getAttribute("big")!!.length)

        // UserId is refused by addAttribute but set through setUserId.
        logger.setUserId("u1")
        assertEquals("u1", logger.getAttribute("UserId"))
    }

    @Test
    fun noMoreThanTwentyAttributesButExistingOnesMayChange() {
        // a0 to a19 fill the 20 slots, so a20 is refused.
        repeat(21) { logger.addAttribute("a$it", "v") }
        logger.addAttribute("a0", "changed")

        assertNull(logger.getAttribute("a20"))
        assertEquals("changed", logger.getAttribute("a0"))
    }
}
