/*
 * Carries a session's external product list and empty flag, both nullable.
 */
package externalproduct

data class ExternalProductSessionIoResult(
    val externalProducts : List<ExternalProductResult>?,
    val empty: Boolean?,
)
