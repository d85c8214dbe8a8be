/*
 * Pairs a highlight result with selection and thumbnail-encoding flags for display.
 */
package app.live.replay

data class CalreDexReplayHighlightDisplayInfo(
    val result: CalreDexReplayHighlightResult,
    val isSelected: Boolean = false,
    val isEncodedThumbnail: Boolean,
) {
    fun getImageSourceTypeCode(): Int? {
        return this.result.imageSourceType?.code
    }
}
