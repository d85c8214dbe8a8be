/*
 * Encodes text as UTF-8 for URLs, mapping non-breaking spaces to plain spaces and spaces to %20
 * instead of +. On failure it returns the default, which is the input unless given.
 */
package app.url

import java.io.UnsupportedEncodingException
import java.net.URLEncoder

import logging.DebugLogger

/**
 * A utility that encodes strings for use in URLs.
 */
object UrlEncoder {
    @JvmOverloads
    fun encode(string: String, defaultValue: String = string): String {
        return try {
            URLEncoder.encode(string.replace("\u00A0", " "), "UTF-8")
                .replace("+", "%20")
        } catch (e: UnsupportedEncodingException) {
            DebugLogger.e("UrlEncoder", "input string :: $string", e)
            defaultValue
        }
    }
}
