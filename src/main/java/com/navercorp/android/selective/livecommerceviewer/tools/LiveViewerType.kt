/*
 * Maps each viewer type to its broadcast type and limit key; lookups that find no match return an
 * empty string or null.
 */
package com.navercorp.android.selective.livecommerceviewer.tools

enum class LiveViewerType(
    val broadcastType: String,
    val viewerType: String,
    val limitKey: String
) {
    LIVE(broadcastType = "BROADCAST", viewerType = "LIVE", limitKey = "lim"),
    REPLAY(broadcastType = "BROADCAST", viewerType = "REPLAY", limitKey = "lim"),
    SHORT_CLIP(broadcastType = "SHORTCLIP", viewerType = "SHORT_CLIP", limitKey = "sclim");

    companion object {
        /**
         * Matches on the viewerType string, not the enum name: "SHORT_CLIP" gives "sclim", while
         * null or "BROADCAST" gives "".
         */
        fun limitKeyOf(viewerType: String?): String = values().find { it.viewerType == viewerType }?.limitKey.orEmpty()

        fun broadcastTypeOf(viewerType: String): String = values().find { it.viewerType == viewerType }?.broadcastType.orEmpty()

        fun from(name: String?): LiveViewerType? = values().find { it.name == name }
    }
}
