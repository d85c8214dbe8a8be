package com.naver.nelo.sdk.android.log

import java.io.Serializable

/**
 * One log event as it is stored and sent: its JSON body, the server it goes to, its type and
 * creation time.
 */
data class NeloLog(
    val json: String,
    val url: String,
    val logType: LogType,
    val time: Long
) : Serializable {
    /** Bytes the event takes in the store, used to keep the store under its maximum size. */
    val size: Long
        get() = json.toByteArray().size.toLong()
}
