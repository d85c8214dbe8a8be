package app.state

/** One reply comment of a broadcast. */
data class CalreDexViewerReply(
    val nickname: String?,
    val comment: String?,
)
