/*
 * Describes a square multi-view grid whose mode is its side length.
 */
package com.naver.prismplayer

/** A square multi-view grid of [size] by [size] cells. */
class GridSpec(private val size: Int) {
    fun mode(): Int = size
}
