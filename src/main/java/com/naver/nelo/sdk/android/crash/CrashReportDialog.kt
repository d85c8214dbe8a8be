/*
 * Reads a BrokenInfo from the intent and shows a dialog that cannot be dismissed. OK runs send on
 * a background thread, and Cancel calls close at once. close finishes the activity and kills the
 * process, so the process ends after either choice.
 */
package com.naver.nelo.sdk.android.crash

import android.app.Activity
import android.app.AlertDialog
import android.os.Bundle
import com.naver.nelo.sdk.android.flush.FlushManager
import com.naver.nelo.sdk.android.utils.ContextHolder

/**
 * Shown in DIALOG mode after a crash: asks the user whether to send the crash report (the
 * BROKEN_INFO extra), sends it on OK, then ends the process either way.
 */
class CrashReportDialog : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        @Suppress("DEPRECATION")
        val info = intent.getParcelableExtra<BrokenInfo>("BROKEN_INFO")
        // Without the extra there is nothing to show, so the activity just finishes and the
        // process keeps running.
        if (info == null) {
            finish()
            return
        }
        AlertDialog.Builder(this)
            .setTitle(info.dialogTitle)
            .setMessage(info.dialogText)
            .apply { if (info.dialogIcon != -1) setIcon(info.dialogIcon) }
            .setCancelable(false)
            .setPositiveButton(android.R.string.ok) { _, _ -> send(info) }
            .setNegativeButton(android.R.string.cancel) { _, _ -> close() }
            .show()
    }

    private fun send(info: BrokenInfo) {
        // Runs off the UI thread because flush posts over the network on its calling thread.
        Thread {
            try {
                // With no log, the thread goes straight to close.
                info.log?.let {
                    FlushManager.addLog(it)
                    FlushManager.flush()
                }
            } catch (e: Exception) {
                ContextHolder.getLogger().logWarn("CrashReportDialog send error", e)
            }
            // Reached after success or failure alike, so the process always ends.
            runOnUiThread { close() }
        }.start()
    }

    private fun close() {
        finish()
        ContextHolder.killProcess()
    }
}
