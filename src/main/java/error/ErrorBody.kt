package error

import json.JsonKey

/**
 * Defaults keep the error code at 0 and the message empty when a key is missing.
 */
class ErrorBody(
    @JsonKey("errorCode")
    var errorCode: Int = 0,
    @JsonKey("message")
    var message: String? = "",
)
