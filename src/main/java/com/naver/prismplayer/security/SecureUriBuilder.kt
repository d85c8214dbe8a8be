/*
 * build packs an address and an optional checksum into query parameters, and parse reads them
 * back. The two must agree on the scheme and the parameter names.
 */
package com.naver.prismplayer.security

import android.net.Uri

/**
 * Secure download addresses: the media address and the MD5 that the downloaded file must have, in
 * one `shls://download?u=...&md5=...` address.
 */
object SecureUriBuilder {
    private const val SCHEME = "shls"

    /**
     * Uri.Builder encodes the address, so an address with its own query survives intact. With a
     * null md5 the parameter is left out.
     */
    @JvmStatic
    fun build(url: String, md5: String?): Uri = Uri.Builder()
        .scheme(SCHEME)
        .authority("download")
        .appendQueryParameter("u", url)
        .apply { md5?.let { appendQueryParameter("md5", it) } }
        .build()

    /** The media address and the MD5; null for an address that [build] did not make. */
    @JvmStatic
    fun parse(uri: Uri): Pair<String, String?>? {
        // Only the scheme is checked, not the authority.
        if (uri.scheme != SCHEME) return null
        // getQueryParameter decodes what build encoded, so the caller gets the address as it was
        // given.
        val encoded = uri.getQueryParameter("u") ?: return null
        return encoded to uri.getQueryParameter("md5")
    }
}
