/*
 * Checks DisplayOptionSelectedInfo, which holds one selected value per option slot. Its display
 * name joins the filled slots with " / ", and a slot can be chosen only once the slot before it
 * has a value.
 */
package app.zaltania.option

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class DisplayOptionSelectedInfoTest {

    @Test
    fun displayNameSkipsEmptySlots() {
        val info = DisplayOptionSelectedInfo(listOf("Red", null, "", "L"), null)

        assertEquals("Red / L", info.joinToOptionDisplayName())
    }

    @Test
    fun anOptionIsEnabledOnlyOnceTheSlotBeforeItIsFilled() {
        val info = DisplayOptionSelectedInfo(listOf(null, null), null)

        assertTrue(info.isOptionEnable(null, 0))
        assertFalse(info.isOptionEnable(null, 1))
        // setOptionAtIndex returns an info with slot 0 filled, and that enables slot 1.
        assertTrue(info.setOptionAtIndex(0, "Red").isOptionEnable(null, 1))
    }
}
