/*
 * Writes integrated loudness and loudness difference to the event, each truncated from Float to
 * Long; for example, -23.7 becomes -23.
 */
package com.naver.prismplayer.analytics.qoe

internal class LoudnessUpdater(
    private val integrated: Float,
    private val difference: Float
) : (Event) -> Unit {

    override fun invoke(event: Event) {
        event.audioOutputIntegratedLoudness(integrated.toLong())
        event.audioLoudnessDifference(difference.toLong())
    }
}
