/*
 * Copies the incoming CellRect with left 0, top the sum x + y, right z, and bottom the given
 * bottom value.
 */
package com.naver.prismplayer.ui.component.multiview

import com.naver.prismplayer.CellRect

internal class CellOffsetSum(
    private val x: Int,
    private val y: Int,
    private val z: Int,
    private val bottom: Int
) : (CellRect) -> CellRect {
    override fun invoke(it: CellRect) = it.copy(left = 0, top = x + y, right = z, bottom = bottom)
}
