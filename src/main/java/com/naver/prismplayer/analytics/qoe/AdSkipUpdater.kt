/*
 * A single shared, stateless updater that makes the adSkip call on any event it receives.
 */
package com.naver.prismplayer.analytics.qoe

internal object AdSkipUpdater : (Event) -> Unit {

    override fun invoke(event: Event) {
        event.adSkip()
    }
}
