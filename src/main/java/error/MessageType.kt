/*
 * Maps a string code to a message type that carries an optional string resource id.
 */
package error

import androidx.annotation.StringRes
import resources.ChatStrings

enum class MessageType(
    val code: String,
    @StringRes val messageResId: Int?,
) {
    UNKNOWN("0", ChatStrings.StringResIds.message_type_unknown),
    ;

    companion object {
        /**
         * Null, blank and unmatched codes all fall back to UNKNOWN, so callers never receive null.
         */
        fun fromCode(code: String?): MessageType {
            if (code.isNullOrBlank()) {
                return UNKNOWN
            }
            values().forEach {
                if (it.code == code) {
                    return it
                }
            }
            return UNKNOWN
        }
    }
}
