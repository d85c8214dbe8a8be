/*
 * Wraps a list of replies, which may itself be null.
 */
package app.state

data class ReplyList(
    val list: List<CalreDexViewerReply>?,
)
