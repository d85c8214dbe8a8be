package com.naver.prismplayer.ui.listener

import android.widget.SeekBar
import com.naver.prismplayer.player.cast.CastEvent
import com.naver.prismplayer.ui.FinishBehavior
import com.naver.prismplayer.ui.component.DoubleTapAction
import com.naver.prismplayer.ui.component.DrawingSeekProgressBar
import com.naver.prismplayer.ui.component.multiview.MultiViewContainer

/**
 * 플레이어 UI 이벤트 리스너
 */
interface PlayerEventListener {
    /**
     * Double tap event
     */
    fun onDoubleTapAction(doubleTapAction: DoubleTapAction, value: Float) = Unit

    /**
     * Every member has an empty default body, so implementers override only the events they need.
     */
    fun onPlayStateChanged(playing: Boolean) = Unit

    fun onLoadingChanged(loading: Boolean) = Unit

    /**
     * Floating menu index changed event
     * @param index menu index
     */
    fun onMenuIndexChanged(index: Int) = Unit

    /**
     * Event 시작 알림
     */
    fun onEventStarted() = Unit

    /**
     * Event 종료 알림
     */
    fun onCompleted() = Unit

    /**
     * Multi view mode 알림
     */
    fun onMultiViewTypeChanged(type: MultiViewContainer.LayoutType) = Unit

    /**
     * ReplyButton 표시 상태 변경
     */
    fun onReplyButtonChanged(enabled: Boolean, replyButtonType: ReplyButtonType) = Unit

    /**
     * Player controls 표시/숨김 상태 변경
     */
    fun onControlsVisibilityChanged(visible: Boolean) = Unit

    /**
     * Drawing seekbar drawing changed event
     */
    fun onDrawingSeekProgress(
        drawingSeekBar: DrawingSeekProgressBar,
        progress: Int,
        fromUser: Boolean
    ) = Unit

    /**
     * 미디어 콘텐츠 종료 알림
     */
    fun onFinished() = Unit

    /**
     * 시간 변경 알림
     * @param position 현재 위치
     * @param duration 전체 길이
     */
    fun onTimeChanged(position: Long, duration: Long) = Unit

    /**
     * UI 컨트롤 이벤트
     */
    fun onViewEvent(event: ViewEvent) = Unit

    /**
     * Cast 이벤트
     */
    fun onCastEvent(castEvent: CastEvent) = Unit

    /**
     * 다음 버튼 상태 변경
     */
    fun onNextButtonChanged(enabled: Boolean, nextButtonType: NextButtonType) = Unit

    /**
     * SeekBar 드래그
     * @param seekBar SeekBar
     * @param progress 위치
     * @param fromUser 사용자에 의한 변경인지 여부
     * @param dragEnded 드래그 종료 여부
     */
    fun onSeekBarProgressChanged(
        seekBar: SeekBar,
        progress: Int,
        fromUser: Boolean,
        dragEnded: Boolean
    ) = Unit

    /**
     * Double tap 동작
     * @param progress 현재 진행 정도
     */
    fun onDoubleTapProgress(
        doubleTapAction: DoubleTapAction,
        value: Float,
        progress: Int
    ) = Unit

    /**
     * Default no-op like the others; adding a member here with a body keeps existing implementers
     * compiling.
     */
    fun onFinishBehaviorChanged(finishBehavior: FinishBehavior) = Unit

    /**
     * full is true when the player enters full screen mode and false when it leaves it.
     */
    fun onScreenModeChanged(full: Boolean) = Unit
}
