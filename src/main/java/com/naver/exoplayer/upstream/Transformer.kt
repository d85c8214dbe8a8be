/*
 * filter maps a value to its replacement of the same type.
 */
package com.naver.exoplayer.upstream

/**
 * Rewrites data read through a data source, e.g. the text of a playlist.
 */
interface Transformer<T> {
    fun filter(data: T): T
}
