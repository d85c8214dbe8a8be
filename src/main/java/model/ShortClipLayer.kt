package model

/**
 * One notice of a short clip: its type (`FIXED_CHAT`, `LAYER`, `MAINTENANCE`), its title and its
 * message, whose link (a layer's) the heads-up opens.
 */
data class ShortClipLayer(
    val noticeType: String?,
    val title: String?,
    val message: String?,
)
