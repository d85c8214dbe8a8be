/*
 * Splits a track id into a type number and a name, choosing by the text before the first
 * underscore. TrackName only carries that pair back to the caller.
 */
package com.naver.prismplayer.player.trackselection

/**
 * Reads what a track id tells of its track. Ids the SDK gives its own tracks are
 * "<kind>_<name>" with kind video, audio or text ("video_auto_0", "text_0"): their type is 0, 1
 * or 2, as `Quality.trackType()` numbers them. Any other id came with the stream (an HLS
 * rendition's "<group>:<name>", a DASH representation id): its type is -2 and its name is the
 * part after the last ':', or null without one.
 */
object TrackNameResolver {
    private val kinds = listOf("video", "audio", "text")

    class TrackName(private val type: Int, private val name: String?) {
        fun type(): Int = type
        fun name(): String? = name
    }

    @JvmStatic
    fun parse(id: String): TrackName {
        // With no underscore the kind is empty, which no entry of kinds matches, so such ids
        // always take the stream branch.
        val kind = id.substringBefore('_', "")
        val type = kinds.indexOf(kind)
        return if (type >= 0) {
            // Example: "video_auto_0" gives type 0 and name "auto_0", while "text_" gives type 2
            // and a null name.
            TrackName(type, id.substring(kind.length + 1).ifEmpty { null })
        } else {
            // Example: "audio:eng" has no underscore, so it gives type -2 and name "eng".
            TrackName(-2, id.substringAfterLast(':', "").ifEmpty { null })
        }
    }
}
