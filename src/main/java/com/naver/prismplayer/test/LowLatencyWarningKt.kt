package com.naver.prismplayer.test

import com.naver.prismplayer.Media
import com.naver.prismplayer.PlayerBuilder

/**
 * True if any stream set is flagged unstable, even when other sets are stable.
 */
private fun Media.hasUnstableLowLatency() = mediaStreamSets.any { it.isUnstable }

/**
 * 현재 live playback 이 불안정한 low latency mode 인지 반환합니다.
 */
fun Media.isUnstableLowLatency() = hasUnstableLowLatency()

/**
 * 불안정한 low latency live playback 경고를 남기는 listener 추가
 *
 * @param warnInterval 중복 경고를 거르기 위한 시간 간격.
 * @param bufferingCount 경고가 발생하기 위한 버퍼링 발생 횟수.
 * @param bufferingDuration 경고가 발생하기 위한 버퍼링 누적 duration.
 * @param onUnstablePlaybackDetected 불안정한 playback이 감지된 경우 호출되는 콜백. 버퍼링 횟수와 현재 duration 이 인자로 전달.
 */
fun PlayerBuilder.warnOnUnstableLowLatencyPlayback(
    warnInterval: Long = 0L,
    bufferingCount: Int = 0,
    bufferingDuration: Long = 0L,
    onUnstablePlaybackDetected: (Int, Long) -> Unit
) = apply {
    // The counting and interval filtering are done by ExtraCount; zero for a threshold is passed
    // through unchanged.
    addAnalyticsListener(ExtraCount(warnInterval, bufferingCount, bufferingDuration, onUnstablePlaybackDetected))
}

/**
 * @param warnInterval 중복 경고를 거르기 위한 시간 간격.
 * @param bufferingCount 경고가 발생하기 위한 버퍼링 발생 횟수.
 * @param bufferingDuration 경고가 발생하기 위한 버퍼링 누적 duration.
 * @param warningMessage 불안정한 playback이 감지된 경우 player 에 전달되는 warning 메시지.
 */
fun PlayerBuilder.warnOnUnstableLowLatencyPlayback(
    warningMessage: String,
    warnInterval: Long = 0L,
    bufferingCount: Int = 0,
    bufferingDuration: Long = 0L
) = warnOnUnstableLowLatencyPlayback(warnInterval, bufferingCount, bufferingDuration) { _, _ ->
    getPlayer()?.let { it.sendPrivateEvent(warningMessage) }
}
