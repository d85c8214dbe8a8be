/*
 * Copies the incoming CellRect with left and right both x, top the sum y + z, and bottom passed
 * through unchanged.
 */
package com.naver.prismplayer.ui.component.multiview

import com.naver.prismplayer.CellRect

internal class CellOffsetMixed(
    private val x: Int,
    private val y: Int,
    private val z: Int,
    private val bottom: Int
) : (CellRect) -> CellRect {
    override fun invoke(it: CellRect) = it.copy(left = x, top = y + z, right = x, bottom = bottom)
}
