/*
 * Copies the incoming CellRect with left and right x, bottom z, and top (y - z) / 2 using integer
 * division, so y=101 and z=40 give top 30.
 */
package com.naver.prismplayer.ui.component.multiview

import com.naver.prismplayer.CellRect

internal class CenteredCell(private val x: Int, private val y: Int, private val z: Int) : (CellRect) -> CellRect {
    override fun invoke(it: CellRect) = it.copy(left = x, top = (y - z) / 2, right = x, bottom = z)
}
