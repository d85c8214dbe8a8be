/*
 * Builds a VideoSurfaceConfig for one cell index: the finder supplies the nearest non-null
 * CellRect at or before that index, and both that rect and the given transform's result on it
 * become surfaces for the grid's mode, with the source rect's layer passed last.
 */
package com.naver.prismplayer.ui.component.multiview

import com.naver.prismplayer.CellRect
import com.naver.prismplayer.GridSpec
import com.naver.prismplayer.video.VideoRenderer
import com.naver.prismplayer.video.VideoSurface.VideoSurfaceConfig

internal class VideoEntryBuilder(
    private val finder: LastNonNullItemFinder,
    private val grid: GridSpec
) : (Int, (CellRect) -> CellRect) -> VideoSurfaceConfig {
    override fun invoke(index: Int, buildTarget: (CellRect) -> CellRect): VideoSurfaceConfig {
        // The finder throws IllegalStateException when no non-null rect exists at or before this
        // index, so the exception propagates out of this call.
        val from = finder(index)
        return VideoSurfaceConfig(
            VideoRenderer.surfaceOf(grid.mode(), from),
            VideoRenderer.surfaceOf(grid.mode(), buildTarget(from)),
            from.layer()
        )
    }
}
