/*
 * Describes a failed request by HTTP status, optional service error code, display message and
 * cause, and offers predicates that classify it. Many predicates pair an HttpStatus check with an
 * equality test of errorCode against the private constants below. A few test errorCode alone and
 * so match under any status. The default message is read from a string resource when an instance
 * is built.
 */
package error

import com.navercorp.android.selective.livecommerceviewer.tools.extension.isNotNullOrBlank
import com.navercorp.android.selective.livecommerceviewer.tools.utils.ResourceUtils
import resources.ChatStrings

data class RetrofitError(
    var statusCode: Int = HttpStatus.UNKNOWN.code,
    var errorCode: Int? = null,
    var message: String = ResourceUtils.getString(ChatStrings.StringResIds.retrofit_error_default_message),
    var throwable: Throwable? = null,
) {
    fun isTimeout(): Boolean {
        // Accepts either the TIMEOUT network code stored in errorCode or the HTTP timeout status,
        // so a timeout reported by either source counts.
        return errorCode == NetworkErrorType.TIMEOUT.code || statusCode == HttpStatus.TIMEOUT.code
    }

    fun isErrorCode1081(): Boolean {
        // Also requires a non-blank message, so a 400 carrying code 1081 with an empty message
        // returns false.
        return statusCode == HttpStatus.BAD_REQUEST.code && errorCode == ERROR_CODE_1081 && message.isNotNullOrBlank
    }

    fun isErrorCode5004(): Boolean {
        return statusCode == HttpStatus.BAD_REQUEST.code && errorCode == ERROR_CODE_5004 && message.isNotNullOrBlank
    }

    fun isErrorCode1078(): Boolean {
        return statusCode == HttpStatus.BAD_REQUEST.code && errorCode == ERROR_CODE_1078
    }

    // 404 에러이거나 errorCode 가 없는 400 에러
    fun isNotFoundOrBadRequestNoCode(): Boolean {
        return statusCode == HttpStatus.NOT_FOUND.code || (statusCode == HttpStatus.BAD_REQUEST.code && errorCode == null)
    }

    fun isErrorCode4003(): Boolean {
        return statusCode == HttpStatus.BAD_REQUEST.code && errorCode == ERROR_CODE_4003
    }

    fun isErrorCode4000(): Boolean {
        return statusCode == HttpStatus.BAD_REQUEST.code && errorCode == ERROR_CODE_4000
    }

    fun isErrorCode4002(): Boolean {
        return statusCode == HttpStatus.BAD_REQUEST.code && errorCode == ERROR_CODE_4002
    }

    fun isErrorCode4001(): Boolean {
        return statusCode == HttpStatus.BAD_REQUEST.code && errorCode == ERROR_CODE_4001
    }

    // 잘못된 요청값으로 1 이상의 에러코드가 존재하는 경우 -> ex) 5005
    fun hasPositiveErrorCode(): Boolean {
        // A null errorCode is treated as 0 and never matches; for example a 400 with errorCode -1
        // or null returns false.
        return statusCode == HttpStatus.BAD_REQUEST.code && (errorCode ?: 0) > 0
    }

    fun isErrorCode1151(): Boolean {
        // Ignores statusCode, unlike the BAD_REQUEST checks above, so this code matches under any
        // status.
        return errorCode == ERROR_CODE_1151
    }

    fun isErrorCode1152(): Boolean {
        return errorCode == ERROR_CODE_1152
    }

    fun isErrorCode1150(): Boolean {
        return errorCode == ERROR_CODE_1150
    }

    fun isUnauthorized(): Boolean {
        return statusCode == HttpStatus.UNAUTHORIZED.code
    }

    fun hasPageNotSelectedMessage(): Boolean {
        // Compares the cause's message text exactly; a null throwable or a null message yields
        // false.
        return throwable?.message == "PAGE_NOT_SELECTED"
    }

    fun isErrorCode5005(): Boolean {
        return errorCode == ERROR_CODE_5005
    }

    fun isClientOrServerError(): Boolean {
        // Only these two exact statuses match; others, such as NOT_FOUND, return false.
        return statusCode == HttpStatus.BAD_REQUEST.code || statusCode == HttpStatus.INTERNAL_SERVER_ERROR.code
    }

    companion object {
        private const val ERROR_CODE_1081 = 1081
        private const val ERROR_CODE_5004 = 5004

        private const val ERROR_CODE_1078 = 1078

        private const val ERROR_CODE_4000 = 4000
        private const val ERROR_CODE_4001 = 4001
        private const val ERROR_CODE_4002 = 4002
        private const val ERROR_CODE_4003 = 4003

        private const val ERROR_CODE_5005 = 5005

        private const val ERROR_CODE_1150 = 1150
        private const val ERROR_CODE_1151 = 1151
        private const val ERROR_CODE_1152 = 1152
    }
}
