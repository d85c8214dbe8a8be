/*
 * AppLogger is a process-wide singleton that holds one NeloLogger and hands it out, starting with
 * a logger backed by NoOpLogHandler until a Builder build succeeds. init stores the application
 * context, reads the debuggable flag, starts EventBuffer, resets CrashHandler and queues a retry
 * of any builder whose build was parked. Builder.build swaps in the real logger, applies
 * crash-dialog settings and, when the handler is real, queues applyConfig on EventBuffer and sets
 * built; otherwise it parks itself in AppLogger.builder for init to retry. The logger and the two
 * flags are read and written under the AppLogger class lock, and each public helper catches its
 * own exceptions and logs them.
 */
package com.naver.nelo.sdk.android

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.ApplicationInfo
import app.crash.CrashLimits
import app.crash.CrashReportConfig
import com.naver.nelo.sdk.android.buffer.EventBuffer
import com.naver.nelo.sdk.android.buffer.EventBufferStore
import com.naver.nelo.sdk.android.crash.CrashCallback
import com.naver.nelo.sdk.android.crash.CrashHandler
import com.naver.nelo.sdk.android.flush.FlushManager
import com.naver.nelo.sdk.android.logger.BaseBuilder
import com.naver.nelo.sdk.android.logger.NeloLogger
import com.naver.nelo.sdk.android.logger.loghandler.LogHandlers
import com.naver.nelo.sdk.android.logger.loghandler.NoOpLogHandler
import com.naver.nelo.sdk.android.utils.AppInfoUtils
import com.naver.nelo.sdk.android.utils.ContextHolder
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The lint warning about a static Context is suppressed; init stores applicationContext rather
 * than the caller's context.
 */
@SuppressLint("StaticFieldLeak")
object AppLogger {

    /**
     * Set only by init, so code outside init must check isInitialized before reading it, as
     * applyConfig does.
     */
    internal lateinit var context: Context

    /**
     * Holds a builder whose build ended with a NoOpLogHandler; init queues builder?.build() so
     * that build is tried again, and the task does nothing while this is null.
     */
    var builder: Builder? = null

    /**
     * Written by checkDebuggable from the app's FLAG_DEBUGGABLE bit.
     */
    var debuggable: Boolean = false

    var enabled: Boolean = false

    /**
     * Starts as a no-op logger so getBuiltLogger has something to return before any build; only
     * Builder.build replaces it.
     */
    private var logger: NeloLogger = NeloLogger(NoOpLogHandler())

    /**
     * Becomes true only after a build whose handler is not NoOpLogHandler; once true, later builds
     * return the existing logger.
     */
    val built = AtomicBoolean(false)

    /**
     * Guards init so its setup steps run at most once.
     */
    val initialized = AtomicBoolean(false)

    @JvmStatic
    fun clearLocalLogs() {
        try {
            ContextHolder.getContext().logDebug("AppLogger.clearLocalLogs")
            FlushManager.clearLocalLogs()
        } catch (e: Exception) {
            ContextHolder.getContext().logError(
                    "AppLogger.clearLocalLogs error",
                    e
            )
        }
    }

    @JvmStatic
    fun flush() {
        try {
            ContextHolder.getContext().logDebug("AppLogger.flush")
            // Flushes first, then calls restart on FlushManager.
            FlushManager.flushNow()
            FlushManager.restart()
        } catch (e: Exception) {
            ContextHolder.getContext().logError("AppLogger.flush error", e)
        }
    }

    @JvmStatic
    fun getBuiltLogger(): NeloLogger {
        // Takes the same lock as Builder.build, so the logger is never read while it is being
        // swapped; before a build it warns but still returns the no-op logger.
        synchronized(AppLogger::class.java) {
            if (!built.get()) {
                ContextHolder.getContext().logWarn(
                        "AppLogger has not been built, please first call the AppLogger.Builder().build() to build AppLogger"
                )
            }
            return logger
        }
    }



    private fun checkDebuggable(context: Context): Boolean {
        // Masks the flags with FLAG_DEBUGGABLE; any nonzero result means a debuggable build.
        debuggable = (context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
        // Debuggable builds also turn on logcat output through LogHandlers.
        if (debuggable) LogHandlers.enableLogcat()
        return debuggable
    }

    @JvmStatic
    fun setCrashCallback(callback: CrashCallback?) {
        try {
            ContextHolder.getContext().logDebug(
                    "AppLogger.setCrashCallback $callback"
            )
            CrashHandler.callback = callback
        } catch (e: Exception) {
            ContextHolder.getContext().logError(
                    "AppLogger.setCrashCallback error",
                    e
            )
        }
    }

    @JvmStatic
    fun setCrashReportMode(mode: CrashReportMode?) {
        try {
            ContextHolder.getContext().logDebug(
                    "AppLogger.setCrashReportMode $mode"
            )
            // A null mode is ignored and the current crash report mode stays.
            if (mode != null) {
                CrashReportConfig.setMode(mode)
            }
        } catch (e: Exception) {
            ContextHolder.getContext().logError(
                    "AppLogger.setCrashReportMode error",
                    e
            )
        }
    }

    fun init(context: Context) {
        try {
            synchronized(AppLogger::class.java) {
                if (!initialized.get()) {
                    // The application context is stored so the singleton does not keep the
                    // caller's Activity or Service.
                    this.context = context.applicationContext
                    checkDebuggable(context)
                    // EventBuffer is started before the retry task is queued on it.
                    EventBuffer.ensureStarted()
                    CrashHandler.reset()
                    // builds again a builder whose build was deferred until init
                    EventBuffer.addTrackEventTask(Runnable { builder?.build() })
                    // Set only after every step; if one throws, the flag stays false and a later
                    // init call runs the steps again.
                    initialized.set(true)
                }
            }
        } catch (e: Exception) {
            ContextHolder.getContext().logWarn("internalInit error", e)
        }
    }

    class Builder(
            reportServer: String?,
            txtToken: String?,
            projectVersion: String?
    ) : BaseBuilder<Builder>(reportServer, txtToken, projectVersion) {

        /**
         * Copied onto ContextHolder's context in build; enableInternalLog also sets it at once.
         */
        private var internalLogEnabled = false

        private var flushInterval: Long = 5000L

        private var flushTriggerSize: Int = 100

        /**
         * 16777216 is 16 MiB; applyConfig compares against the same literal to tell whether the
         * caller changed it.
         */
        private var maxCacheSize: Long = 16777216L

        private var crashReportMode = CrashReportMode.SILENT

        private var crashDialogTitle = "App has crashed."

        private var crashDialogText = "An unexpected error occurred forcing the application to stop. Please help us fix this by sending us error data, all you have to do is click OK."

        override fun build(): NeloLogger {
            try {
                synchronized(AppLogger::class.java) {
                    // Only the first successful build takes effect; later builders get the
                    // existing logger back and their settings are ignored.
                    if (AppLogger.built.get()) {
                        ContextHolder.getContext().logWarn(
                                "AppLogger has already been built, please use Logger instead of AppLogger if you want build another~"
                        )
                        return AppLogger.logger
                    } else {
                        ContextHolder.getContext().enabled = internalLogEnabled
                        ContextHolder.getContext().logDebug("Start building App Logger")
                        AppLogger.logger = super.build()
                        // Crash reporter settings are applied even when the handler turns out to
                        // be NoOp.
                        applyCrashReporter()
                        // With a NoOp handler, built stays false and this builder is parked so
                        // init or a later build can retry.
                        if (AppLogger.logger.handler !is NoOpLogHandler) {          //do not flush when if not configure properly
                            // Limits are applied inside a task queued on EventBuffer rather than
                            // on the calling thread.
                            EventBuffer.addTrackEventTask(Runnable {
                                applyConfig()
                            })
                            logInitEvent()
                            built.set(true)
                        } else {
                            ContextHolder.getContext().logWarn("Builder App Logger failed~")
                            AppLogger.builder = this
                        }
                    }
                }
            } catch (e: Exception) {
                ContextHolder.getContext().logWarn("build AppLogger error", e)
            }
            // Returns the current logger even after an exception, which is the no-op logger if no
            // build has succeeded.
            return AppLogger.logger
        }

        private fun applyCrashReporter() {
            CrashReportConfig.setMode(crashReportMode)
            CrashReportConfig.setTitle(crashDialogTitle)
            CrashReportConfig.setMessage(crashDialogText)
        }

        private fun applyConfig() {
            // The cache size is only honoured when the main-process check passes; the
            // isInitialized guard avoids reading the lateinit field before init.
            if (AppInfoUtils.isMainProcess(context) || (AppLogger::context.isInitialized && AppInfoUtils.isMainProcess(
                            AppLogger.context
                    ))
            ) {
                // Bounds are 10485760 and 31457280; e.g. an input of 40000000 stores a different
                // value, so the warning fires, and the stored value, not the input, is committed.
                CrashLimits.INSTANCE.maxFileSize = CrashLimits.INSTANCE.clampLong(maxCacheSize, 10485760L, 31457280L)
                if (CrashLimits.INSTANCE.maxFileSize != maxCacheSize) {
                    ContextHolder.getContext().logWarn(
                            "cacheSize configurable range is [10485760, 31457280], input = $maxCacheSize"
                    )
                }
                EventBufferStore.commitCacheSize(CrashLimits.INSTANCE.maxFileSize)
            } else {
                // Outside the main process the cache size is never committed; an error is logged
                // only when the caller changed it from the 16777216 default.
                if (16777216L != maxCacheSize) {
                    ContextHolder.getContext().logError(
                            "cacheSize can only be set in the main process, ignored"
                    )
                }
            }

            // Bounds 50 and 200; the default 100 passes unchanged, while an input of 20 stores a
            // different value and triggers the warning.
            CrashLimits.INSTANCE.batchSize =
                    CrashLimits.INSTANCE.clampInt(flushTriggerSize, 50, 200)
            if (CrashLimits.INSTANCE.batchSize != flushTriggerSize) {
                ContextHolder.getContext().logWarn(
                        "flushTriggerSize configurable range is [50, 200], input = $flushTriggerSize"
                )
            }

            // Interval in milliseconds with bounds 5000 and 30000; the default 5000 sits at the
            // lower bound, so it raises no warning.
            CrashLimits.INSTANCE.delayMs =
                    CrashLimits.INSTANCE.clampLong(flushInterval, 5000L, 30000L)
            if (CrashLimits.INSTANCE.delayMs != flushInterval) {
                ContextHolder.getContext().logWarn(
                        "flushInterval configurable range is [5000, 30000], input = $flushInterval"
                )
            }


            // Logs the values after clamping, which may differ from what the setters received.
            ContextHolder.getContext().logDebug(
                    "config set: cacheSize = ${CrashLimits.INSTANCE.maxFileSize}, flushTriggerSize = ${CrashLimits.INSTANCE.batchSize}, flushInterval = ${CrashLimits.INSTANCE.delayMs}"
            )
        }

        fun enableInternalLog(): Builder {
            try {
                internalLogEnabled = true
                // Applied at once as well, so the debug lines from the setters that follow are
                // emitted even before build.
                ContextHolder.getContext().enabled = true
            } catch (e: Exception) {
                ContextHolder.getContext().logWarn(
                        "enableInternalLog error",
                        e
                )
            }
            return this
        }

        /**
         * Like the other setters, this only stores the value; nothing takes effect until build,
         * and the catch keeps the chain returning this.
         */
        fun setCrashDialogText(crashDialogText: String): Builder {
            try {
                ContextHolder.getContext().logDebug(
                        "Builder.setCrashDialogText $crashDialogText"
                )
                this.crashDialogText = crashDialogText
            } catch (e: Exception) {
                ContextHolder.getContext().logWarn(
                        "setCrashDialogText error",
                        e
                )
            }
            return this
        }

        /**
         * 设置崩溃对话框标题
         *
         * @param crashDialogTitle 默认标题 "App has crashed."
         * @return Builder
         */
        fun setCrashDialogTitle(
                crashDialogTitle: String
        ): Builder {
            try {
                ContextHolder.getContext().logDebug(
                        "Builder.setCrashDialogTitle $crashDialogTitle"
                )
                this.crashDialogTitle = crashDialogTitle
            } catch (e: Exception) {
                ContextHolder.getContext().logWarn(
                        "setCrashDialogTitle error",
                        e
                )
            }
            return this
        }

        /**
         * 设置崩溃上报模式
         *
         * @param crashReportMode 默认 CrashReportMode.SILENT
         * @return Builder
         */
        fun setCrashReportMode(crashReportMode: CrashReportMode): Builder {
            try {
                ContextHolder.getContext().logDebug(
                        "Builder.setCrashReportMode $crashReportMode"
                )
                this.crashReportMode = crashReportMode
            } catch (e: Exception) {
                ContextHolder.getContext().logWarn(
                        "setCrashReportMode error",
                        e
                )
            }
            return this
        }

        /**
         * No range check here; applyConfig clamps the value later and warns when it changes.
         */
        fun setFlushTriggerSize(flushTriggerSize: Int): Builder {
            try {
                ContextHolder.getContext().logDebug(
                        "Builder.setFLushTriggerSize $flushTriggerSize"
                )
                this.flushTriggerSize = flushTriggerSize
            } catch (e: Exception) {
                ContextHolder.getContext().logWarn(
                        "setFLushTriggerSize error",
                        e
                )
            }
            return this
        }

        fun setFlushInterval(flushInterval: Long): Builder {
            try {
                ContextHolder.getContext().logDebug(
                        "Builder.setFlushInterval $flushInterval"
                )
                this.flushInterval = flushInterval
            } catch (e: Exception) {
                ContextHolder.getContext().logWarn(
                        "setFlushInterval error",
                        e
                )
            }
            return this
        }

        /**
         * Stored as given; applyConfig clamps it and applies it only in the main process.
         */
        fun setMaxCacheSize(maxCacheSize: Long): Builder {
            try {
                ContextHolder.getContext().logDebug(
                        "Builder.setMaxCacheSize $maxCacheSize"
                )
                this.maxCacheSize = maxCacheSize
            } catch (e: Exception) {
                ContextHolder.getContext().logWarn(
                        "setMaxCacheSize error",
                        e
                )
            }
            return this
        }
    }
}
