/*
 * Copies the incoming CellRect with left and right both x, and top and bottom both y.
 */
package com.naver.prismplayer.ui.component.multiview

import com.naver.prismplayer.CellRect

internal class SquareCellBoth(private val x: Int, private val y: Int) : (CellRect) -> CellRect {
    override fun invoke(it: CellRect) = it.copy(left = x, top = y, right = x, bottom = y)
}
