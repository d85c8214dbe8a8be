package com.navercorp.android.selective.livecommerceviewer.ui.common.tooltip

import com.navercorp.android.selective.livecommerceviewer.tools.extension.SlideDirection

/**
 * Each subtype fixes side to its own direction. Only the left position animates, for 300 ms; the
 * others appear at once with a duration of 0.
 */
sealed class TooltipPosition {

  /**
   * tooltip의 point 위치
   */
  open val side: SlideDirection = SlideDirection.LEFT

  /**
   * tooltip 애니메이션 속도 (ms)
   */
  val animationDuration: Long
    get() = if (this is LeftTooltipPosition) 300L else 0L

  /**
   * tooltip이 point의 왼쪽에서 보여짐
   * [pointOffset]: point 위치
   * [offset]: point 위치에서의 offset
   */
  class LeftTooltipPosition(
    val pointOffset: TooltipPointOffset = TooltipPointOffset.CENTER,
    val offset: Int = 0
  ) : TooltipPosition() {
    override val side = SlideDirection.LEFT
  }

  /**
   * tooltip이 point의 오른쪽에서 보여짐
   * [pointOffset]: point 위치
   * [offset]: point 위치에서의 offset
   */
  class RightTooltipPosition(
    val pointOffset: TooltipPointOffset = TooltipPointOffset.CENTER,
    val offset: Int = 0
  ) : TooltipPosition() {
    override val side = SlideDirection.RIGHT
  }

  /**
   * tooltip이 point의 위에서 보여짐
   * [pointOffset]: point 위치
   * [offset]: point 위치에서의 offset
   */
  class TopTooltipPosition(
    val pointOffset: TooltipPointOffset = TooltipPointOffset.CENTER,
    val offset: Int = 0
  ) : TooltipPosition() {
    override val side = SlideDirection.TOP
  }

  /**
   * tooltip이 point의 아래에서 보여짐
   * [pointOffset]: point 위치
   * [offset]: point 위치에서의 offset
   */
  class BottomTooltipPosition(
    val pointOffset: TooltipPointOffset = TooltipPointOffset.CENTER,
    val offset: Int = 0
  ) : TooltipPosition() {
    override val side = SlideDirection.BOTTOM
  }
}
