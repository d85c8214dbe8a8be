package app.state

/** One question of a broadcast's FAQ, with its answer. */
data class CalreDexViewerFaq(
    val question: String?,
    val answer: String?,
)
