/*
 * Drives one repeating DT report. Each call that changes the live info or the enabled flag,
 * reports an error, or releases funnels into checkPolling. checkPolling then stops or starts the
 * single RepeatingAction to match the current interval and enabled flag. The listeners are read at
 * each tick, so replacing them takes effect without restarting the task.
 */
package com.navercorp.android.selective.livecommerceviewer.tools.polling

import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerRequestInfo
import com.navercorp.android.selective.livecommerceviewer.data.common.model.ErrorInfo
import com.navercorp.android.selective.livecommerceviewer.tools.RepeatingAction
import fenviria.viewer.liveinfo.LiveInfoResult
import logging.DebugLogger

/**
 * The replay page's polling: the watching-time report (DT) at the live info's
 * dtPollingIntervalInMillis, from the first live info on, while polling is enabled and no error
 * is shown. An error stops it until the page enables polling again.
 */
class CalreDexViewerPollingManager(
    private val viewerRequestInfo: CalreDexViewerRequestInfo,
    listener: PollingListener?
) : PollingManager {

    /**
     * A null listener gives an empty list; setPollingListeners replaces the list outright.
     */
    private var listeners: List<PollingListener> = listOfNotNull(listener)
    private var enabled = false
    /**
     * Null until live info with a positive interval arrives; polling cannot start without it.
     */
    private var interval: Long? = null
    private var dtTask: RepeatingAction? = null

    override fun updateLiveInfo(liveInfo: LiveInfoResult) {
        // A missing, zero or negative interval becomes null, which stops a running task in
        // checkPolling.
        interval = liveInfo.dtPollingIntervalInMillis?.takeIf { it > 0 }
        checkPolling()
    }

    override fun setPollingListeners(listeners: List<PollingListener>) {
        this.listeners = listeners
    }

    override fun setPollingEnabled(enabled: Boolean) {
        this.enabled = enabled
        checkPolling()
    }

    override fun onError(error: ErrorInfo) {
        // The error itself is not read; any error just turns polling off.
        enabled = false
        checkPolling()
    }

    override fun release() {
        enabled = false
        checkPolling()
        // Cleared after stopping; enabling again later ticks with no one to tell until listeners
        // are set.
        listeners = emptyList()
    }

    private fun checkPolling() {
        val period = interval
        // A changed interval replaces the task; the first report comes one period after start.
        if (dtTask != null && (!enabled || dtTask?.period != period)) {
            dtTask?.stop()
            dtTask = null
        }
        // Example: when enabled with a 3000 ms interval and no task, one starts here. A later live
        // info with 5000 ms first stops it above, then starts a new one here.
        if (enabled && period != null && dtTask == null) {
            dtTask = RepeatingAction(period, period) {
                // The listeners field is read at each tick, so a list set later is used without
                // restarting the task.
                listeners.forEach { it.onPollingType(PollingType.DT) }
            }.also { it.start() }
        }
        DebugLogger.log(TAG, "$TAG > checkPolling > enabled:$enabled > dt:$period > ${viewerRequestInfo.toLogString()}")
    }

    companion object {
        private val TAG = CalreDexViewerPollingManager::class.java.simpleName
    }
}
