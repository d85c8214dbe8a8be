package com.naver.prismplayer.ui.component.multiview

import com.naver.prismplayer.CellRect

internal class LastNonNullItemFinder(private val list: List<CellRect?>) : (Int) -> CellRect {
    // Walks back from the given index to the nearest non-null entry.
    override fun invoke(it: Int): CellRect {
        var index = it
        while (index >= 0) {
            val item = list.getOrNull(index)
            if (item != null) {
                return item
            }
            index--
        }
        // Reached when nothing at or before the index is non-null, including negative indices.
        throw IllegalStateException()
    }
}
