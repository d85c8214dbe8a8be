/*
 * Pretty-prints a JSON string by scanning it once, breaking lines after commas and brackets
 * outside string literals and indenting nested levels with tabs. It does not parse or validate, so
 * malformed input is reshaped as it stands.
 */
package com.naver.nelo.sdk.android.utils

import com.naver.nelo.sdk.android.logger.NeloLogger

fun formatJson(jsonStr: String?): String? {
    var jsonStr = jsonStr
    var jsonFormatted: String? = ""

    try {
        // Null or empty input yields an empty string; the result also stays empty if formatting
        // throws.
        if (null == jsonStr || "" == jsonStr) {
            return ""
        }

        val sb = StringBuilder()

        // Output starts with a newline, for example {"a":1} becomes a newline, {, newline, tab,
        // "a":1, newline, }.
        sb.append('\n')

        var last: Char = 0.toChar()
        var current: Char = 0.toChar()

        // cursor in right quotation or not
        var isInQuation = false
        var indent = 0

        var i = 0

        while (i < jsonStr.length) {
            last = current
            current = jsonStr[i]

            when (current) {
                '"' -> {
                    // if find quotation,check if current char is \"
                    if (last != '\\') {
                        isInQuation = !isInQuation
                    }
                    sb.append(current)
                }
                ',' ->                         // if find comma,then insert newline and corresponding leading spaces
                    // if in the right quotation, can ignore comma
                    sb.append(current).apply {
                        if (last != '\\' && !isInQuation) {
                            sb.append('\n')
                            addIndent(sb, indent)
                        }
                    }
                '[', '{' ->                         // the same to ,
                    sb.append(current).apply {
                        if (!isInQuation) {
                            sb.append('\n')
                            indent++
                            addIndent(sb, indent)
                        }
                    }
                ']', '}' ->                         // the same to ,
                    run {
                        // The closing bracket goes on its own line at the outer level, so indent
                        // drops before the tabs are added.
                        if (!isInQuation) {
                            sb.append('\n')
                            indent--
                            addIndent(sb, indent)
                        }
                        sb.append(current)
                    }
                else -> sb.append(current)
            }

            i++
        }

        jsonFormatted = sb.toString()
    } catch (e: Exception) {
        NeloLogger.logError(ContextHolder.context, "formatJSON error", e)
    }

    return jsonFormatted
}

/**
 * Appends one tab per indent level; zero or negative levels add nothing.
 */
fun addIndent(sb: StringBuilder, indent: Int) {
    try {
        for (i in 0 until indent) {
            sb.append('\t')
        }
    } catch (e: Exception) {
        NeloLogger.logError(ContextHolder.context, "addIndentBlank error", e)
    }
}
