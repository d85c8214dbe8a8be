/*
 * Wraps a list of tracks with an id, default/forced flags and a stream protocol, and gives
 * null-safe access by index.
 */
package com.naver.prismplayer.player.quality

import com.naver.prismplayer.StreamFormat

data class VideoTrackGroup<T : Quality>(
    val id: String,
    val tracks: List<T>,
    val isDefault: Boolean = false,
    val isForced: Boolean = false,
    val protocol: StreamFormat = StreamFormat.UNKNOWN
) {


    /**
     * Computed once at construction from the list's size at that time.
     */
    val trackCount = tracks.size
    val isEmpty = trackCount == 0
    val hasTracks = trackCount > 0

    /**
     * Returns null instead of throwing when trackIndex is out of range.
     */
    operator fun get(trackIndex: Int): T? = tracks.getOrNull(trackIndex)
    override fun toString(): String {
        val sb = StringBuilder()

        tracks.forEach {
            sb.appendLine(it)
        }
        return sb.toString()
    }
}
