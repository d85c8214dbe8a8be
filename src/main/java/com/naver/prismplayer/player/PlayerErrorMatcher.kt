/*
 * Predicate that is true only when the throwable is a PlayerError.
 */
package com.naver.prismplayer.player

private object PlayerErrorMatcher : (Throwable) -> Boolean {
    override fun invoke(error: Throwable): Boolean = error is PlayerError
}
