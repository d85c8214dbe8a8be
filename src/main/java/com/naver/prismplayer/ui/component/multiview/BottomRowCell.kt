/*
 * Copies the incoming CellRect with left 0, top and bottom both set to x, and right set to y.
 */
package com.naver.prismplayer.ui.component.multiview

import com.naver.prismplayer.CellRect

internal class BottomRowCell(private val x: Int, private val y: Int) : (CellRect) -> CellRect {
    override fun invoke(it: CellRect) = it.copy(left = 0, top = x, right = y, bottom = x)
}
