/*
 * Copies the incoming CellRect with top 0, right y, bottom z, and left (x - y) / 2; for example,
 * x=500 and y=200 give left 150.
 */
package com.naver.prismplayer.ui.component.multiview

import com.naver.prismplayer.CellRect

internal class CenteredVerticalCell(private val x: Int, private val y: Int, private val z: Int) :
    (CellRect) -> CellRect {
    override fun invoke(it: CellRect) = it.copy(left = (x - y) / 2, top = 0, right = y, bottom = z)
}
