/*
 * Writes all viewer logs straight to the platform log: Logger maps its level names and their
 * aliases onto debug, info, warn and error, DebugLogger and logDebug write at debug level, and
 * ShoppingLiveViewerLogger names the same object. Nothing is buffered, filtered by level or sent
 * elsewhere, so every call reaches the platform log at once.
 */
package logging

import android.util.Log

/**
 * The viewer's one app logger. Every entry goes to the platform log (android.util.Log) under the
 * caller's tag; the extra `details` of [log] are appended to the message.
 */
object Logger {

    @JvmStatic
    fun log(tag: String, message: String, vararg details: String) {
        // Example: log("T", "start", "a", "b") writes "start > a > b" at info level; with no
        // details the message is written unchanged.
        Log.i(tag, if (details.isEmpty()) message else message + details.joinToString(prefix = " > ", separator = " > "))
    }

    @JvmStatic
    fun d(tag: String, message: String) {
        Log.d(tag, message)
    }

    @JvmStatic
    fun debug(tag: String, message: String) = d(tag, message)

    @JvmStatic
    fun i(tag: String, message: String) {
        Log.i(tag, message)
    }

    @JvmStatic
    fun info(tag: String, message: String) = i(tag, message)

    /**
     * JvmOverloads gives Java callers a form without the throwable; a null throwable logs the
     * message with no stack trace.
     */
    @JvmStatic
    @JvmOverloads
    fun w(tag: String, message: String, e: Throwable? = null) {
        Log.w(tag, message, e)
    }

    @JvmStatic
    @JvmOverloads
    fun warn(tag: String, message: String, e: Throwable? = null) = w(tag, message, e)

    @JvmStatic
    @JvmOverloads
    fun e(tag: String, message: String, e: Throwable? = null) {
        Log.e(tag, message, e)
    }

    /**
     * error, logError, logErrorMessage, errorWithCause and reportError only forward to e, so they
     * all write the same entry.
     */
    @JvmStatic
    @JvmOverloads
    fun error(tag: String, message: String, e: Throwable? = null) = e(tag, message, e)

    @JvmStatic
    @JvmOverloads
    fun logError(tag: String, message: String, e: Throwable? = null) = e(tag, message, e)

    @JvmStatic
    @JvmOverloads
    fun logErrorMessage(tag: String, message: String, e: Throwable? = null) = e(tag, message, e)

    @JvmStatic
    @JvmOverloads
    fun errorWithCause(tag: String, message: String, e: Throwable? = null) = e(tag, message, e)

    /** An error that is to be reported: it is logged as an error. */
    @JvmStatic
    @JvmOverloads
    fun reportError(tag: String, message: String, e: Throwable? = null) = e(tag, message, e)

    /** The platform log writes through at once, so there is nothing buffered to flush. */
    @JvmStatic
    fun flush() = Unit
}

/** The same logger under the name the SDK's own classes use. */
typealias ShoppingLiveViewerLogger = Logger

/** Debug-only traces; they go to the platform log at debug level. */
object DebugLogger {

    @JvmStatic
    fun log(tag: String, message: String) {
        Log.d(tag, message)
    }

    @JvmStatic
    fun d(tag: String, message: String) = log(tag, message)

    @JvmStatic
    fun debug(tag: String, message: String) = log(tag, message)

    @JvmStatic
    @JvmOverloads
    fun e(tag: String, message: String?, e: Throwable? = null) {
        // A null message is written as an empty string.
        Log.e(tag, message.orEmpty(), e)
    }
}

/**
 * Top-level shortcut to DebugLogger.log for Kotlin callers.
 */
fun logDebug(tag: String, message: String) = DebugLogger.log(tag, message)
