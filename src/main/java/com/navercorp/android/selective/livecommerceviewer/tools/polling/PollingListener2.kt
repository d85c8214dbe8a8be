/*
 * Has no default body, so every implementer must handle each type it is told of.
 */
package com.navercorp.android.selective.livecommerceviewer.tools.polling

/**
 * Told by PollingController each time the task of a polling type ticks.
 */
interface PollingListener2 {
    fun onPollingTypeTriggered(pollingType: PollingType)
}
