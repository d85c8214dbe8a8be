/*
 * Copies the volume level stored at construction onto each event it is applied to.
 */
package com.naver.prismplayer.analytics.qoe

internal class VolumeUpdater(
    private val volume: Int
) : (Event) -> Unit {

    override fun invoke(event: Event) {
        event.volume(volume)
    }
}
