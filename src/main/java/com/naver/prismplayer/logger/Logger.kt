/*
 * Funnels every level method and alias into one private log call. That call drops the message when
 * enabled is false, and otherwise writes it with android.util.Log.println at the matching
 * priority.
 */
package com.naver.prismplayer.logger

import android.util.Log

/**
 * The player's log: every call goes to android.util.Log while [isEnabled]. `i`/`z` and the
 * long names (info, debug, ...) are the same calls as the short ones.
 */
object Logger {
    /**
     * JvmStatic on the property gives Java static accessors; setting it to false silences every
     * method at once.
     */
    @JvmStatic
    var enabled: Boolean = true

    /**
     * Returns the same flag as enabled, for callers that want a method.
     */
    @JvmStatic
    fun isEnabled(): Boolean = enabled

    @JvmStatic
    @JvmOverloads
    fun v(tag: String, message: String, throwable: Throwable? = null) = log(Log.VERBOSE, tag, message, throwable)

    @JvmStatic
    @JvmOverloads
    fun d(tag: String, message: String, throwable: Throwable? = null) = log(Log.DEBUG, tag, message, throwable)

    @JvmStatic
    @JvmOverloads
    fun i(tag: String, message: String, throwable: Throwable? = null) = log(Log.INFO, tag, message, throwable)

    @JvmStatic
    @JvmOverloads
    fun w(tag: String, message: String, throwable: Throwable? = null) = log(Log.WARN, tag, message, throwable)

    @JvmStatic
    @JvmOverloads
    fun e(tag: String, message: String, throwable: Throwable? = null) = log(Log.ERROR, tag, message, throwable)

    /**
     * z logs at INFO, not at a level of its own.
     */
    @JvmStatic
    @JvmOverloads
    fun z(tag: String, message: String, throwable: Throwable? = null) = i(tag, message, throwable)

    @JvmStatic
    @JvmOverloads
    fun verbose(tag: String, message: String, throwable: Throwable? = null) = v(tag, message, throwable)

    @JvmStatic
    @JvmOverloads
    fun debug(tag: String, message: String, throwable: Throwable? = null) = d(tag, message, throwable)

    @JvmStatic
    @JvmOverloads
    fun info(tag: String, message: String, throwable: Throwable? = null) = i(tag, message, throwable)

    @JvmStatic
    @JvmOverloads
    fun warn(tag: String, message: String, throwable: Throwable? = null) = w(tag, message, throwable)

    @JvmStatic
    @JvmOverloads
    fun error(tag: String, message: String, throwable: Throwable? = null) = e(tag, message, throwable)

    /**
     * The two-argument log is a DEBUG call.
     */
    @JvmStatic
    fun log(tag: String, message: String) = d(tag, message)

    private fun log(priority: Int, tag: String, message: String, throwable: Throwable?) {
        if (!enabled) return
        // With a throwable, its stack trace follows the message after a newline in the same entry,
        // rather than being logged separately.
        Log.println(priority, tag, if (throwable == null) message else message + '\n' + Log.getStackTraceString(throwable))
    }
}
