package com.naver.prismplayer.api

import android.net.Uri

// Splits the host of a URL into its first label and the remaining host.
internal object PopHostSplitter : (String?) -> Pair<String, String>? {
    override fun invoke(url: String?): Pair<String, String>? {
        if (url == null) return null

        val host = Uri.parse(url).host ?: return null
        val index = host.indexOf('.')
        // Requires at least one character before the first dot; a host with no dot or a leading
        // dot gives null.
        return if (0 < index && index < host.length) {
            val pop = host.substring(0, index)
            // For "pop1.cdn.example.com" this yields pop "pop1" and host "cdn.example.com".
            val originalHost = host.substring(index + 1)
            pop to originalHost
        } else {
            null
        }
    }
}
