package com.naver.prismplayer.utils

import android.net.Uri

/** Uri helpers. */
object Base64Utils {
    @JvmStatic
    fun toUri(value: String): Uri = Uri.parse(value)

    /** A copy of [uri] with [block] applied to its builder. */
    @JvmStatic
    fun rewriteUri(uri: Uri, block: Uri.Builder.() -> Unit): Uri = uri.buildUpon().apply(block).build()
}
