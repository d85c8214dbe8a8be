/*
 * Static helpers, callable from Java, that parse and rewrite Uris, append query parameters,
 * normalize Base64 text and round rates.
 */
package com.naver.prismplayer.utils

import android.net.Uri

/** Uri helpers. */
object Base64Utils {
    @JvmStatic
    fun toUri(value: String): Uri = Uri.parse(value)

    /** Base64 text in the standard alphabet with its padding: URL-safe '-' and '_' become '+' and '/'. */
    @JvmStatic
    fun normalize(value: String): String {
        // Trimming comes before padding, so surrounding whitespace isn't counted: "ab-_c" (5
        // chars) becomes "ab+/c" plus three '=' to reach 8.
        val standard = value.trim().replace('-', '+').replace('_', '/')
        // The outer % 4 turns a pad of 4 into 0 when the length is already a multiple of 4.
        return standard + "=".repeat((4 - standard.length % 4) % 4)
    }

    /** A copy of [uri] with [block] applied to its builder. */
    @JvmStatic
    fun rewriteUri(uri: Uri, block: Uri.Builder.() -> Unit): Uri = uri.buildUpon().apply(block).build()

    /** A play-info video whose own source is left out: it plays from its DRM source instead. */
    @JvmStatic
    fun isSecure(source: String?): Boolean = source.isNullOrBlank()

    /** A rate given as a decimal number, rounded to a whole one. */
    @JvmStatic
    fun toInt(value: Double): Int = Math.round(value).toInt()

    @JvmStatic
    fun appendQuery(builder: Uri.Builder, name: String, value: String): Uri.Builder =
        builder.appendQueryParameter(name, value)

    /**
     * Pairs are appended in argument order, and a repeated name is added again, not replaced.
     */
    @JvmStatic
    fun appendQueryPair(builder: Uri.Builder, vararg params: Pair<String, String>): Uri.Builder =
        builder.apply { params.forEach { (name, value) -> appendQueryParameter(name, value) } }
}
