/*
 * Tells a live broadcast apart from a short clip for the viewer.
 */
package fenviria.viewer.liveinfo

/** What the broadcast is, under the names LiveViewerType.broadcastType gives. */
enum class BroadcastType {
    BROADCAST,
    SHORTCLIP
}
