/*
 * Keeps an EditText within a byte budget in which each emoji counts 8 and every other character
 * counts 4. checkMaxLength either trims a pure insertion grapheme by grapheme or, for other edits,
 * rolls the text back to lastString. Both paths write through setTextKeepingSelection, and any
 * error thrown is only logged.
 */
package com.navercorp.android.selective.livecommerceviewer.tools

import android.widget.EditText
import com.navercorp.android.selective.livecommerceviewer.tools.emojis.EmojiTextParser
import logging.DebugLogger
import logging.Logger

internal object StringLengthChecker {

    private val TAG = StringLengthChecker::class.java.simpleName

    private const val EMOJI_BYTES = 8

    fun checkMaxLength(
        editText: EditText,
        str: String?,
        maxLengthByte: Int,
        lastString: String,
        before: Int
    ) {
        if (str == null) return

        try {
            // When before is 0 and the old text is already exactly at the limit, the old text is
            // restored, so nothing can be added.
            if (isUnlimited(before)) {
                if (hasExactBytes(lastString, maxLengthByte)) {
                    setTextKeepingSelection(editText, lastString)
                    return
                }
                // The inserted part is what str holds between the shared prefix and the old tail.
                // For example, lastString "ab", str "abcd" and a limit of 12 give inserted "cd".
                // "abc" is 12 bytes and is kept, while "abcd" is 16 bytes, so the text becomes
                // "abc".
                val prefix = str.commonPrefixWith(lastString)
                val suffix = lastString.substring(prefix.length)
                val inserted = str.substring(prefix.length, (str.length - suffix.length).coerceAtLeast(prefix.length))
                val inputBuilder = StringBuilder()
                for (grapheme in EmojiTextParser.splitGraphemes(inserted)) {
                    val candidate = "$prefix$inputBuilder$grapheme$suffix"
                    if (exceedsMaxBytes(candidate, maxLengthByte)) {
                        setTextKeepingSelection(editText, "$prefix$inputBuilder$suffix")
                        return
                    }
                    inputBuilder.append(grapheme)
                }
            } else {
                // Other edits are not trimmed. An oversized result is replaced by the whole of
                // lastString.
                if (exceedsMaxBytes(str, maxLengthByte)) {
                    setTextKeepingSelection(editText, lastString)
                }
            }
        } catch (e: Throwable) {
            Logger.e(
                TAG,
                "StringLengthChecker > checkMaxLength > editText:$editText str:$str, maxLengthByte:$maxLengthByte lastString:$lastString, before:$before",
                e
            )
        }
    }

    private fun measureBytes(str: String, normalByte: Int = 4): Int {
        val emojiBytes = EmojiTextParser.countEmojis(str) * EMOJI_BYTES
        val strBytes = EmojiTextParser.removeEmojis(str).length * normalByte
        DebugLogger.d(TAG, "emojiBytes=$emojiBytes, strBytes=$strBytes, (emojisBytes + strBytes)=${emojiBytes + strBytes}")
        return emojiBytes + strBytes
    }

    private fun isUnlimited(before: Int): Boolean = before == 0

    private fun hasExactBytes(str: String, maxLengthByte: Int): Boolean =
        measureBytes(str) == maxLengthByte

    private fun exceedsMaxBytes(str: String, maxLengthByte: Int): Boolean =
        measureBytes(str) > maxLengthByte

    private fun setTextKeepingSelection(editText: EditText, text: String) {
        // A cursor at the end gives 0, which later means placing the cursor at the new end. Any
        // other cursor moves back by one, so 5 becomes 4.
        var selectionStart = if (editText.selectionStart == editText.text.length) 0 else editText.selectionStart - 1
        DebugLogger.d(TAG, "editText.selectionStart=${editText.selectionStart}, text.length=${editText.text.length}, selectionStart=$selectionStart")
        editText.setText(text)
        if (selectionStart <= 0) selectionStart = editText.text.length
        editText.setSelection(selectionStart)
    }
}
