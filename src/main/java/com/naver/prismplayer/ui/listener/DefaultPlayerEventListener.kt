package com.naver.prismplayer.ui.listener

import android.widget.SeekBar
import com.naver.prismplayer.player.cast.CastEvent
import com.naver.prismplayer.ui.FinishBehavior
import com.naver.prismplayer.ui.component.DoubleTapAction
import com.naver.prismplayer.ui.component.DrawingSeekProgressBar
import com.naver.prismplayer.ui.component.multiview.MultiViewContainer

/**
 * PlayerEventListener의 기본 구현
 */
open class DefaultPlayerEventListener : PlayerEventListener {
    /**
     * Double tap event
     */
    override fun onDoubleTapAction(doubleTapAction: DoubleTapAction, value: Float) {
    }

    /**
     * Every override is empty, so subclasses inherit no-op behaviour and override only the
     * callbacks they care about.
     */
    override fun onPlayStateChanged(playing: Boolean) {
    }

    /**
     * Explicit empty bodies mirror the interface defaults, giving Java subclasses a concrete class
     * to extend.
     */
    override fun onLoadingChanged(loading: Boolean) {
    }

    /**
     * Floating menu index changed event
     * @param index menu index
     */
    override fun onMenuIndexChanged(index: Int) {
    }

    /**
     * 이벤트 시작 알림
     */
    override fun onEventStarted() {
    }

    /**
     * 이벤트 종료 이벤트
     */
    override fun onCompleted() {
    }

    /**
     * Multi view mode 알림
     */
    override fun onMultiViewTypeChanged(type: MultiViewContainer.LayoutType) {
    }

    /**
     * ReplyButton 표시 상태 변경
     */
    override fun onReplyButtonChanged(enabled: Boolean, replyButtonType: ReplyButtonType) {
    }

    /**
     * Control ui show/hide
     */
    override fun onControlsVisibilityChanged(visible: Boolean) {
    }

    /**
     * Drawing seekbar drawing changed event
     */
    override fun onDrawingSeekProgress(
        drawingSeekBar: DrawingSeekProgressBar,
        progress: Int,
        fromUser: Boolean
    ) {
    }

    /**
     * 콘텐츠 재생 완료 알림
     */
    override fun onFinished() {
    }

    /**
     * 시간 변경 알림
     * @param position 현재 위치
     * @param duration 전체 길이
     */
    override fun onTimeChanged(position: Long, duration: Long) {
    }

    /**
     * View event listener
     */
    override fun onViewEvent(event: ViewEvent) {
    }

    /**
     * Cast event listener
     */
    override fun onCastEvent(castEvent: CastEvent) {
    }

    /**
     * 다음 버튼 상태 변경
     */
    override fun onNextButtonChanged(enabled: Boolean, nextButtonType: NextButtonType) {
    }

    /**
     * SeekBar 드래그
     * @param seekBar SeekBar
     * @param progress 진행 정도
     * @param dragEnded 드래그 종료 여부
     */
    override fun onSeekBarProgressChanged(
        seekBar: SeekBar,
        progress: Int,
        fromUser: Boolean,
        dragEnded: Boolean
    ) {
    }

    /**
     * Double tap 동작
     * @param progress 현재 진행 정도
     */
    override fun onDoubleTapProgress(
        doubleTapAction: DoubleTapAction,
        value: Float,
        progress: Int
    ) {
    }

    /**
     * No-op; a subclass that needs to react to finish behaviour changes must override this.
     */
    override fun onFinishBehaviorChanged(finishBehavior: FinishBehavior) {
    }

    /**
     * No-op; a subclass that needs to react to screen mode changes must override this.
     */
    override fun onScreenModeChanged(full: Boolean) {
    }
}
