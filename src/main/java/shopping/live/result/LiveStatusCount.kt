package shopping.live.result

/** The live's viewer and like counts. */
data class LiveStatusCount(
    val viewerCount: Long?,
    val likeCount: Long?
)
