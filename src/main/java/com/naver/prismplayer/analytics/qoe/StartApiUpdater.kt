/*
 * Stamps the event with the snippet's request time, zeroes its media time, and then calls liveApi
 * or playApi according to the live flag.
 */
package com.naver.prismplayer.analytics.qoe

import com.naver.prismplayer.analytics.EventSnippet

internal class StartApiUpdater(
    private val status: EventSnippet,
    private val live: Boolean
) : (Event) -> Unit {

    override fun invoke(event: Event) {
        event.logTime = status.requestTime()
        event.mediaTime = 0L
        // Unlike in PlaybackStartUpdater, these calls pass no argument.
        if (live) {
            event.liveApi()
        } else {
            event.playApi()
        }
    }
}
