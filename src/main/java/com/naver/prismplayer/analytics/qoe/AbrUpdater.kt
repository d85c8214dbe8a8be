/*
 * Passes to the event's abr call whether the snippet's current video quality is adaptive, using
 * false when no quality is available.
 */
package com.naver.prismplayer.analytics.qoe

import com.naver.prismplayer.analytics.EventSnippet

internal class AbrUpdater(
    private val status: EventSnippet
) : (Event) -> Unit {

    override fun invoke(event: Event) {
        event.abr(status.videoQuality()?.isAdaptive ?: false)
    }
}
