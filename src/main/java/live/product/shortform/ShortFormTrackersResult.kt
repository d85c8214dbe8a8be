/*
 * Holds three nullable tracker string fields for a short-form response.
 */
package live.product.shortform

data class CalreDexViewerShortFormTrackersResult(
    val tr: String?,
    val fm: String?,
    val sn: String?,
)
