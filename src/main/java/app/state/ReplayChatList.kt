/*
 * Holds replay chat comments with a next flag and last comment number and time.
 */
package app.state

import chat.live.LiveChatResult

data class ReplayChatList(
    val hasNext: Boolean?,
    val lastCommentNo: Long?,
    val lastCreatedAtMilli: Long?,
    val comments: List<LiveChatResult>?,
)
