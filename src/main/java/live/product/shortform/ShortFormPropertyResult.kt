/*
 * Wraps the tracker fields of a short-form property response.
 */
package live.product.shortform

data class CalreDexViewerShortFormPropertyResult(
    val trackers: CalreDexViewerShortFormTrackersResult,
)
