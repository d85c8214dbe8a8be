/*
 * Returns the given decisions in order, one per call, ignoring the error and other arguments. Once
 * they run out, it returns null.
 */
package com.naver.prismplayer.player

class QueuedErrorPolicy(vararg results: RetryPolicy.RetryDecision) : RetryPolicy {
    private val results = results.toMutableList()

    override fun decide(
        error: Throwable,
        count: Int,
        elapsedTime: Long,
        player: PlayerControls
    ): RetryPolicy.RetryDecision? =
        if (results.isEmpty()) {
            null
        } else {
            results.removeAt(0)
        }
}
