/*
 * Holds one recommended short clip's fields; all are nullable, and only videoId has a default,
 * null.
 */
package calredex.recommend

import shortclip.ClipStatus

data class CalreDexViewerRecommendPopupShortClipResult(
    val shortclipId: Long?,
    val status: ClipStatus?,
    val linkUrl: String?,
    val viewerCount: Long?,
    val imageUrl: String?,
    val title: String?,
    val recommendReason: String?,
    val videoId: String? = null,
)
