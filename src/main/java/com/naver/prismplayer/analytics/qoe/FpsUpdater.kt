/*
 * Sets the event's fps from the frame rate captured when this updater was built.
 */
package com.naver.prismplayer.analytics.qoe

internal class FpsUpdater(
    private val fps: Int
) : (Event) -> Unit {

    override fun invoke(event: Event) {
        event.fps(fps)
    }
}
