/*
 * Copies the incoming CellRect with left 0, right z, bottom y, and top (x - y) / 2; for example,
 * x=300 and y=100 give top 100.
 */
package com.naver.prismplayer.ui.component.multiview

import com.naver.prismplayer.CellRect

internal class CenteredHorizontalCell(private val x: Int, private val y: Int, private val z: Int) :
    (CellRect) -> CellRect {
    override fun invoke(it: CellRect) = it.copy(left = 0, top = (x - y) / 2, right = z, bottom = y)
}
