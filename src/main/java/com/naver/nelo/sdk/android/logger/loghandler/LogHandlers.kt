/*
 * handleLog is gated by one companion flag shared by every instance; enableLogcat turns it on, and
 * nothing shown turns it off.
 */
package com.naver.nelo.sdk.android.logger.loghandler

import android.util.Log
import com.naver.nelo.sdk.android.LogLevel
import java.util.concurrent.ConcurrentHashMap

/**
 * Writes logs to logcat under the given tag, once logcat output is enabled for the process (the
 * SDK enables it for debuggable apps).
 */
class LogHandlers(tag: String?) : LogHandler {
    /**
     * A null tag falls back to "Nelo".
     */
    private val tag = tag ?: "Nelo"
    private val attributes = ConcurrentHashMap<String, String>()

    override fun handleLog(level: LogLevel, message: String, throwable: Throwable?, localAttributes: Map<String, *>, time: Long?) {
        if (!logcatEnabled) return
        val text = if (throwable == null) message else message + "\n" + Log.getStackTraceString(throwable)
        // Priorities pass through capped at Log.ASSERT (7), so ASSERT's 8 is printed as 7.
        Log.println(level.priority.coerceAtMost(Log.ASSERT), tag, text)
    }

    override fun addAttribute(key: String, value: String?) {
        // ConcurrentHashMap rejects null values, so a null value is stored as the text "null".
        attributes[key] = value ?: "null"
    }

    override fun removeAttribute(key: String) {
        attributes.remove(key)
    }

    override fun getAttribute(key: String): String? = attributes[key]

    companion object {
        @Volatile
        private var logcatEnabled = false

        fun enableLogcat() {
            logcatEnabled = true
        }
    }
}
