/*
 * Predicate that is true only for a PlaybackException whose errorCode equals 2004; any other
 * throwable gives false.
 */
package com.naver.prismplayer.player

import com.google.android.exoplayer2.PlaybackException

private object Code2004ErrorMatcher : (Throwable) -> Boolean {
    override fun invoke(error: Throwable): Boolean =
            error is PlaybackException && error.errorCode == 2004
}
