/*
 * Copies the incoming CellRect with left and right both set to x, top set to y, and bottom set to
 * z.
 */
package com.naver.prismplayer.ui.component.multiview

import com.naver.prismplayer.CellRect

internal class CellOffsetX(private val x: Int, private val y: Int, private val z: Int) :
    (CellRect) -> CellRect {
    override fun invoke(it: CellRect) = it.copy(left = x, top = y, right = x, bottom = z)
}
