/*
 * The host registers this through CalreDexSolutionConfigs.setCalreDexEventListener and overrides
 * only the callbacks it needs.
 */
package com.navercorp.android.selective.livecommerceviewer.livesolution

/** Events the viewer hands to the host app; every method has an empty default. */
interface CalreDexEventListener {
    /**
     * Receives the broadcast's URL; it is ignored unless overridden.
     */
    fun onLoginRequested(broadcastUrl: String) {
    }

    fun onWatchingTimeMillisecondsReceived(timeMs: Long) {
    }

    /** Notifications were turned on: the host may refresh the settings of its push channel. */
    fun onPushChannelSettingRefreshNeeded() {
    }

    /**
     * The external service's token was refused: the host hands a new one (or null) to
     * [onTokenReceived], with the time it expires.
     */
    fun onExternalTokenRequested(onTokenReceived: (accessToken: String?, tokenExpireMillis: Long?) -> Unit) {
    }
}
