package com.naver.prismplayer.utils

import android.net.Uri
import android.util.Base64

/** Uri helpers. */
object Base64Utils {
    /** The address that URL-safe Base64 [encoded] holds. */
    @JvmStatic
    fun toUri(encoded: String): Uri = Uri.parse(String(Base64.decode(encoded, Base64.URL_SAFE)))

    /** Base64 text in the standard alphabet with its padding: URL-safe '-' and '_' become '+' and '/'. */
    @JvmStatic
    fun normalize(value: String): String {
        val standard = value.trim().replace('-', '+').replace('_', '/')
        return standard + "=".repeat((4 - standard.length % 4) % 4)
    }

    /** A copy of [uri] with [block] applied to its builder. */
    @JvmStatic
    fun rewriteUri(uri: Uri, block: Uri.Builder.() -> Unit): Uri = uri.buildUpon().apply(block).build()

    @JvmStatic
    fun appendQuery(builder: Uri.Builder, name: String, value: String): Uri.Builder =
        builder.appendQueryParameter(name, value)

    @JvmStatic
    fun appendQueryPair(builder: Uri.Builder, vararg params: Pair<String, String>): Uri.Builder =
        builder.apply { params.forEach { (name, value) -> appendQueryParameter(name, value) } }
}
