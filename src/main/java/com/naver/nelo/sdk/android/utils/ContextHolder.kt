/*
 * The top-level declarations give the SDK's logcat tag, one shared internal logger and the names
 * of its files under filesDir. ContextHolder returns that same logger through several accessors.
 * It also keeps the last crash time in private shared preferences, so that isRecentCrash can spot
 * a crash that comes soon after the one before. isRestrictedCrash walks every frame of the cause
 * chain.
 */
package com.naver.nelo.sdk.android.utils

import android.content.Context
import android.os.Process
import com.naver.nelo.sdk.android.crash.CrashReportDialog
import com.naver.nelo.sdk.android.logger.InternalLogger
import com.naver.nelo.sdk.android.logger.loghandler.LogHandlers
import java.io.File

/** Logcat tag of the SDK's own messages. */
const val logTag = "NeloSDK"

/** The SDK's own logger: errors always reach logcat (in debuggable apps), the rest once enabled. */
val INTERNAL_LOGGER = InternalLogger(LogHandlers(logTag))

/** Shortens a long key for a message, e.g. a 100-character key to its first 32 characters and "...". */
fun describe(key: String): String = if (key.length > 32) key.substring(0, 32) + "..." else key

/** Encrypted file holding this install's id. */
fun Context.installIdFile(): File = File(filesDir, "nelo_install_id")

/** Encrypted file holding the last project version seen for one project. */
fun Context.projectFile(name: String): File = File(filesDir, "nelo_project_$name")

/**
 * Reach for the SDK's internal logger, and the crash bookkeeping that keeps the crash dialog out
 * of a restart loop.
 */
object ContextHolder {
    private const val PREFS = "Nelo_prefs"
    private const val LAST_CRASH_KEY = "last_crash_time"
    /** A crash within this time of the last recorded one counts as a restart loop. */
    private const val RECENT_CRASH_MS = 3000L

    // JvmName keeps this property's getter from clashing with getContext() on the JVM.
    @get:JvmName("contextLogger")
    val context: InternalLogger get() = INTERNAL_LOGGER

    // Does the same for logger and getLogger().
    @get:JvmName("loggerValue")
    val logger: InternalLogger get() = INTERNAL_LOGGER

    fun getContext(): InternalLogger = INTERNAL_LOGGER

    fun getLogger(): InternalLogger = INTERNAL_LOGGER

    fun getInternalLogger(): InternalLogger = INTERNAL_LOGGER

    fun isRecentCrash(context: Context): Boolean {
        val last = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getLong(LAST_CRASH_KEY, -1L)
        // -1 means no crash has been recorded. E.g. a crash 2 000 ms after the recorded one counts
        // as recent, and one 3 000 ms after does not.
        return last != -1L && System.currentTimeMillis() - last < RECENT_CRASH_MS
    }

    fun recordCrashTime(context: Context, timestamp: Long) {
        // commit, not apply: the process is about to end.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putLong(LAST_CRASH_KEY, timestamp).commit()
    }

    /** True when the crash comes from the crash dialog itself or from an Application's onCreate. */
    fun isRestrictedCrash(throwable: Throwable): Boolean {
        var t: Throwable? = throwable
        while (t != null) {
            for (element in t.stackTrace) {
                if (element.className == CrashReportDialog::class.java.name) return true
                // An onCreate frame counts only if its class loads and is an Application subclass;
                // a class that fails to load counts as no match.
                if (element.methodName == "onCreate" && runCatching {
                        android.app.Application::class.java.isAssignableFrom(Class.forName(element.className))
                    }.getOrDefault(false)) return true
            }
            // Causes are checked too, so a wrapped exception is still found.
            t = t.cause
        }
        return false
    }

    fun killProcess() {
        Process.killProcess(Process.myPid())
        // Runs only if the process is still alive after killProcess.
        System.exit(10)
    }
}
