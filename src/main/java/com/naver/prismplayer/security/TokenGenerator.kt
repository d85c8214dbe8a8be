/*
 * Builds the field string, computes the HMAC over it (plus the salt when one is given), and
 * returns the fields with the hex HMAC appended. The salt is signed but never written into the
 * token.
 */
package com.naver.prismplayer.security

import java.util.Hashtable
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * Makes a CDN edge token ("name=exp=...~acl=...~hmac=..."): valid from now for "window_seconds",
 * for the paths of "acl", signed by HMAC-SHA256 with "key" (hex, as the CDN hands it out) over
 * the fields and "salt".
 */
object TokenGenerator {
    @JvmStatic
    fun generate(params: Hashtable<String, String>): String {
        // A missing or non-numeric window throws IllegalArgumentException, as does an empty key on
        // the next line.
        val window = requireNotNull(params["window_seconds"]?.toLongOrNull()) { "window_seconds: ${params["window_seconds"]}" }
        val key = requireNotNull(params["key"]?.takeIf { it.isNotEmpty() }) { "no key" }
        val fields = "exp=${System.currentTimeMillis() / 1000L + window}~acl=${params["acl"] ?: "/*"}"
        val mac = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(key.hexToBytes(), "HmacSHA256")) }
        val signed = params["salt"]?.takeIf { it.isNotEmpty() }?.let { "$fields~salt=$it" } ?: fields
        val hmac = mac.doFinal(signed.toByteArray()).joinToString("") { "%02x".format(it) }
        return "${params["token_name"] ?: "__token__"}=$fields~hmac=$hmac"
    }

    private fun String.hexToBytes(): ByteArray {
        // Needs an even count of hex digits, in either letter case; each pair becomes one byte, so
        // four digits give two bytes.
        require(length % 2 == 0 && all { it.isDigit() || it.lowercaseChar() in 'a'..'f' }) { "key is not hex" }
        return chunked(2).map { it.toInt(16).toByte() }.toByteArray()
    }
}
