/*
 * Matches an expose area against a viewer type name: an area matches its own name, ONAIR_REPLAY
 * also matches ONAIR and REPLAY, and a null area never matches.
 */
package fenviria.viewer.liveinfo

/** Where a broadcast's products are exposed: on air, in the replay, or both. */
enum class ProductExposeArea {
    ONAIR,
    REPLAY,
    ONAIR_REPLAY;

    companion object {
        /** Whether products exposed in this area show in the viewer of the given type (ONAIR or REPLAY). */
        fun matchesExposeArea(type: String, area: ProductExposeArea?): Boolean =
            area != null && (area.name == type || (area == ONAIR_REPLAY && (type == ONAIR.name || type == REPLAY.name)))
    }
}
