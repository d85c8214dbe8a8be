/*
 * Catches uncaught exceptions process-wide and reports them according to
 * CrashReportConfig.getMode(). In SILENT mode it sends a crash log, in DIALOG mode it shows a
 * crash dialog activity, and in NONE mode it reports nothing. Touching the object runs init, which
 * registers ForegroundTracker and installs this object as the default handler, so
 * AppLogger.context must already be an Application. The SILENT and NONE modes, and DIALOG cases
 * that show no dialog, end by handing the crash to the handler installed before. A callback, if
 * set, sees each crash first.
 */
package com.naver.nelo.sdk.android.crash

import android.app.Application
import android.content.Intent
import android.os.AsyncTask
import android.util.Log
import com.naver.nelo.sdk.android.AppLogger
import com.naver.nelo.sdk.android.CrashReportMode
import com.naver.nelo.sdk.android.utils.ContextHolder.isRecentCrash
import com.naver.nelo.sdk.android.utils.ContextHolder.isRestrictedCrash
import com.naver.nelo.sdk.android.utils.ContextHolder.killProcess
import com.naver.nelo.sdk.android.utils.ContextHolder.logger
import com.naver.nelo.sdk.android.utils.ContextHolder.recordCrashTime
import app.crash.CrashReportConfig
import java.lang.ref.WeakReference
import java.util.Date
import java.util.concurrent.TimeUnit

internal object CrashHandler : Thread.UncaughtExceptionHandler {

    /**
     * Null when nothing was installed before; crashes are then not passed on anywhere.
     */
    var defaultHandler: Thread.UncaughtExceptionHandler? = null
    var callback: CrashCallback? = null

    init {
        logger.logDebug("CrashHandler created")
        val app = AppLogger.context as Application
        app.registerActivityLifecycleCallbacks(ForegroundTracker)
        // keep the previous handler so crashes can be passed on to it
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler(this)
    }

    fun reset() {
    }

    private fun passToDefaultHandler(thread: Thread, throwable: Throwable) {
        try {
            // Exceptions thrown by the previous handler are swallowed and logged at debug level.
            if (null != defaultHandler) {
                defaultHandler!!.uncaughtException(thread, throwable)
            }
        } catch (ex: Exception) {
            logger.logDebug("[handCrashBack] inner error occur : " + Log.getStackTraceString(ex) + " / message : " + ex.message)
        }
    }

    private fun handleDialogMode(thread: Thread, ex: Throwable) {
        logger.logDebug("handleDialogMode start")

        // No dialog is shown again soon after a recorded crash, since a relaunch that crashes
        // again could loop.
        if (isRecentCrash(AppLogger.context)) {
            logger.logWarn("App already crashed recently, not starting dialog because we may enter a restart loop.")
            passToDefaultHandler(thread, ex)
            return
        }

        val currentTimestamp = Date().time
        // Recorded before the restricted check, so even a crash that shows no dialog counts toward
        // the next recent-crash test.
        recordCrashTime(AppLogger.context, currentTimestamp)

        if (isRestrictedCrash(ex)) {
            logger.logWarn("Application class or the error activity have crashed, the dialog will not be launched!")
            passToDefaultHandler(thread, ex)
        } else {
            logger.logDebug("Launching dialog!")
            launchCrashDialog(ex)
            // The previous handler is not called on this path; the process ends directly once the
            // dialog activity has been requested.
            killProcess()
        }
    }

    private fun launchCrashDialog(ex: Throwable) {
        val i = Intent(AppLogger.context, CrashReportDialog::class.java)
        try {
            val title =
                com.naver.nelo.sdk.android.utils.StringUtils.defaultIfEmpty(
                    ex.toString(),
                    "Nelo Crash Log"
                )
            // Building the log can throw; the catch below only logs it, and handleDialogMode still
            // kills the process afterwards.
            val body = AppLogger.getBuiltLogger().handleGenerateCrashLog(title, ex)
            val info = BrokenInfo().also {
                it.throwable = ex
                it.log = body
                it.dialogIcon = android.R.drawable.ic_dialog_alert
                it.dialogTitle = CrashReportConfig.getTitle()
                it.dialogText = CrashReportConfig.getMessage()
            }
            i.putExtra("BROKEN_INFO", info)
            // NEW_TASK is needed to start an activity from a non-activity context; CLEAR_TASK
            // removes existing activities from that task.
            i.flags =
                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            (AppLogger.context as Application).startActivity(i)
        } catch (ex: Exception) {
            logger.logError("[notifyDialog] : " + ex.toString() + " / message : " + ex.message)
        }
    }

    override fun uncaughtException(thread: Thread, ex: Throwable) {
        try {
            logger.logDebug("[uncaughtException] error occur : " + Log.getStackTraceString(ex) + " / message : " + ex.message)
            if (callback != null) {
                logger.logDebug("[uncaughtException] neloCrashCallback not null, handling callback")
                try {
                    // Caught here so that a failing callback cannot stop the report.
                    callback!!.onCrash(ex)
                } catch (ex: Exception) {
                    logger.logWarn("neloCrashCallback error", ex)
                }
            }
            // The report paths use AppLogger.getBuiltLogger(), so before it is built the crash
            // goes straight to the previous handler.
            if (!AppLogger.built.get()) {
                logger.logWarn("[uncaughtException] AppLogger not built yet, handing crash back")
                passToDefaultHandler(thread, ex)
                return
            }
            val mode = CrashReportConfig.getMode()
            when (mode) {
                CrashReportMode.SILENT -> {
                    logger.logDebug("[uncaughtException] CrashReportMode is SILENT.")
                    // Blocks the crashing thread for at most 3 seconds while the log is sent; a
                    // timeout throws, and the outer catch still passes the crash on.
                    SilentCrashTask(this, ex).execute().get(3, TimeUnit.SECONDS)
                    passToDefaultHandler(thread, ex)
                }
                CrashReportMode.DIALOG -> {
                    logger.logDebug("[uncaughtException] CrashReportMode is DIALOG.")
                    handleDialogMode(thread, ex)
                }
                CrashReportMode.NONE -> {
                    logger.logDebug("[uncaughtException] CrashReportMode is NONE.")
                    passToDefaultHandler(thread, ex)
                }
                else -> {
                }
            }
        } catch (exc: Exception) {
            logger.logDebug("uncaughtException error", exc)
            passToDefaultHandler(thread, ex)
        }
    }

    private class SilentCrashTask(ref: CrashHandler, private val throwable: Throwable) :
        AsyncTask<Void?, Void?, Void?>() {
        /**
         * The background work is skipped when this reference is empty.
         */
        private val handlerRef: WeakReference<CrashHandler>

        override fun doInBackground(vararg params: Void?): Void? {
            try {
                if (handlerRef.get() == null) {
                    logger.logWarn("[CrashSilentTransport] CrashHandler obj is null")
                    return null
                }
                val description: String =
                    com.naver.nelo.sdk.android.utils.StringUtils.defaultIfEmpty(
                        throwable.toString(), "Nelo Crash Log"
                    )
                AppLogger.getBuiltLogger().handleCrash(description, throwable)
            } catch (ex: Exception) {
                logger.logWarn("CrashSilentTransport doInBackground error", ex)
            }
            return null
        }

        init {
            handlerRef = WeakReference(ref)
        }
    }


}
