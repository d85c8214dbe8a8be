/*
 * Signs a Uri with an HMAC-SHA256 over its full text, the time parameter included.
 */
package com.naver.prismplayer.utils

import android.net.Uri
import android.util.Base64
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * Signs [uri] with [key] for an API that checks an HMAC: appends the time in milliseconds ("ts")
 * and the URL-safe Base64 HMAC-SHA256 of the URL with that time ("sig").
 */
fun signUri(uri: Uri, key: String, timeMs: Long = System.currentTimeMillis()): Uri {
    // ts is added before signing, so the signature covers it.
    val timed = uri.buildUpon().appendQueryParameter("ts", timeMs.toString()).build()
    val mac = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(key.toByteArray(), "HmacSHA256")) }
    // URL-safe, unpadded and unwrapped, the 32-byte MAC becomes 43 characters that fit in a query
    // value.
    val signature = Base64.encodeToString(
        mac.doFinal(timed.toString().toByteArray()),
        Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP
    )
    return timed.buildUpon().appendQueryParameter("sig", signature).build()
}
