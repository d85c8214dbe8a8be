package app.live.session

/** A session event that the viewer subscribes to, by name. */
data class SubscribeEvent(
    val name: String?,
)
