/*
 * Holds a nullable viewer total count that defaults to zero.
 */
package app.live.session

internal data class CalreDexViewerResult(
    private val viewerTotalCount: Long? = 0,
) {
    fun getTotalCount(): Long? = viewerTotalCount
}
