package app.zaltania.option

/**
 * errorType falls back to TIMEOUT; retryAction may be null when no retry is offered.
 */
internal data class ApiErrorInfo(
    val errorType: AndCondition = AndCondition.TIMEOUT,
    val showErrorLayout: Boolean,
    val retryAction: (() -> Unit)? = null
)
