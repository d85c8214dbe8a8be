/*
 * VERBOSE to ERROR equal android.util.Log's 2 to 6; LogHandlers caps FATAL and ASSERT at
 * Log.ASSERT, which is 7.
 */
package com.naver.nelo.sdk.android

/**
 * Severity of a log event; a logger drops events whose priority is below its own level.
 */
enum class LogLevel(val priority: Int) {
    VERBOSE(2),
    DEBUG(3),
    INFO(4),
    WARN(5),
    ERROR(6),
    FATAL(7),
    ASSERT(8)
}
