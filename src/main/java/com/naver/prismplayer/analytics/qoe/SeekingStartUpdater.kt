/*
 * Sets the event's media time to the stored time, then marks it as seeking.
 */
package com.naver.prismplayer.analytics.qoe

internal class SeekingStartUpdater(
    private val time: Long
) : (Event) -> Unit {

    override fun invoke(event: Event) {
        event.mediaTime = time
        event.seeking(true)
    }
}
