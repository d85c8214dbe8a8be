/*
 * A grid cell's bounds in grid units, plus the layer it is drawn on.
 */
package com.naver.prismplayer

/** A cell of a multi-view grid, in grid units, drawn on [layer]. */
data class CellRect(val left: Int, val top: Int, val right: Int, val bottom: Int, private val layer: Int = 0) {
    fun layer(): Int = layer
}
