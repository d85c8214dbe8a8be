/*
 * Copies the video height stored at construction onto each event it is applied to.
 */
package com.naver.prismplayer.analytics.qoe

internal class VideoHeightUpdater(
    private val height: Int
) : (Event) -> Unit {

    override fun invoke(event: Event) {
        event.videoHeight(height)
    }
}
