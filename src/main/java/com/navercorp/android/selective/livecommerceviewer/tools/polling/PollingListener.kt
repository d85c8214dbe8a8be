/*
 * Every type has an empty default, so a page overrides this once and picks out the types it cares
 * about.
 */
package com.navercorp.android.selective.livecommerceviewer.tools.polling

/**
 * A viewer page's view model told when one of the page's polling types comes due; a page acts only
 * on the types it polls.
 */
interface PollingListener {
    fun onPollingType(pollingType: PollingType) {}
}
