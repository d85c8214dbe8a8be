/*
 * Parses the cache key as a URI and takes the part after the last dot of its last path segment, so
 * query parameters never reach the extension.
 */
package com.naver.exoplayer.preloader

import android.net.Uri
import com.google.android.exoplayer2.upstream.cache.CacheSpan

/**
 * Tells a span's file type from the extension of its cache key's path.
 */
object SpanFileTypes {

    /** The lower-case extension, e.g. "ts" for "/v/seg1.ts?cache_content_id=a"; "" when there is none. */
    fun getFileExtension(span: CacheSpan): String =
        Uri.parse(span.key).lastPathSegment?.substringAfterLast('.', "")?.lowercase() ?: ""

    /**
     * True for HLS (m3u8) and DASH (mpd) manifests.
     */
    fun isPlaylistFile(span: CacheSpan): Boolean = getFileExtension(span).let { it == "m3u8" || it == "mpd" }
}
