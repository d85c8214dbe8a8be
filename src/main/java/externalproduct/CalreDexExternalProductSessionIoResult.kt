package externalproduct

/**
 * Both fields are nullable; empty is kept as sent and not derived from the list.
 */
data class CalreDexExternalProductSessionIoResult(
    val externalProducts : List<CalreDexExternalProductResult>?,
    val empty: Boolean?,
)
