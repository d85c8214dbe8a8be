package com.navercorp.android.selective.livecommerceviewer.prismplayer.pip.manager

import com.naver.prismplayer.player.PrismPlayerApi

/**
 * PIP 관련 이벤트를 처리하는 인터페이스
 */
interface PipEventListener {
    fun onPipBackPressed() {}                       // pip 상태에서 뒤로가기 눌렀을 때
    fun onPlayerStateChanged2(playerState: PrismPlayerApi.PlayerState) {}
    fun onPipVisibilityChanged(visible: Boolean) {}
    fun onPipStarted() {}
    fun onPipFinished() {}
    fun onPipReloadRequested() {}                   // pip 새로고침 (다시 불러오기)

    fun onClosePip() {}                             // pip 닫기 버튼
    fun onClickInAppPipPauseBtn() {}                // pip pause 버튼
    fun onClickInAppPipPlayBtn() {}                 // pip play 버튼
    /**
     * transToOsPip is true when leaving in-app PIP to enter OS PIP rather than returning to the
     * full viewer.
     */
    fun onInAppPipModeChanged(pipMode: Boolean, transToOsPip: Boolean) {}   // pip 모드 변경
    fun onMoveInAppPip() {}                         // pip 화면 이동
    fun onOsPipModeChanged(isPip: Boolean) {}       // OS PIP 모드 변경
    fun onOsPipSuccess() {}                         // OSPIP로 들어선 후
    /**
     * Receives a callback to run the permission check; the default body never invokes it.
     */
    fun requestPermission(checkPermission: () -> Unit) {} // PIP 권한 시나리오
}
