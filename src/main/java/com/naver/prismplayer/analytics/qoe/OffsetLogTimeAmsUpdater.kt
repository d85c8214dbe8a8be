/*
 * Sets the event's log time back by the ad's elapsed time, then calls amsApi with no argument;
 * time 10000 with 3000 elapsed gives 7000.
 */
package com.naver.prismplayer.analytics.qoe

import com.naver.prismplayer.videoadvertise.Ad

internal class OffsetLogTimeAmsUpdater(
    private val time: Long,
    private val ad: Ad
) : (Event) -> Unit {

    override fun invoke(event: Event) {
        event.logTime = time - ad.elapsedTime()
        event.amsApi()
    }
}
