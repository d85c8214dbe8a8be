/*
 * Decides for each playback failure whether to retry after a fixed delay or give up by returning
 * null. It gives up once the attempt count or elapsed time reaches its limit, or when the
 * unwrapped error has no cause. It also gives up when that cause is an HLS stuck-playlist error.
 */
package com.naver.prismplayer.player

import com.google.android.exoplayer2.source.hls.playlist.HlsPlaylistTracker
import com.naver.prismplayer.utils.NetworkUtils

class PlaybackRetryPolicy @JvmOverloads constructor(
    private val retryDelay: Long = 0,
    private val maxRetryCount: Int = Int.MAX_VALUE,
    private val maxTotalTime: Long = Long.MAX_VALUE
) : RetryPolicy {
    override fun decide(
        e: Throwable,
        attempt: Int,
        elapsed: Long,
        player: PlayerControls
    ): RetryPolicy.RetryDecision? {
        if (attempt >= maxRetryCount) return null
        if (elapsed >= maxTotalTime) return null

        // Only attempts after the first check connectivity, so attempt 0 may retry even while
        // offline.
        if (attempt > 0 && !NetworkUtils.isConnected(PrismPlayerApi.player.context)) {
            return null
        }

        val cause = e.unwrapCause(0)?.cause ?: return null
        // Retries unless the playlist is stuck: stock ExoPlayer's stuck-playlist error carries no
        // retry flag.
        return if (cause !is HlsPlaylistTracker.PlaylistStuckException) {
            RetryPolicy.retryWith(retryDelay)
        } else {
            null
        }
    }
}
