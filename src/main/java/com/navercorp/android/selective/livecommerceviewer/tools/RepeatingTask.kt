/*
 * Runs a callback repeatedly on the main looper every delayMillis until stop() is called.
 */
package com.navercorp.android.selective.livecommerceviewer.tools

import android.os.Handler
import android.os.Looper

class RepeatingTask(
    private val delayMillis: Long,
    private val repeatImmediately: Boolean = false,
    private val execute: () -> Unit
) {
    private val handler = Handler(Looper.getMainLooper())

    private var started: Boolean = false

    /**
     * With repeatImmediately and a delay of 1000, execute runs at 0, 1s and 2s, the first on the
     * thread that called start(). Otherwise it runs at 1s, 2s and 3s.
     */
    private fun schedule() {
        if (!started) return
        if (repeatImmediately) execute()
        handler.postDelayed({
            if (!repeatImmediately) execute()
            schedule()
        }, delayMillis)
    }

    @Synchronized
    fun start() {
        if (started) return
        started = true
        schedule()
    }

    fun stop() {
        started = false
        handler.removeCallbacksAndMessages(null)
    }
}
