/*
 * Parses the noti parameter into a three-way state.
 */
package com.navercorp.android.selective.livecommerceviewer.data.common.model

/**
 * What a viewer URL's `noti` parameter asks of the channel alarm: opened from a notification of an
 * alarm that is on (TRUE) or off (FALSE); NONE without the parameter.
 */
enum class NotificationStatus {
    TRUE,
    FALSE,
    NONE;

    companion object {
        /**
         * Case-insensitive, so "True" gives TRUE; null, empty or any other text gives NONE.
         */
        fun from(value: String?): NotificationStatus = when (value?.lowercase()) {
            "true" -> TRUE
            "false" -> FALSE
            else -> NONE
        }
    }
}
