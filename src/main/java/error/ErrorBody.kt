/*
 * Holds an error code and message, keyed for Gson deserialization.
 */
package error

import com.google.gson.annotations.SerializedName

class ErrorBody(
    @SerializedName("errorCode")
    var errorCode: Int = 0,
    @SerializedName("message")
    var message: String? = "",
)
