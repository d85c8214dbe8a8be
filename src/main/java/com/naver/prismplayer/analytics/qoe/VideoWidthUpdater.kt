/*
 * Copies the video width stored at construction onto each event it is applied to.
 */
package com.naver.prismplayer.analytics.qoe

internal class VideoWidthUpdater(
    private val width: Int
) : (Event) -> Unit {

    override fun invoke(event: Event) {
        event.videoWidth(width)
    }
}
