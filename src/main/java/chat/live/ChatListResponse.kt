package chat.live

/** A page of a live's chats, and the cursor of the next page. */
data class ChatListResponse(
    val next: Long?,
    val chats: List<LiveChatResult>?,
)
