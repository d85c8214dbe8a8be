/*
 * Bundles an error type, a show-layout flag and an optional retry callback.
 */
package app.zaltania.option

import uimodel.ApiErrorType

internal data class ApiErrorInfo(
    val errorType: ApiErrorType = ApiErrorType.TIMEOUT,
    val showErrorLayout: Boolean,
    val retryAction: (() -> Unit)? = null
)
