/*
 * Allows one retry after a playback error, on the first attempt only. The retry happens when the
 * source has the playback-cache feature, the load control's access mode is not NONE, and the error
 * matches the predicate below. It then deletes the cached data for the cache key and asks for a
 * retry with that feature. In every other case it returns null, so no retry is made.
 */
package com.naver.prismplayer.player

import com.google.android.exoplayer2.ExoPlaybackException
import com.naver.prismplayer.EventListener
import com.naver.prismplayer.utils.CacheUtils
import java.io.IOException

/**
 * 재생 캐시와 관련된 에러가 발생했을 때 재재생을 시도하는 정책
 */
open class CacheErrorPolicy : RetryPolicy {
    override fun decide(
        error: Throwable,
        count: Int,
        elapsedTime: Long,
        player: PlayerControls
    ): RetryPolicy.RetryDecision? {
        return if (count == 0 && player.source?.features?.let {
                it.contains(EventListener.PLAYBACK_CACHE) &&
                    player.loadControl.accessMode != AccessMode.NONE &&
                    ErrorMatcher.matches(
                        error,
                        CacheErrorPredicate
                    )
            } == true
        ) {
            (player.loadControl.cacheKey ?: player.source?.cacheKey)?.run {
                // The load control's cache key wins over the source's. If neither has one, nothing
                // is removed, but the retry is still returned.
                CacheUtils.remove(this)
            }

            RetryPolicy.retry(
                features = setOf(EventListener.PLAYBACK_CACHE)
            )
        } else {
            null
        }
    }

    // A source error; the engine hands it on as its IOException cause rather than the wrapper.
    private object CacheErrorPredicate : (Throwable) -> Boolean {
        override fun invoke(error: Throwable) = error is IOException || error is ExoPlaybackException && error.type == ExoPlaybackException.TYPE_SOURCE
    }
}
