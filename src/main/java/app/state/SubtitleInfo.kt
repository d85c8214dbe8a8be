/*
 * Both fields are read-only vals, so changing either one needs a copy.
 */
package app.state

data class SubtitleInfo(val status: LoadState, val subtitlesSaved: Boolean) {
    /**
     * True only when status is AVAILABLE and subtitles were saved.
     */
    fun isAvailable(): Boolean {
        return status == LoadState.AVAILABLE && subtitlesSaved
    }
}
