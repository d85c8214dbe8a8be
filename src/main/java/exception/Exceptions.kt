/*
 * Declares checked exceptions for cipher failures and for sending logs to the server; only
 * ResponseException adds data, the returned HTTP code, while the others wrap a cause.
 */
package exception

/** A cipher key or primitive could not be made, or data could not be encrypted or decrypted. */
class EncryptionException : Exception {
    constructor(message: String?, cause: Throwable?) : super(message, cause)
    constructor(cause: Throwable?) : super(cause)
}

/** The log server could not be reached, or the URL was malformed. */
class NetworkException(cause: Throwable?) : Exception(cause)

/** The log server answered with a code other than 200. */
class ResponseException(message: String?, val responseCode: Int) : Exception(message)
