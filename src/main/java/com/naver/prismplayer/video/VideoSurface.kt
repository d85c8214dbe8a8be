/*
 * Holds the configuration type for drawing part of a video.
 */
package com.naver.prismplayer.video

import android.graphics.RectF

class VideoSurface {
    /** The part [src] of the video drawn into [dst] of the view, on [layer]. */
    data class VideoSurfaceConfig(val src: RectF, val dst: RectF, val layer: Int)
}
