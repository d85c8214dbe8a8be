package shortclip

/** A short clip's like and view counts. */
data class ShortClipCountResult(
    val likeCount: Long?,
    val viewCount: Long?,
)
