/*
 * Android input filter that runs any inserted text containing a space through collapseSpaces. It
 * rejects a source equal to " " when the field already ends in a space. Text without spaces
 * returns null, so Android keeps it as typed.
 */
package com.navercorp.android.selective.livecommerceviewer.tools

import android.text.InputFilter
import android.text.Spanned
import com.navercorp.android.selective.livecommerceviewer.tools.extension.collapseSpaces
import logging.Logger

class DoubleSpaceInputFilter : InputFilter {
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
                source?.contains(" ") == true -> {
                    when {
                        source == " " && dest?.lastOrNull() == ' ' -> ""
                        else -> source.toString().collapseSpaces()
                    }
                }
                else -> null
            }
        } catch (e: Throwable) {
            // Any exception is logged, and the input is accepted unchanged.
            Logger.error(TAG, "DoubleSpaceInputFilter > error:${e.message} source:$source dest:$dest", e)
            null
        }
    }

    companion object {
        private val TAG = DoubleSpaceInputFilter::class.java.simpleName
    }
}
