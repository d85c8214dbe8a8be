/*
 * Thin static wrappers over ExoPlayer's MimeTypes that derive mime types and track types from
 * codec strings such as "avc1.64001f".
 */
package com.naver.prismplayer.utils

import com.google.android.exoplayer2.util.MimeTypes as ExoMimeTypes

/** Mime type lookups from codec strings, handed on to ExoPlayer's table. */
object MimeTypes {
    /**
     * Codecs are tried in list order and the first one ExoPlayer maps wins, so
     * "avc1.64001f,mp4a.40.2" gives the video type.
     */
    @JvmStatic
    fun mimeTypeFromCodecs(codecs: String?): String? =
        codecs?.split(',')?.firstNotNullOfOrNull { ExoMimeTypes.getMediaMimeType(it.trim()) }

    /** The part after '/', as "mp2t" of "video/mp2t"; null without a mime type. */
    @JvmStatic
    fun subtype(mimeType: String?): String? = mimeType?.substringAfter('/', "")

    /** The C.TRACK_TYPE_* of one codec string. */
    @JvmStatic
    fun getTrackTypeOfCodec(codec: String): Int = ExoMimeTypes.getTrackTypeOfCodec(codec)

    /**
     * Passes the whole string, commas included, to ExoPlayer unchanged.
     */
    @JvmStatic
    fun getMediaMimeType(codecs: String?): String? = ExoMimeTypes.getMediaMimeType(codecs)

    @JvmStatic
    fun getVideoMediaMimeType(codecs: String?): String? = ExoMimeTypes.getVideoMediaMimeType(codecs)

    @JvmStatic
    fun getAudioMediaMimeType(codecs: String?): String? = ExoMimeTypes.getAudioMediaMimeType(codecs)
}
