package com.naver.prismplayer.player

import com.naver.prismplayer.player.PrismPlayerApi.PlayerState
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit

/**
 * 현재 재생 시간이 지정된 범위 내로 진입했을 때 [callback]을 실행하는 모니터.
 * 조건을 만족하면 더 이상 동작하지 않습니다.
 *
 * [startOffset]이 음수이면 재생 종료 시점 기준값으로 동작합니다.
 *
 * @param startOffset 감지 시작 시점
 * @param durationWindow 감지할 시간 길이
 * @param callback 지정 시점에 도달하면 한번만 실행됩니다.
 */
private class PositionRangeMonitor(
        player: Player,
        private val startOffset: Long,
        private val durationWindow: Long,
        private val callback: () -> Unit
) : PlayerEventListener {

    /**
     * A weak reference, so the monitor does not keep the player alive.
     */
    private val playerRef = WeakReference(player)

    private var timerDisposable: Disposable? = null
    private var released = false
    /**
     * Stays empty until the first check, when the player's duration becomes available.
     */
    private var range = LongRange.EMPTY

    // 상태 감시 및 종료 타이머
    init {
        // Evaluates the current state immediately so the timer starts without waiting for a state
        // change.
        updateTimer(player.state)
    }

    private fun checkRange() {
        val player = playerRef.get() ?: return
        // The range is computed once and then kept, so later duration changes do not move it.
        if (range.isEmpty()) {
            range = if (startOffset < 0L) {
                (player.duration + startOffset).let {
                    it..(it + durationWindow)
                }
            } else {
                startOffset..(startOffset + durationWindow)
            }
        }

        // The range is inclusive at both ends, so a position equal to either bound triggers the
        // callback.
        if (range.contains(player.seekPosition)) {
            callback.invoke()
            // Releasing right after the callback ensures it runs at most once.
            release()
        }
    }

    private fun release() {
        timerDisposable?.dispose()
        timerDisposable = null
        // The timer is disposed before this guard, so a repeated call still stops any ticking,
        // while the rest runs only once.
        if (released) {
            return
        }

        released = true
        playerRef.get()?.let {
            it.removePlayerListener(this)
            playerRef.clear()
        }
    }

    private fun startTimer() {
        // Prevents stacking a second interval when the state moves between PLAYING and PAUSED.
        if (timerDisposable != null) {
            return
        }

        // Checks every 100 ms on the main thread, with the first check at once.
        timerDisposable = Observable.interval(0L, 100L, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .subscribe({ checkRange() })
    }

    private fun updateTimer(state: PlayerState) {
        if (ACTIVE_STATES.contains(state)) {
            startTimer()
        } else {
            // Any state outside ACTIVE_STATES stops polling; only IDLE_STATES also end monitoring
            // for good.
            timerDisposable?.dispose()
            timerDisposable = null
            if (IDLE_STATES.contains(state)) {
                release()
            }
        }
    }

    override fun onStateChanged(state: PlayerState) {
        updateTimer(state)
    }

    companion object {
        private val ACTIVE_STATES = setOf(PlayerState.PLAYING, PlayerState.PAUSED)

        /**
         * 조건을 감시하는 타이머가 활성화되는 상태들
         */
        fun getActiveStates() = ACTIVE_STATES

        private val IDLE_STATES = setOf(PlayerState.IDLE, PlayerState.ERROR, PlayerState.FINISHED)

        /**
         * 감시가 종료되는 상태들
         */
        fun getIdleStates() = IDLE_STATES
    }
}
