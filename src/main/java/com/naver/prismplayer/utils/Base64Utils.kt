package com.naver.prismplayer.utils

import android.net.Uri
import android.util.Base64

object Base64Utils {
    /** The address that URL-safe Base64 [encoded] holds. */
    @JvmStatic
    fun toUri(encoded: String): Uri = Uri.parse(String(Base64.decode(encoded, Base64.URL_SAFE)))
}
