package com.navercorp.android.selective.livecommerceviewer.prismplayer

import com.naver.prismplayer.player.LiveLatencyMode
import com.naver.prismplayer.player.PrismPlayerApi

/**
 * 라이브 플레이어 상태를 저장하기 위한 데이터 클래스입니다.
 *
 * @property liveLatencyMode 라이브 레이턴시 모드
 * @property resolution 현재 비디오 해상도
 * @property liveTimeMachinePosition 타임머신 재생 위치 (없으면 null)
 * @property playerState 플레이어 상태
 * @property useSubtitle 자막 사용 여부
 */
data class CalreDexPlayerSnapshot(
    val liveLatencyMode: LiveLatencyMode,
    val resolution: Int,
    val liveTimeMachinePosition: Long?,
    val playerState: PrismPlayerApi.PlayerState,
    val useSubtitle: Boolean
)
