/*
 * Checks StringLengthChecker.checkMaxLength, which weighs the new text against a limit and
 * rewrites the EditText when the text is too heavy. An insertion is cut back to the longest run of
 * whole graphemes that fits. An edit that replaced characters (before above 0) and goes over the
 * limit is undone by restoring the old text.
 */
package com.navercorp.android.selective.livecommerceviewer.tools

import android.widget.EditText
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkManager
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class StringLengthCheckerTest {
    private lateinit var editText: EditText

    @Before
    fun setUp() {
        ShoppingLiveViewerSdkManager.applicationContext = RuntimeEnvironment.getApplication()
        editText = EditText(RuntimeEnvironment.getApplication())
    }

    /**
     * The EditText already holds the new text when the checker runs; old and before describe the
     * edit that produced it.
     */
    private fun type(old: String, new: String, limit: Int, before: Int = 0): String {
        editText.setText(new)
        StringLengthChecker.checkMaxLength(editText, new, limit, old, before)
        return editText.text.toString()
    }

    @Test
    fun pastedTextIsCutAtTheLastWholeGraphemeThatFits() {
        // "ab" weighs 8, the emoji 8, so "ab😀" fits 16 and the trailing "cd" is cut.
        assertEquals("ab\uD83D\uDE00", type("", "ab\uD83D\uDE00cd", 16))
        // An emoji never splits: at 12 only "ab" fits.
        assertEquals("ab", type("", "ab\uD83D\uDE00", 12))
    }

    @Test
    fun aSkinToneModifierBelongsToItsEmoji() {
        val thumbsUpMedium = "\uD83D\uDC4D\uD83C\uDFFD"
        // The four UTF-16 units form one grapheme that fits the limit of 8, so the skin-tone
        // modifier is never cut off its emoji.
        assertEquals(thumbsUpMedium, type("", thumbsUpMedium, 8))
    }

    @Test
    fun textAtTheExactLimitRejectsAnyInsertion() {
        assertEquals("abcd", type("abcd", "abcde", 16))
    }

    @Test
    fun aReplacingEditOverTheLimitIsRevertedWhole() {
        assertEquals("ab", type("ab", "xyzzy", 16, before = 1))
        assertEquals("xyz", type("ab", "xyz", 16, before = 1))
    }
}
