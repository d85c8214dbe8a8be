package com.naver.prismplayer.player

import com.google.android.exoplayer2.source.b_2

class BehindLiveWindowInterceptor : RetryPolicy {
    override fun onError(e: Throwable, retryCount: Int, elapsedSeconds: Long, player: PlayerControls): RetryDecision? {
        // Returns a retry only when the error matches b_2; any other error yields null, leaving
        // the decision to other policies.
        return e.match { it is b_2 }?.let {
            RetryPolicy.retry()
        }
    }
}
