/*
 * Reports a recovered error on the event after turning any throwable into a PlayerError.
 */
package com.naver.prismplayer.analytics.qoe

import com.naver.prismplayer.player.PlayerError

internal class ErrorRecoveryUpdater(
    private val throwable: Throwable
) : (Event) -> Unit {

    override fun invoke(event: Event) {
        event.errorRecovery(
            if (throwable is PlayerError) {
                // Smart cast passes an existing PlayerError through unchanged.
                throwable
            } else {
                // Any other throwable goes through PlayerError.from, so errorRecovery receives a
                // PlayerError either way.
                PlayerError.from(throwable)
            }
        )
    }
}
