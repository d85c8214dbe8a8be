/*
 * Callers feed in live info and the enabled flag, report errors, and call release when the page
 * ends.
 */
package com.navercorp.android.selective.livecommerceviewer.tools.polling

import com.navercorp.android.selective.livecommerceviewer.data.common.model.ErrorInfo
import fenviria.viewer.liveinfo.LiveInfoResult

/**
 * Polls for a broadcast page while it is enabled, at the intervals its live info gives, and tells
 * its listeners each time a polling type is due.
 */
interface PollingManager {
    fun updateLiveInfo(liveInfo: LiveInfoResult)
    fun setPollingListeners(listeners: List<PollingListener>)
    fun setPollingEnabled(enabled: Boolean)
    fun onError(error: ErrorInfo)
    fun release()
}
