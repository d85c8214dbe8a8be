package com.naver.prismplayer.ui.component.multiview

import android.content.Context
import android.widget.FrameLayout

/** The multi view that shows one track large and the others in a row. */
open class ListMultiViewLayout(context: Context) : FrameLayout(context)
