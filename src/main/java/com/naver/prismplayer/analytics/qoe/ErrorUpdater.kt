/*
 * Hands an already-typed PlayerError to the event's error call; unlike ErrorRecoveryUpdater, it
 * does no conversion.
 */
package com.naver.prismplayer.analytics.qoe

import com.naver.prismplayer.player.PlayerError

internal class ErrorUpdater(
    private val error: PlayerError
) : (Event) -> Unit {

    override fun invoke(event: Event) {
        event.error(error)
    }
}
