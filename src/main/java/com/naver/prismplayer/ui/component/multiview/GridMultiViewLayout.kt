package com.naver.prismplayer.ui.component.multiview

import android.content.Context
import android.widget.FrameLayout

/** The multi view that shows every track at once, in a grid. */
open class GridMultiViewLayout(context: Context) : FrameLayout(context)
