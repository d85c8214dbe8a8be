/*
 * Holds a replay notice's type, creation time in milliseconds, and message.
 */
package app.state

data class CalreDexViewerReplayNoticeResult(
    val noticeType: String?,
    val createdAtMilli: Long?,
    val message: String?,
)
