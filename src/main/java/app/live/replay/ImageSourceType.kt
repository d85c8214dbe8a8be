package app.live.replay

/** Where the image of a replay highlight comes from, by the code the API gives. */
data class ImageSourceType(
    val code: Int?,
)
