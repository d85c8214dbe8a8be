package com.navercorp.android.selective.livecommerceviewer.livesolution

/** Events the viewer hands to the host app; every method has an empty default. */
interface CalreDexEventListener {
    fun onLoginRequested(broadcastUrl: String) {
    }

    fun onWatchingTimeMillisecondsReceived(timeMs: Long) {
    }
}
