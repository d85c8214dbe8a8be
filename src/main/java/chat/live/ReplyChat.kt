package chat.live

/** A reply to a viewer's chat, pushed by the live session socket; the heads-up layer shows it to the viewer [displayName] names. */
data class ReplyChat(
    val displayName: String?,
)
