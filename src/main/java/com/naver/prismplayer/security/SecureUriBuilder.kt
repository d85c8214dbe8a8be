package com.naver.prismplayer.security

import android.net.Uri
import android.util.Base64

/**
 * Secure download addresses: the media address (URL-safe Base64) and the MD5 that the downloaded
 * file must have, in one `shls://download?u=...&md5=...` address.
 */
object SecureUriBuilder {
    private const val SCHEME = "shls"

    @JvmStatic
    fun build(url: String, md5: String?): Uri = Uri.Builder()
        .scheme(SCHEME)
        .authority("download")
        .appendQueryParameter("u", Base64.encodeToString(url.toByteArray(), Base64.URL_SAFE or Base64.NO_WRAP))
        .apply { md5?.let { appendQueryParameter("md5", it) } }
        .build()

    /** The encoded media address and the MD5; null for an address that [build] did not make. */
    @JvmStatic
    fun parse(uri: Uri): Pair<String, String?>? {
        if (uri.scheme != SCHEME) return null
        val encoded = uri.getQueryParameter("u") ?: return null
        return encoded to uri.getQueryParameter("md5")
    }
}
