/*
 * Reads and writes a content id carried in the cache_content_id query parameter and builds cache
 * keys from it; buildCacheKeyFromSpec uses a non-empty DataSpec key as is and otherwise defers to
 * buildCacheKey.
 */
package com.naver.exoplayer.preloader

import android.net.Uri
import com.google.android.exoplayer2.upstream.DataSpec

object CacheKeyHelper {

    fun getCacheContentId(uri: Uri?): String? {
        return uri?.getQueryParameter("cache_content_id")
    }

    fun getCacheContentIdFromPath(path: String?): String? {
        return when {
            path.isNullOrEmpty() -> null
            else -> getCacheContentId(Uri.parse(path))
        }
    }

    private fun appendIdToPath(path: String, id: String): String {
        return if (path.isEmpty() || id.isEmpty()) {
            path
        } else {
            appendId(Uri.parse(path), id).toString()
        }
    }

    private fun appendId(uri: Uri, id: String): Uri {
        return if (uri == Uri.EMPTY || id.isEmpty()) {
            uri
        } else {
            uri.buildUpon().appendQueryParameter("cache_content_id", id).build()
        }
    }

    fun buildCacheKey(uri: Uri, id: String): String {
        return uri.path
            ?.let { if (id.isNotEmpty()) appendIdToPath(it, id) else it }
            ?: uri.toString()
    }

    fun buildCacheKeyFromSpec(spec: DataSpec, id: String): String {
        return spec.key?.takeIf { it.isNotEmpty() } ?: buildCacheKey(spec.uri, id)
    }
}
