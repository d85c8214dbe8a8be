/*
 * True only for a ParserException whose message contains "sync byte"; a null message gives false.
 */
package com.naver.prismplayer.player

import com.google.android.exoplayer2.ParserException

private object SyncByteErrorMatcher : (Throwable) -> Boolean {
    override fun invoke(error: Throwable): Boolean =
            error is ParserException && error.message?.contains("sync byte") ?: false
}
