/*
 * Records the stored pumping value on the event as a Long; toLong truncates toward zero, so 2.9
 * becomes 2.
 */
package com.naver.prismplayer.analytics.qoe

internal class AudioPumpingUpdater(
    private val value: Float
) : (Event) -> Unit {

    override fun invoke(event: Event) {
        event.audioPumpingDetection(value.toLong())
    }
}
