package com.naver.prismplayer.player

import com.google.android.exoplayer2.source.BehindLiveWindowException

class BehindLiveWindowInterceptor : RetryPolicy {
    override fun decide(e: Throwable, retryCount: Int, elapsedSeconds: Long, player: PlayerControls): RetryDecision? {
        // Returns a retry only when the error is a BehindLiveWindowException; any other error yields null, leaving
        // the decision to other policies.
        return e.match { it is BehindLiveWindowException }?.let {
            RetryPolicy.retry()
        }
    }
}
