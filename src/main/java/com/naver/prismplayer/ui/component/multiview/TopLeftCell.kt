/*
 * Copies the incoming CellRect with top 0, left and right both x, and bottom y.
 */
package com.naver.prismplayer.ui.component.multiview

import com.naver.prismplayer.CellRect

internal class TopLeftCell(private val x: Int, private val y: Int) : (CellRect) -> CellRect {
    override fun invoke(it: CellRect) = it.copy(left = x, top = 0, right = x, bottom = y)
}
