/*
 * Decides whether a playback error is retried and after what delay. It retries if the exceptions
 * from causeChain() include a decoder initialization exception, a video decoder exception, or an
 * ExoPlaybackException that wraps an IllegalStateException raised in a surface call. The delay is
 * taken from delayList at index errorCount. Any other error, or a count past the end of the list,
 * gets null.
 */
package com.naver.prismplayer.player

import com.naver.prismplayer.EventListener

class DelayRetryPolicy @JvmOverloads constructor(
    private val delayList: List<Long> = listOf(500, 1000L, 2000L),
) : RetryPolicy {

    @Suppress("DEPRECATION")
    private fun isRetryable(throwable: Throwable): Boolean {
        val causes = throwable.causeChain()
        if (causes.any { it is com.google.android.exoplayer2.mediacodec.MediaCodecRenderer.DecoderInitializationException }) {
            return true
        }
        if (causes.any { it is com.google.android.exoplayer2.video.MediaCodecVideoDecoderException }) {
            return true
        }

        // The stack trace checked here belongs to the first ExoPlaybackException itself, not to
        // its IllegalStateException cause.
        return causes.firstOrNull {
            it is com.google.android.exoplayer2.ExoPlaybackException && it.cause is java.lang.IllegalStateException
        }?.let {
            // error in the call to native_setSurface or setOutputSurface
            it.stackTrace.any { it.methodName == "native_setSurface" || it.methodName == "setOutputSurface" }
        } ?: false
    }

    override fun decide(
        e: Throwable,
        errorCount: Int,
        playbackPosition: Long,
        player: PlayerControls
    ): RetryPolicy.RetryDecision? {
        // With the default list, error counts 0, 1 and 2 wait 500, 1000 and 2000 ms, and a count
        // of 3 gets null, so there are at most three retries.
        return if (isRetryable(e) && errorCount < delayList.size) {
            val delay = delayList[errorCount]
            // Only the first retry names CHUNKLESS_PREPARATION alone; every later retry adds
            // VIDEO_HW_DECODER to the set.
            if (errorCount == 0) {
                RetryPolicy.retry(
                    delay, true, setOf(
                        EventListener.CHUNKLESS_PREPARATION
                    )
                )
            } else {
                RetryPolicy.retry(
                    delay, true, setOf(
                        EventListener.CHUNKLESS_PREPARATION,
                        EventListener.VIDEO_HW_DECODER
                    )
                )
            }
        } else {
            null
        }
    }
}
