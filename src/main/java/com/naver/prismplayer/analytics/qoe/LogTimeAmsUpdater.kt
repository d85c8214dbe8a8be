/*
 * Stamps the event with the given log time, then calls amsApi with true on it.
 */
package com.naver.prismplayer.analytics.qoe

internal class LogTimeAmsUpdater(
    private val time: Long
) : (Event) -> Unit {

    override fun invoke(event: Event) {
        event.logTime = time
        event.amsApi(true)
    }
}
