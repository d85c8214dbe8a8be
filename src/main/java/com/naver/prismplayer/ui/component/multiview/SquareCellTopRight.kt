/*
 * Copies the incoming CellRect with left 0, top and bottom both x, and right y.
 */
package com.naver.prismplayer.ui.component.multiview

import com.naver.prismplayer.CellRect

internal class SquareCellTopRight(private val x: Int, private val y: Int) : (CellRect) -> CellRect {
    override fun invoke(it: CellRect) = it.copy(left = 0, top = x, right = y, bottom = x)
}
