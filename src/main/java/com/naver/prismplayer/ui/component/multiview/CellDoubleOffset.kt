/*
 * Copies the incoming CellRect with left set to twice x, right to x, top to y + z, and bottom to
 * the given bottom; for example, x=10 gives left 20.
 */
package com.naver.prismplayer.ui.component.multiview

import com.naver.prismplayer.CellRect

internal class CellDoubleOffset(
    private val x: Int,
    private val y: Int,
    private val z: Int,
    private val bottom: Int
) : (CellRect) -> CellRect {
    override fun invoke(it: CellRect) = it.copy(left = x * 2, top = y + z, right = x, bottom = bottom)
}
