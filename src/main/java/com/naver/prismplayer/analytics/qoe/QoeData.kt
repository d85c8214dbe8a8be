/*
 * Writes QoE debug output through Logger with indentation. print keeps a shared depth that rises
 * after any line ending in an opening bracket. printArray and printObject wrap a block between an
 * opening line and a closing line, so calls nested inside the block are indented one step further.
 */
package com.naver.prismplayer.analytics.qoe

import com.naver.prismplayer.logger.Logger
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

internal const val QOE_VERSION = 1
internal const val SDK_VERSION = "1.2.5"

private val DATE_FORMAT = SimpleDateFormat("HH:mm:ss.SSS", Locale.US)

private var filter: Set<String> = setOf()
private var depth = 0

// Logs one line, indented by how deeply the printed brackets are nested.
internal fun print(log: String) {
    // Depth is lowered before logging so a closing bracket lines up with its opening line: at
    // depth 1, "}" drops depth to 0 and gets one indent step.
    if (log[log.length - 1] == ']' || log[log.length - 1] == '}') {
        depth--
    }
    "  ".repeat(if (depth >= 0) depth + 1 else 0).let {
        Logger.log("QoE", "$it$log")
    }
    if (log[log.length - 1] == '[' || log[log.length - 1] == '{') {
        depth++
    }
}

internal fun printArray(name: String, simple: Boolean = false, block: () -> Unit) {
    print(if (simple) "[" else "$name [")
    block()
    print("]")
}

internal fun printObject(name: String, simple: Boolean = false, block: () -> Unit) {
    if (filter.isEmpty() || filter.contains(name)) {
        print(if (simple) "{" else "$name {")
        block()
        print("}")
    }
}

internal fun now() = System.currentTimeMillis()
internal fun Long.toTimeString(): String = DATE_FORMAT.format(Date(this))
