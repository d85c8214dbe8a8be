package chat.live

/** A chat a viewer writes: its text and its type (a chat or a question). */
data class CalreDexViewerChatCreate(
    val comment: String,
    val commentType: String,
) {
    /** The request body's fields. */
    fun toRequest(): Map<String, String> = mapOf("comment" to comment, "commentType" to commentType)
}
