/*
 * Lists network failure kinds, each with an integer code.
 */
package error

enum class NetworkErrorType(val code: Int) {
    UNKNOWN(0),
    UNKNOWN_HOST(1),
    NOT_CONNECTED_NETWORK(2),
    TIMEOUT(3),
    JSON_PARSE(4),
    ;

    companion object {
        /**
         * Returns the first entry whose code matches, else UNKNOWN; for example 3 yields TIMEOUT
         * and 9 yields UNKNOWN.
         */
        fun fromCode(code: Int): NetworkErrorType {
            values().forEach {
                if (it.code == code) {
                    return it
                }
            }
            return UNKNOWN
        }
    }
}
