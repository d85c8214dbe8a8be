/*
 * Runs up to three periodic polling tasks (INFO, COUNT, DT) for one short clip and reports each
 * tick to the listener along with its type. Every input funnels into checkPolling2, which either
 * stops all tasks or re-checks each type against the latest result. These inputs are lifecycle
 * start and stop, page selection, a new ShortClipResult, and network loss or return. Tasks live in
 * a map keyed by type. A type is polled only if it is listed in pollingTypes and the result
 * enables it, and its period is the server interval raised to at least 5000 ms.
 */
package com.navercorp.android.selective.livecommerceviewer.tools.polling

import android.net.Network
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerRequestInfo
import com.navercorp.android.selective.livecommerceviewer.tools.RepeatingAction
import com.navercorp.android.selective.livecommerceviewer.tools.networkcallback.NetworkCallbackHelper
import com.navercorp.android.selective.livecommerceviewer.tools.networkcallback.NetworkChangeCallback
import logging.DebugLogger
import logging.Logger
import shortclip.ShortClipResult

class PollingController(
    private val pollingTypes: List<PollingType>,
    private val viewerRequestInfo: CalreDexViewerRequestInfo,
    private val listener: PollingListener2
) : NetworkChangeCallback {

    /**
     * Starts false, so nothing polls until setPageSelected(true) is called, even after a
     * ShortClipResult arrives.
     */
    private var pageSelected = false
    /**
     * Set by onStop and cleared only by onStart; while it is true, checkPolling2 stops every task.
     */
    private var stopped = false
    /**
     * Latest result from onUpdateShortClipResult; while it is null, every update method takes the
     * stop path.
     */
    private var shortClipResult: ShortClipResult? = null

    /**
     * One RepeatingAction per type, built on demand by startPolling and reused across stop and
     * start; only an interval change removes an entry.
     */
    private val tasks = HashMap<PollingType, RepeatingAction>()

    private fun updateInfoPolling(debug: String) {
        val type = PollingType.INFO
        // Null unless the type is requested and the result enables polling; the !! throws if an
        // enabled result has no pollingInterval.
        val rawInterval = shortClipResult
            .takeIf { type in pollingTypes && shortClipResult?.isPollingEnabled() == true }
            ?.let { it.pollingInterval!!.toLong() }

        if (rawInterval == null) {
            stopPolling(debug, type)
            return
        }

        val interval = interval(rawInterval)
        val old = tasks[type]?.period
        // Only an existing task with a different period counts as a change: old 5000 and new 8000
        // gives true, while no task yet gives false and startPolling builds one.
        val changed = old != null && old != interval

        if (changed) {
            DebugLogger.log(TAG, "isPollingIntervalChanged:$changed > old:$old new:$interval > ${viewerRequestInfo.toLogString()}")
            // Stopping and removing the task before startPolling matters because startPolling only
            // builds a new one when the slot is empty.
            stopPolling(debug, type)
            tasks.remove(type)
        }

        startPolling(debug, type, interval, interval)
    }

    /**
     * Same flow as updateInfoPolling, gated by the same isPollingEnabled flag and pollingInterval
     * field.
     */
    private fun updateCountPolling(debug: String) {
        val type = PollingType.COUNT
        val rawInterval = shortClipResult
            .takeIf { type in pollingTypes && shortClipResult?.isPollingEnabled() == true }
            ?.let { it.pollingInterval!!.toLong() }

        if (rawInterval == null) {
            stopPolling(debug, type)
            return
        }

        val interval = interval(rawInterval)
        val old = tasks[type]?.period
        val changed = old != null && old != interval

        if (changed) {
            DebugLogger.log(TAG, "isPollingIntervalChanged:$changed > old:$old new:$interval > ${viewerRequestInfo.toLogString()}")
            stopPolling(debug, type)
            tasks.remove(type)
        }

        startPolling(debug, type, interval, interval)
    }

    private fun updateDtPolling(debug: String) {
        val type = PollingType.DT
        // DT has its own flag and interval, so it can run while INFO and COUNT are off, or the
        // reverse.
        val rawInterval = shortClipResult
            .takeIf { type in pollingTypes && shortClipResult?.isDtPollingEnabled() == true }
            ?.let { it.dtPollingInterval!!.toLong() }

        if (rawInterval == null) {
            stopPolling(debug, type)
            return
        }

        val interval = interval(rawInterval)
        val old = tasks[type]?.period
        val changed = old != null && old != interval

        if (changed) {
            DebugLogger.log(TAG, "isDtPollingIntervalChanged:$changed > old:$old new:$interval > ${viewerRequestInfo.toLogString()}")
            stopPolling(debug, type)
            tasks.remove(type)
        }

        // Unlike INFO and COUNT, the DT task is built with the default initialDelay of 0.
        startPolling(debug, type, interval)
    }

    private fun checkPolling2(debug: String) {
        val isOffLine = NetworkCallbackHelper.isNetworkUnavailable()
        // Any one condition halts everything; going offline while selected and started stops all
        // tasks even if the result still enables polling.
        val isStopPolling = pageSelected.not() || stopped || isOffLine
        Logger.info(TAG, "$TAG > checkPolling() > isStopPolling:$isStopPolling > isPageSelected:$pageSelected isStopped:$stopped isOffLine:$isOffLine > ${viewerRequestInfo.toLogString()}")
        if (isStopPolling) {
            // Tasks are stopped but kept in the map, so a later check restarts the same instances
            // unless the interval changed.
            tasks.forEach {
                stopPolling(debug, it.key)
            }
            return
        }

        updateInfoPolling(debug)
        updateCountPolling(debug)
        updateDtPolling(debug)
    }

    private fun startPolling(debug: String, type: PollingType, period: Long, initialDelay: Long = 0) {
        // Builds a task only for an empty slot; an existing task keeps its old period, which is
        // why the update methods remove it on a change.
        if (tasks[type] == null) {
            tasks[type] = RepeatingAction(period, initialDelay) {
                listener.onPollingTypeTriggered(type)
            }
        }

        tasks[type]?.apply {
            start()
        }

        DebugLogger.log(TAG, "polling start > debug:$debug > type:$type > interval:$period > ${viewerRequestInfo.toLogString()}")
    }

    private fun stopPolling(debug: String, type: PollingType) {
        tasks[type]?.apply {
            stop()
        }

        DebugLogger.log(TAG, "polling stop > debug:$debug > type:$type > ${viewerRequestInfo.toLogString()}")
    }

    private fun interval(serverResponse: Long): Long {
        // Applies the 5000 ms floor: 3000 becomes 5000, 5000 stays 5000, and 12000 stays 12000.
        return if (serverResponse <= MIN_INTERVAL_MS) {
            MIN_INTERVAL_MS
        } else {
            serverResponse
        }
    }

    // region lifecycle
    fun onStart() {
        // Rechecks only when returning from onStop; an onStart before any onStop does nothing,
        // since stopped starts false.
        if (stopped) {
            stopped = false
            checkPolling2("onStart")
        }
    }

    fun onStop() {
        stopped = true
        checkPolling2("onStop")
    }

    fun setPageSelected(selected: Boolean) {
        pageSelected = selected
        checkPolling2("isPageSelected")
    }

    fun onUpdateShortClipResult(value: ShortClipResult) {
        Logger.info(TAG, "$TAG > onUpdateShortClipResult > status:${value.clipStatus} pollingInterval:${value.pollingInterval} dtPollingInterval:${value.dtPollingInterval} > ${viewerRequestInfo.toLogString()}")
        shortClipResult = value
        checkPolling2("shorClipResult")
    }
    // endregion lifecycle

    override fun onNetworkLost(nw: Network?) {
        // Network events carry no state of their own; checkPolling2 reads availability from
        // NetworkCallbackHelper.
        checkPolling2("onLost")
    }

    override fun onNetworkAvailable(nw: Network?) {
        checkPolling2("onAvailable")
    }

    companion object {
        private val TAG = PollingController::class.java.simpleName
        private const val MIN_INTERVAL_MS = 5000L
    }
}
