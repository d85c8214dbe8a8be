package com.navercorp.android.selective.livecommerceviewer.ui.common.view

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import com.navercorp.android.selective.livecommerceviewer.tools.extension.dpToPx

/**
 * 색상이 있는 원 shape을 컨트롤하기 위한 Drawable class
 *
 * @param colorString color string (#RRGGBB)
 */
class OvalColorDrawable(colorString: String) : GradientDrawable() {
  /**
   * Builds a fixed 32dp circle. Color.parseColor throws IllegalArgumentException on an unparseable
   * string, so the constructor fails on bad input.
   */
  init {
    val size = 32.dpToPx()
    setDither(true)
    shape = OVAL
    setSize(size, size)
    setColor(Color.parseColor(colorString)) // "#RRGGBB"
  }
}
