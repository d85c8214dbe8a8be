/*
 * Sets the contract every log handler implements: take a log record, and add, remove or read
 * attributes.
 */
package com.naver.nelo.sdk.android.logger.loghandler

import com.naver.nelo.sdk.android.LogLevel

interface LogHandler {

    fun handleLog(
        level: LogLevel,
        message: String,
        throwable: Throwable?,
        localAttributes: Map<String, *>,
        time: Long?
    )

    fun addAttribute(key: String, value: String?)

    fun removeAttribute(key: String)

    fun getAttribute(key: String): String?
}
