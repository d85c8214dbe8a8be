/*
 * Resets the event's media time to zero, then calls liveApi(true) or playApi(true) according to
 * the live flag.
 */
package com.naver.prismplayer.analytics.qoe

internal class PlaybackStartUpdater(
    private val live: Boolean
) : (Event) -> Unit {

    override fun invoke(event: Event) {
        event.mediaTime = 0L
        if (live) {
            event.liveApi(true)
        } else {
            event.playApi(true)
        }
    }
}
