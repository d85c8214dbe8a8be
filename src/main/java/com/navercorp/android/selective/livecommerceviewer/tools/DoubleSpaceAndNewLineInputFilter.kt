/*
 * Android input filter that runs any inserted text containing a newline or a space through
 * removeNewlinesOrNull and then collapseSpaces. It rejects a source equal to " " when the field
 * already ends in a space. Text with neither character returns null, so it is kept as typed.
 */
package com.navercorp.android.selective.livecommerceviewer.tools

import android.text.InputFilter
import android.text.Spanned
import com.navercorp.android.selective.livecommerceviewer.tools.extension.collapseSpaces
import com.navercorp.android.selective.livecommerceviewer.tools.extension.removeNewlinesOrNull
import logging.Logger

class DoubleSpaceAndNewLineInputFilter : InputFilter {
    override fun filter(
        source: CharSequence?,
        start: Int,
        end: Int,
        dest: Spanned?,
        dstart: Int,
        dend: Int
    ): CharSequence? {
        return try {
            when {
                source?.contains('\n') == true || source?.contains(" ") == true -> {
                    when {
                        // Returning "" rejects the keystroke; the check reads the last character
                        // of the whole field, not the one at dstart.
                        source == " " && dest?.lastOrNull() == ' ' -> ""
                        else -> source.toString()
                            .removeNewlinesOrNull()
                            .collapseSpaces()
                    }
                }
                else -> null
            }
        } catch (e: Throwable) {
            Logger.error(TAG, "DoubleSpaceAndNewLineInputFilter > error:${e.message} source:$source dest:$dest", e)
            // Returning null on any exception accepts the input unchanged.
            null
        }
    }

    companion object {
        private val TAG = DoubleSpaceAndNewLineInputFilter::class.java.simpleName
    }
}
