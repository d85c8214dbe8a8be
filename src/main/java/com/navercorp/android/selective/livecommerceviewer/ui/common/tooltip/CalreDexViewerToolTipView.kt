package com.navercorp.android.selective.livecommerceviewer.ui.common.tooltip

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * The viewer's tooltip bubble, placed in the page layouts (replay recommend and alarm tips).
 */
class CalreDexViewerToolTipView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr)
