/*
 * Renderer contract, with a helper that maps grid cells to normalised surface rectangles.
 */
package com.naver.prismplayer.video

import android.graphics.RectF
import com.naver.prismplayer.CellRect

/** A view that renders the player's video. */
interface VideoRenderer {
    /** Something that follows a renderer. */
    interface Listener

    /**
     * Example: mode 2 with a cell of left 1, top 0, right 2, bottom 1 gives RectF(0.5, 0, 1, 0.5).
     */
    companion object {
        /** The normalised rectangle that [cell] covers in a grid of [mode] by [mode] cells. */
        @JvmStatic
        fun surfaceOf(mode: Int, cell: CellRect): RectF = RectF(
            cell.left.toFloat() / mode,
            cell.top.toFloat() / mode,
            cell.right.toFloat() / mode,
            cell.bottom.toFloat() / mode
        )
    }
}
