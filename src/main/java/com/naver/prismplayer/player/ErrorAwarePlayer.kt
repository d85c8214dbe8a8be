package com.naver.prismplayer.player

/**
 * 플레이어의 상태를 IDLE 상태로 만들고 콜백을 통해 해당 오류를 전달하는 기능을 구현할 수 있다.
 *
 */
interface ErrorAwarePlayer : PlayerControls {

    /**
     * 오류를 처리한다.
     *
     * 오류와 관련된 콜백을 호출하고, 플레이어의 상태를 IDLE로 바꾼다.
     *
     */
    fun handleError(throwable: Throwable) {
        // Callbacks run before the state moves to IDLE, so listeners still see the state the
        // player had when the error occurred.
        onError2(throwable)
        // The event listener is optional and is skipped when null.
        eventListener?.invoke(PlayerEvent2.ErrorEvent(throwable))
        state = PlayerControls.PlayerState.IDLE
    }
}
