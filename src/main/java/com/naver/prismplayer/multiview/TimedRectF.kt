package com.naver.prismplayer.multiview

import android.graphics.RectF

/** A normalised rectangle of one multi-view track at one frame time. */
class TimedRectF(
    val presentationTimeMs: Long,
    left: Float,
    top: Float,
    right: Float,
    bottom: Float
) : RectF(left, top, right, bottom)
