/*
 * Copies the incoming CellRect with left and top 0, right x, and bottom y.
 */
package com.naver.prismplayer.ui.component.multiview

import com.naver.prismplayer.CellRect

internal class TopRightCell(private val x: Int, private val y: Int) : (CellRect) -> CellRect {
    override fun invoke(it: CellRect) = it.copy(left = 0, top = 0, right = x, bottom = y)
}
