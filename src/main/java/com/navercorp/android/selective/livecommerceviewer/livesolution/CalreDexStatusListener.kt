/*
 * Reports to the host a viewer starting or finishing a broadcast, with any error code, and a move
 * between broadcasts.
 */
package com.navercorp.android.selective.livecommerceviewer.livesolution

/** Viewer status changes for the host app; every method has an empty default. */
interface CalreDexStatusListener {
    fun onViewerStarted(broadcastId: Long) {
    }

    fun onViewerFinished(broadcastId: Long, errorCode: String?) {
    }

    fun onBroadcastChanged(previous: Long, current: Long) {
    }
}
