/*
 * A policy is given the error, how many retries came before and the elapsed time, and answers with
 * a decision that the engine acts on.
 */
package com.naver.prismplayer.player

import com.naver.prismplayer.EventListener

/** Decides whether and how an engine error is recovered from. */
fun interface RetryPolicy {
    /** What to do: [action] 1 restores the playback, 2 restarts the source. */
    data class RetryDecision @JvmOverloads constructor(
        val action: Int,
        val delay: Long = 0L,
        val notifyRecovered: Boolean = true,
        val deniedFeatures: Set<EventListener> = emptySet(),
        val sourceUrls: List<String>? = null
    )

    /** Null when this policy does not handle the error. */
    fun decide(error: Throwable, retryCount: Int, elapsedMs: Long, player: PlayerControls): RetryDecision?

    companion object {
        /**
         * The two action values a decision can carry.
         */
        const val ACTION_RESTORE = 1
        const val ACTION_RESTART = 2

        /**
         * Builds a restart decision; features becomes its deniedFeatures, and sourceUrls stays
         * null.
         */
        @JvmStatic
        @JvmOverloads
        fun retry(delay: Long = 0L, notifyRecovered: Boolean = true, features: Set<EventListener> = emptySet()) =
            RetryDecision(ACTION_RESTART, delay, notifyRecovered, features)

        /**
         * A restore decision with only a delay: it notifies recovery and denies no features.
         */
        @JvmStatic
        fun retryWith(delay: Long) = RetryDecision(ACTION_RESTORE, delay)
    }
}

/**
 * Lets callers name the decision type without the policy prefix.
 */
typealias RetryDecision = RetryPolicy.RetryDecision
