package like

/** A like request: the likes tapped since the last one, and the kind of like (its key). */
data class LikeRequest(
    val count: Int,
    val key: String
)
