package com.naver.prismplayer.logger

import android.util.Log

/**
 * The player's log. Debug, info and verbose lines are written only while [enabled];
 * warnings and errors are always written.
 */
object Logger {

    @JvmStatic
    var enabled: Boolean = false

    @JvmStatic
    fun isEnabled(): Boolean = enabled

    @JvmStatic
    @JvmOverloads
    fun v(tag: String, message: String, t: Throwable? = null) {
        if (enabled) Log.v(tag, message, t)
    }

    @JvmStatic
    @JvmOverloads
    fun d(tag: String, message: String, t: Throwable? = null) {
        if (enabled) Log.d(tag, message, t)
    }

    @JvmStatic
    @JvmOverloads
    fun i(tag: String, message: String, t: Throwable? = null) {
        if (enabled) Log.i(tag, message, t)
    }

    @JvmStatic
    @JvmOverloads
    fun w(tag: String, message: String, t: Throwable? = null) {
        Log.w(tag, message, t)
    }

    @JvmStatic
    @JvmOverloads
    fun e(tag: String, message: String, t: Throwable? = null) {
        Log.e(tag, message, t)
    }

    @JvmStatic
    @JvmOverloads
    fun verbose(tag: String, message: String, t: Throwable? = null) = v(tag, message, t)

    @JvmStatic
    @JvmOverloads
    fun debug(tag: String, message: String, t: Throwable? = null) = d(tag, message, t)

    @JvmStatic
    @JvmOverloads
    fun info(tag: String, message: String, t: Throwable? = null) = i(tag, message, t)

    @JvmStatic
    @JvmOverloads
    fun warn(tag: String, message: String, t: Throwable? = null) = w(tag, message, t)

    @JvmStatic
    @JvmOverloads
    fun error(tag: String, message: String, t: Throwable? = null) = e(tag, message, t)

    /** A plain debug line. */
    @JvmStatic
    fun log(tag: String, message: String) = d(tag, message)
}
