package com.naver.prismplayer.multiview

import android.graphics.RectF

class TimedRectFTrack(val name: String) : ArrayList<TimedRectF>() {

    /**
     * Throws NoSuchElementException on an empty track; otherwise the span from the first to the
     * last entry's time.
     */
    val durationMs: Long
        get() = last().presentationTimeMs - first().presentationTimeMs

    fun findRectAt(timestamp: Long): RectF? {
        // Assumes entries are sorted by presentationTimeMs ascending; binarySearch returns
        // -(insertion point) - 1 on a miss.
        var p = binarySearch {
            val d = it.presentationTimeMs
            when {
                d < timestamp -> -1
                d == timestamp -> 0
                else -> 1
            }
        }

        return if (p < 0) {
            // no exact match: use the entry at the insertion point, if there is one
            p = -(p + 1)
            getOrNull(p)
        } else {
            get(p)
        }
    }

}
