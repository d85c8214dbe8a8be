/*
 * Copies the video track number stored at construction onto each event it updates.
 */
package com.naver.prismplayer.analytics.qoe

internal class VideoTrackNumberUpdater(
    private val number: Int
) : (Event) -> Unit {

    override fun invoke(event: Event) {
        event.videoTrackNumber(number)
    }
}
