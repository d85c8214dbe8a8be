/*
 * Each constant carries the string that is stored in a track's extras.
 */
package com.naver.prismplayer.player.quality

/** How a track's segments are listed, kept in its extras under [Quality.SEGMENT_TYPE_KEY]. */
enum class SegmentType(val value: String) {
    /** Segments made from a template of the play info (an HLS template manifest). */
    TEMPLATE("template"),
    NONE("none")
}
