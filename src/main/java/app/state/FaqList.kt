/*
 * Groups broadcast FAQ entries with one fixed FAQ string; both are nullable.
 */
package app.state

data class FaqList(
    val broadcastFaqs: List<CalreDexViewerFaq>?,
    val fixedFaq: String?,
)
