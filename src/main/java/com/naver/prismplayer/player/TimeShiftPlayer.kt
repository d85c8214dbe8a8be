package com.naver.prismplayer.player

import android.os.SystemClock
import android.view.Surface
import com.naver.prismplayer.MediaStream
import com.naver.prismplayer.player.audio.AudioEffect
import java.util.concurrent.TimeUnit

/**
 * 타임시프트 재생을 위해 TimeShiftPlayer 을 지원한다.
 *
 * 라이브 재생시 (TIME_SHIFT_LIMIT) 설정 값이 넘어가면
 * 재생하고자 하는 포지션 값을 감안하여 윈도우를 밀어준다.
 *
 * duration 은 [durationRange] 안에서 재생 시간에 따라 늘어나기 때문에 재생 중 duration 과 원본 플레이어의 duration 값이 다를 수 있다.
 */
internal class TimeShiftPlayer(private val player: PropertyPlayer, private val durationRange: LongRange = LongRange(120000L, 120000L)) : PropertyPlayer {

    private var shiftStartTime: Long = 0

    /**
     * Only the local field is replaced, so the init listener on the wrapped player still performs
     * the offset translation.
     */
    override var eventListener: ((PlayerEvent2) -> Unit)? = null
    override var analyticsListener: ((AnalyticsEvent) -> Unit)? by player::analyticsListener

    /**
     * Only the local field is replaced. The wrapped player keeps the forwarding listener installed
     * in init.
     */
    override var playerInfoListener: ((PlayerEvent) -> Unit)? = null

    // 플레이어에서 발생하는 이벤트를 받아서 콜백한다.
    init {
        // Inner player events are re-emitted through eventListener, with positions and durations
        // shifted by the current offset.
        player.eventListener = { event: PlayerEvent2 ->
            when (event) {
                is PlayerEvent2.PlaybackStateEvent -> {
                    // The start time is set only on the first playing event after a stop, so
                    // repeated playing events do not restart the growth of the shown duration.
                    if (event.state == PlayerControls.PlayerState.PLAYING) {
                        // 플레이를 시작하는 경우에만 시작 시간을 갱신한다. 종료하는 시점엔 시작시간에 0으로 설정한다.
                        if (shiftStartTime == 0L) shiftStartTime = SystemClock.elapsedRealtime()
                    } else {
                        // Any non-playing state resets the start time, so getDuration falls back
                        // to durationRange.first until playback resumes.
                        shiftStartTime = 0
                    }
                    eventListener?.invoke(event)
                }
                is PlayerEvent2.ProgressEvent -> {
                    // 변경된 duration 값을 UI 에 반영한다.
                    eventListener?.invoke(PlayerEvent2.ProgressEvent(event.position - getTimeShiftOffset(), event.bufferedPosition - getTimeShiftOffset()))
                }
                is PlayerEvent2.PositionEvent -> {
                    // 타임시프트 오프셋을 뺀 위치를 UI 에 반영한다.
                    eventListener?.invoke(PlayerEvent2.PositionEvent(event.position - getTimeShiftOffset()))
                }
                else -> eventListener?.invoke(event)
            }
        }
        // Messages from the wrapped player are forwarded to the listener set through
        // playerInfoListener. They go nowhere while that listener is null.
        player.playerInfoListener = { message: PlayerEvent ->
            playerInfoListener?.invoke(message)
        }
    }

    companion object {
        val TIME_SHIFT_LIMIT = TimeUnit.MINUTES.toMillis(5)
    }

    override val source: MediaStreamSource? get() = player.source

    override fun getExtra(key: String): Any? = player.getExtra(key)

    override var state: PlayerControls.PlayerState
        get() = player.state
        set(value) {
            player.state = value
        }

    override var surface: Surface?
        get() = player.surface
        set(surface) {
            player.surface = surface
        }

    override val metadata: MediaStream? get() = player.metadata

    override val loadControl: PlaybackParams get() = player.loadControl

    override fun setPlaybackParams(playbackParams: PlaybackParams) {
        player.setPlaybackParams(playbackParams)
    }

    override var playbackSpeed: Float
        get() = player.playbackSpeed
        set(speed) {
            player.playbackSpeed = speed
        }

    override var isMuted: Boolean
        get() = player.isMuted
        set(muted) {
            player.isMuted = muted
        }

    override fun isRendererEnabled(rendererIndex: Int): Boolean = player.isRendererEnabled(rendererIndex)

    override val trackNames: Map<Int, String>
        get() = player.trackNames

    override val audioSessionId: Int? get() = player.audioSessionId

    override val audioEffects: Set<AudioEffect>? get() = player.audioEffects

    override val videoTrackId: Int? get() = player.videoTrackId

    override var volume: Float
        get() = player.volume
        set(volume) {
            player.volume = volume
        }

    override val bufferedPosition: Long get() = player.bufferedPosition

    override val timeShift: Long get() = player.timeShift

    override val isLive: Boolean get() = player.isLive

    /**
     * This is a length rather than a position, so it is not shifted by the time-shift offset.
     */
    override val bufferedDuration: Long get() = player.bufferedDuration

    override val contentPosition: Long get() = player.contentPosition

    override val currentPosition: Long get() = player.currentPosition

    override val liveOffset: Long get() = player.liveOffset

    /**
     * While time-shifting, the shown duration grows with real elapsed time since playback started.
     * With a range of 120000..300000 and 30 s of playback, this returns 150000. With the default
     * range, where first equals last, it stays at 120000.
     */
    override val duration: Long get() {
        return if (isTimeShifting()) {
            if (shiftStartTime == 0L) {
                // 시작 시점 일때는 설정된 duration 값이 리턴된다.
                durationRange.first
            } else {
                // 재생 중일 경우는 duration 을 실재 재생시간으로 변경해서 리턴한다.
                val playDuration = SystemClock.elapsedRealtime() - shiftStartTime
                (durationRange.first + playDuration).coerceAtMost(durationRange.last)
            }
        } else {
            player.duration
        }
    }

    override fun prepare(source: MediaStreamSource, playbackParams: PlaybackParams, autoPlay: Boolean) {
        player.prepare(source, playbackParams, autoPlay)
    }

    override fun setLooping(looping: Boolean) {
        player.setLooping(looping)
    }

    override val isPrepared: Boolean get() = player.isPrepared

    override fun stop() {
        player.stop()
    }

    override fun sendAction(action: Action) {
        player.sendAction(action)
    }

    override fun release() {
        player.release()
    }

    override fun onError2(e: Throwable?) {
        player.onError2(e)
    }

    override val error: Throwable? get() = player.error

    override fun setMediaTrack(streamInfo: MediaStream?) {
        player.setMediaTrack(streamInfo)
    }

    override fun setAudioEffects(value: Set<AudioEffect>?) {
        player.setAudioEffects(value)
    }

    override fun setTrackEnabled(rendererIndex: Int, enabled: Boolean) {
        player.setTrackEnabled(rendererIndex, enabled)
    }

    override fun setProperty(trackIndex: Int, trackId: String?) {
        player.setProperty(trackIndex, trackId)
    }

    /**
     * 타임 시프트 중이면 오프셋을 더한 위치로 이동한다.
     */
    override fun seekTo(nextPosition: Long) {
        // A UI position is mapped back to the wrapped player's timeline by adding the offset. For
        // example, with an offset of 450000, seeking to 50000 reaches 500000.
        val adjustedPosition = when {
            !isTimeShifting() -> nextPosition
            // Long.MAX_VALUE is passed through untouched, because adding the offset to it would
            // overflow.
            nextPosition == Long.MAX_VALUE -> nextPosition
            else -> nextPosition + getTimeShiftOffset()
        }
        player.seekTo(adjustedPosition)
    }

    /**
     * 타임 시프트가 가능한 스트림 인지, 구간까지 확인후 결과를 리턴한다.
     */
    private fun isTimeShifting() = !isPrepared && player.duration > Companion.TIME_SHIFT_LIMIT

    /**
     * durationRange 의 오프셋으로 산출한다.
     */
    private fun getTimeShiftOffset(): Long = player.duration - duration
}
