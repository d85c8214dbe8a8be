/*
 * Runs a volume transition between two players. switchPlayer pairs the out effect with the
 * previous player and the in effect with the next one. It then ticks every 50 ms on the main
 * thread, feeding the elapsed time to each EffectState until the longest effect duration has
 * passed. Once every effect is finished, the completion callback runs a single time. A non-zero
 * startTime marks a running transition, and stop forces every effect to its end and clears the
 * state.
 */
package com.naver.prismplayer.player

import android.os.SystemClock
import com.naver.prismplayer.player.PlayerSwitcher.VolumeCallback
import com.naver.prismplayer.utils.plusAssign
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import java.util.concurrent.TimeUnit

/**
 * Default strategy for transitions between two players.
 * The pre-defined transitions are [crossfade], [fadeIn], [fadeOut] and [sequence].
 */
internal class TransitionController(
    private val outEffect: VolumeCallback = PlayerSwitcher.DEFAULTS.defaultState,
    private val inEffect: VolumeCallback = PlayerSwitcher.DEFAULTS.defaultState
) : PlayerSwitcher {

    companion object {
        private const val INTERVAL = 50L
    }

    private class EffectState(val effect: VolumeCallback, val player: PlayerControls) {
        /**
         * Starting at -1 makes the first advance report its fraction, even 0, since no real
         * fraction equals -1.
         */
        private var progress: Float = -1f
        var isFinished = effect.duration <= 0 // indicate that the animation is not occurred.

        fun advance(elapsedMs: Long): Boolean {
            if (isFinished) return true

            // Long.MAX_VALUE forces the end. For a 500 ms effect, 250 ms gives 0.5, while 600 ms
            // clamps to 1 and marks it finished.
            val fraction = if (elapsedMs == Long.MAX_VALUE || elapsedMs >= effect.duration) {
                isFinished = true
                1f
            } else {
                elapsedMs.toFloat() / effect.duration
            }
            if (fraction != progress) {
                progress = fraction
                effect.onVolumeChanged(player, fraction)
            }
            return isFinished
        }
    }

    private var startTime = 0L
    private var completionAction: Runnable? = null
    private val effectStates = mutableListOf<EffectState>()
    private val disposables = CompositeDisposable()

    override fun switchPlayer(prevPlayer: PlayerControls, nextPlayer: PlayerControls, callback: ((PlayerControls, PlayerControls) -> Unit)?) {
        // A second switch during a running transition is ignored.
        if (isRunning()) return

        startTime = SystemClock.elapsedRealtime()
        logTransition { log, tag -> log.info(tag, "start()") }

        effectStates.add(EffectState(outEffect, prevPlayer))
        effectStates.add(EffectState(inEffect, nextPlayer))

        completionAction = Runnable {
            logTransition { log, tag -> log.info(tag, "onTransitionEnd()") }
            callback?.invoke(prevPlayer, nextPlayer)
        }

        // The immediate tick at 0 sets the starting volumes. Effects with zero duration are
        // already finished, so if both are, the completion runs here.
        dispatchProgress(0)

        val mainThreadScheduler = AndroidSchedulers.mainThread()
        // take ends the ticks after the longest effect duration. Completion or disposal then sends
        // Long.MAX_VALUE so every effect lands on fraction 1.
        Observable.interval(INTERVAL, TimeUnit.MILLISECONDS, mainThreadScheduler)
            .take(effectStates.map { it.effect.duration }.maxOrNull() ?: 0, TimeUnit.MILLISECONDS, mainThreadScheduler)
            .doOnNext { dispatchProgress(SystemClock.elapsedRealtime() - startTime) }
            .doOnComplete { dispatchProgress(Long.MAX_VALUE) }
            .doOnDispose { dispatchProgress(Long.MAX_VALUE) }
            .subscribe()
            .also { disposables += it }
    }

    override fun stop() {
        if (!isRunning()) return

        startTime = 0
        logTransition { log, tag -> log.info(tag, "stop()") }
        // Forcing the end before clearing brings unfinished effects to fraction 1 and runs any
        // pending completion.
        dispatchProgress(Long.MAX_VALUE)
        effectStates.clear()
        disposables.clear()
    }

    private fun isRunning() = startTime > 0L

    private fun dispatchProgress(elapsedTime: Long) {
        effectStates.forEach {
            if (!it.isFinished) {
                if (it.advance(elapsedTime)) {
                    logTransition { log, tag -> log.error(tag, "completed: ${it.effect}") }
                }
            }
        }

        // The action is nulled before it runs, so later ticks cannot run it again.
        if (effectStates.all { it.isFinished }) {
            completionAction?.let {
                completionAction = null
                it.run()
            }
        }
    }
}
