/*
 * Copies the incoming CellRect with left 0, and top, right and bottom taken from x, y and z in
 * that order.
 */
package com.naver.prismplayer.ui.component.multiview

import com.naver.prismplayer.CellRect

internal class CellOffsetTopRight(private val x: Int, private val y: Int, private val z: Int) :
    (CellRect) -> CellRect {
    override fun invoke(it: CellRect) = it.copy(left = 0, top = x, right = y, bottom = z)
}
