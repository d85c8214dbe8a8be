package shortclip

/**
 * The body of `v1/shortclip/events/duration-time`: which clip was watched, in which state, under
 * which stat id, and the reporting interval the server asked for.
 */
data class DurationTimeRequest(
    val shortClipId: Long?,
    val shortClipStatus: ClipStatus,
    val statUniqueId: String,
    val dtPollingInterval: Long,
)
